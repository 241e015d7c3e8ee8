/*
 * ViewModel that hands its PhoneInfoLiveData to the opposite-device event handler over the event
 * bus on load and withdraws that registration on clear, which AaBaseViewModel calls from
 * onCleared.
 */
package com.hihonor.associateassistant.activity.livedata;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.oppositedevice.OppositeDeviceEventHandler;
import com.hihonor.associateassistant.model.AaEvent;

/**
 * 手机硬件基本信息的 ViewModel
 *
 */
public class PhoneInfoViewModel extends AaBaseViewModel {
    private PhoneInfoLiveData phoneInfoLiveData;

    @Override
    public void load() {
        // The event carries the current field, which stays null until getPhoneInfoLiveData has
        // run, so that getter must be called before load for a LiveData to be registered.
        AaEvent aaEvent =
                new AaEvent(
                        OppositeDeviceEventHandler.CommandEventType.MSG_REGISTER_DEVICE_INFO,
                        phoneInfoLiveData);
        EventBusManager.getInstance().getEventBusUtil().sendEvent(aaEvent);
    }

    @Override
    public void clear() {
        AaEvent aaEvent =
                new AaEvent(OppositeDeviceEventHandler.CommandEventType.MSG_UNREGISTER_DEVICE_INFO);
        EventBusManager.getInstance().getEventBusUtil().sendEvent(aaEvent);
    }

    @Override
    public PhoneInfoLiveData getPhoneInfoLiveData() {
        // Created lazily once and then reused, so every caller observes the same instance.
        if (phoneInfoLiveData == null) {
            phoneInfoLiveData = new PhoneInfoLiveData();
        }
        return phoneInfoLiveData;
    }
}
