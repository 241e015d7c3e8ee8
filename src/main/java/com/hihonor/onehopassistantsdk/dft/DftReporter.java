package com.hihonor.onehopassistantsdk.dft;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.onehopassistantsdk.OhLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Report exceptions uniformly
 */
public class DftReporter {
    private DftReporter() {
    }

    /**
     * error code report
     *
     * @param eventId eventId
     * @param errorCode errorCode
     */
    public static void reportErrorCode(int eventId, int errorCode) {
        OhLog.logInfo("DftReporter", "Dft report errorCode : " + errorCode);
        // errorCode autoboxes to Integer, which setParams maps to int.class, so setParam(short,
        // int) is looked up.
        Map<Short, Object> params = new HashMap<>(1);
        // the error code is put under param key 0
        params.put(Integer.valueOf(0).shortValue(), errorCode);
        DftReporter.report(eventId, params);
    }

    /**
     * To report an int type param.
     *
     * @param eventId event id for report.
     * @param paramKey param key.
     * @param value value to report.
     */
    public static void reportInt(int eventId, String paramKey, int value) {
        // This path goes through HiView instead of DftMonitor and takes a String key.
        HiEvent hiEvent = new HiEvent(eventId);
        hiEvent.putInt(paramKey, value);
        HiView.report(hiEvent);
    }

    /**
     * report
     *
     * @param eventId eventId
     * @param params params object
     */
    public static void report(int eventId, Map<Short, Object> params) {
        Optional<DftMonitor.FaultEventStream> optionalFaultEventStream = DftMonitor.openStream(eventId);

        // Nothing is reported when no stream could be opened.
        if (optionalFaultEventStream.isPresent()) {
            OhLog.logInfo("DftReporter", "Dft report eventId : " + eventId);
            DftMonitor.FaultEventStream faultEventStream = optionalFaultEventStream.get();
            // Params are set before sending, and the stream is closed only after sendEvent. The
            // send result is not checked.
            faultEventStream.setParams(params);
            DftMonitor.sendEvent(faultEventStream);
            DftMonitor.closeStream(faultEventStream);
        }
    }
}
