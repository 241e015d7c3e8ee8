/*
 * Reports a camera-change JSON through BigDataReportUtil and checks the HiViewEx event it
 * produces. The input keys cameraId, cameraState and appName come out as camera, action and
 * application, and the event is tagged with the app's package name.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import static org.junit.Assert.assertEquals;

import com.hihonor.android.app.HiViewEx;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BigDataReportTest {
    @Test
    public void cameraChangeEntryReachesHiViewExAsJson() throws Exception {
        // The reporter is given the application before any report is made.
        BigDataReporter.init(RuntimeEnvironment.getApplication());

        BigDataReportUtil.reportCameraChange("{\"cameraId\":\"1\",\"cameraState\":2,\"appName\":\"com.example.cam\"}");

        List<HiViewEx.HiEventEx> reported = awaitReports(992140018);
        JSONObject json = new JSONObject(reported.get(0).getJson());
        assertEquals("1", json.getString("camera"));
        assertEquals(2, json.getInt("action"));
        assertEquals("com.example.cam", json.getString("application"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), reported.get(0).getPackageName());
    }

    /** Reports are made on the reporter's own thread. */
    private static List<HiViewEx.HiEventEx> awaitReports(int eventId) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<HiViewEx.HiEventEx> reported = HiViewEx.getReportedEvents().stream()
                .filter(event -> event.getEventId() == eventId).collect(Collectors.toList());
            if (!reported.isEmpty()) {
                return reported;
            }
            Thread.sleep(20);
        }
        return HiViewEx.getReportedEvents();
    }
}
