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
 * Handles the status bar shortcut that closes the phone collaboration: the UI asks the user to
 * confirm the exit.
 */
public class ShortcutCloseHandler extends BaseIntentHandler {
    private static final String TAG = "ShortcutCloseHandler";

    @Override
    public void handle(Intent intent, Activity activity) {
        AaLog.info(TAG, "shortcut close, show exit confirm");
        Invoker.acceptIfNotNull(EventBusManager.getInstance().getEventBusUtil(),
                eventBusUtil -> eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(UiMessage.MESSAGE_APP_EXIT))));
    }
}
