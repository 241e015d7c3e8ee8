/*
 * Checks small utilities against fixed cases: AaLog placeholder filling and its error messages,
 * the QrUtils bitmap size, and the CommonUtils Wi-Fi channel mapping, Bluetooth address masking
 * and throttle.
 */
package com.hihonor.associateassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Returns the latest line logged under the AssociateAssistant tag, whatever tag was passed to
     * AaLog. An empty log list makes get throw.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AssociateAssistant");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void logFillsBracesAndRejectsBadInput() {
        AaLog.info("Tag", "a={}, b={}", 1, "x");
        assertTrue(lastLog(), lastLog().endsWith("a=1, b=x"));
        // Two placeholders with one argument: the message reports the missing argument instead of
        // filling it.
        AaLog.info("Tag", "a={}, b={}", 1);
        assertTrue(lastLog(), lastLog().contains("Missing argument in log message"));
        // A brace inside an argument is rejected as error input.
        AaLog.info("Tag", "a={}", "{x}");
        assertTrue(lastLog(), lastLog().startsWith("ERROR INPUT!"));
    }

    @Test
    public void qrCodeHasTheAskedSize() {
        Bitmap qr = QrUtils.generateQRCode("https://example.com/connect?r=12345678", 240).get();
        assertEquals(240, qr.getWidth());
        assertEquals(240, qr.getHeight());
    }

    @Test
    public void wifiChannelThrottleAndMaskRules() {
        // 2.4 GHz channels are 5 MHz apart from 2412 for channel 1, so (2472 − 2412) / 5 + 1 = 13.
        // 5180 gives 36, and 2484 falls outside the mapping and gives -1.
        assertEquals(1, CommonUtils.channelFromFrequency(2412));
        assertEquals(13, CommonUtils.channelFromFrequency(2472));
        assertEquals(36, CommonUtils.channelFromFrequency(5180));
        assertEquals(-1, CommonUtils.channelFromFrequency(2484));

        // Masking keeps the first three octets, and an address with a non-hex octet gives null.
        assertEquals("AA:BB:CC:* * :* * :* * ", CommonUtils.maskBluetoothAddress("AA:BB:CC:DD:EE:FF"));
        assertNull(CommonUtils.maskBluetoothAddress("AA:BB:CC:DD:EE:GG"));

        // The first call's result is ignored, and a second call right after it must return false.
        CommonUtils.isThrottleElapsed();
        assertFalse(CommonUtils.isThrottleElapsed());
    }
}
