/*
 * Lazily creates one PcInfoLiveData and, on that first creation only, registers this view model
 * with the event bus through a weak reference. load() then posts that same live data as event
 * 1011, so getPhoneInfoLiveData must run first or the posted payload is null. clear() only logs.
 */
package com.hihonor.associateassistant.graphicstablet;

import com.hihonor.associateassistant.activity.livedata.AaViewModel;
import com.hihonor.associateassistant.pcactivity.livedata.PcInfoLiveData;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * Pc graphics tablet view model
 */
public class PcGTViewModel extends AaViewModel {

    private static final String TAG = "PcGTViewModel";

    private PcInfoLiveData pcInfoLiveData;

    @Override
    public void load() {
        AaLog.debug(TAG, "registerDataRepository");
        EventBus.getInstance().post(1011, pcInfoLiveData);
    }

    @Override
    public void clear() {
        AaLog.debug(TAG, "unRegisterDataRepository");
    }

    /**
     * get phone info live data
     *
     * @return live data
     */
    @Override
    public PcInfoLiveData getPhoneInfoLiveData() {
        // The live data and the bus registration are created together once, so later calls return
        // the same object without registering again.
        if (pcInfoLiveData == null) {
            pcInfoLiveData = new PcInfoLiveData();
            EventBus.getInstance().register(new WeakReference<>(this));
        }
        return pcInfoLiveData;
    }
}
