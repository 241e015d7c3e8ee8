package com.hihonor.associateassistant.manager.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.associateassistant.manager.event.basicmode.BasicModeEntry;
import com.hihonor.dmsdpsdk.common.DvService;
import com.hihonor.dmsdpsdk.dvagent.DvManager;
import com.hihonor.onehopassistantsdk.model.AssistMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BasicModeEntryTest {
    private DvManager dvManager;

    @After
    public void tearDown() {
        BasicModeEntry.getInstance().destroy();
        HwPCManagerEx.setIsInBasicMode(false);
        Peer.end(dvManager);
    }

    @Test
    public void basicModeTakesTheKeyboardAndMouseAndGivesThemBack() {
        dvManager = Peer.session(AssistMode.PC_PAD_BASIC);
        // The PC offers its keyboard and mouse.
        dvManager.notifyServiceState(new DvService(Peer.DEVICE, 16384), 204);
        ShadowLooper.idleMainLooper();

        assertTrue(BasicModeEntry.getInstance().init());
        assertTrue(HwPCManagerEx.isInBasicMode());
        assertNotNull(WindowManagerEx.getMouseEventListener(0));

        assertTrue(BasicModeEntry.getInstance().destroy());
        assertFalse(HwPCManagerEx.isInBasicMode());
        assertNull(WindowManagerEx.getMouseEventListener(0));
    }
}
