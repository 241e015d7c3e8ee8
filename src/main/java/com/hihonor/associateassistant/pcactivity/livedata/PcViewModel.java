/*
 * Connects the view model to the EventBus: getPhoneInfoLiveData creates the live data lazily and
 * registers this model on first use, load posts event 1011 carrying that live data, and clear
 * posts event 1012.
 */
package com.hihonor.associateassistant.pcactivity.livedata;

import com.hihonor.associateassistant.activity.livedata.AaViewModel;
import com.hihonor.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class PcViewModel extends AaViewModel {
    private PcInfoLiveData liveData;

    /** {@inheritDoc} */
    @Override
    public void load() {
        // liveData is still null until getPhoneInfoLiveData has run, so that must be called before
        // load for the event to carry a holder.
        EventBus.getInstance().post(1011, liveData);
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        EventBus.getInstance().post(1012);
    }

    /** {@inheritDoc} */
    @Override
    public PcInfoLiveData getPhoneInfoLiveData() {
        if (liveData == null) {
            liveData = new PcInfoLiveData();
            // Registration happens only when the live data is first created, and the model is
            // passed to the bus inside a weak reference.
            EventBus.getInstance().register(new WeakReference<>(this));
        }
        return liveData;
    }
}
