package com.hihonor.associateassistant;

import android.app.Activity;
import android.content.Intent;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.utils.Invoker;

/**
 * Handles a click on the disconnect notification: the UI shows the disconnect view.
 */
public class ShowDisConnectViewHandler extends BaseIntentHandler {
    private static final String TAG = "ShowDisConnectViewHandler";

    @Override
    public void handle(Intent intent, Activity activity) {
        AaLog.info(TAG, "show disconnect view");
        Invoker.acceptIfNotNull(EventBusManager.getInstance().getEventBusUtil(),
                eventBusUtil -> eventBusUtil.sendEvent(
                        new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_SHOW_DISCONNECTVIEW))));
    }
}
