/*
 * Turns device callbacks into UI messages, wraps them with UiEventHandler.wrap, and sends them on
 * the injected event bus as AaEvents. Desktop mode, user switch and kids mode all send the same
 * exit-without-confirm message. The hide callback sends a hide-float-window message tagged with
 * the SCREEN_LOCKED_AND_NO_OPER hide type. The exit alarm sends exit-and-notify, and screen-state
 * changes are ignored.
 */
package com.hihonor.associateassistant.manager.event.localdevice;

import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.UiEventHandler;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.manager.windows.WindowControlManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.onehopassistantsdk.utils.Invoker;

/**
 * Others Listener.
 */
public class PhonePadSysListener implements LocalDeviceSysListener {
    private EventBusManager.EventBusUtil eventBusUtil;

    public PhonePadSysListener(EventBusManager.EventBusUtil eventBusUtil) {
        this.eventBusUtil = eventBusUtil;
    }

    @Override
    public void onDesktopMode() {
        // Each send goes through Invoker.acceptIfNotNull on the field, and the lambda calls the
        // field directly rather than its own parameter.
        Invoker.acceptIfNotNull(eventBusUtil, eventBus -> {
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(
                    UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM)));
        });
    }

    @Override
    public void hideWindow() {
        Invoker.acceptIfNotNull(eventBusUtil, eventBus -> {
            // The hide type goes in as the event's second argument, so the window layer can tell
            // this screen-lock timeout apart from other hides.
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(
                    UiMessage.MESSAGE_HIDE_FLOAT_WINDOW),
                    WindowControlManager.HideType.SCREEN_LOCKED_AND_NO_OPER));
        });
    }

    @Override
    public void onUserSwitched() {
        Invoker.acceptIfNotNull(eventBusUtil, eventBus -> {
            eventBusUtil.sendEvent(new AaEvent(UiEventHandler.wrap(
                    UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM)));
        });
    }

    @Override
    public void onScreenStateChanged(boolean displayOn) {
    }

    @Override
    public void exitApp() {
        Invoker.acceptIfNotNull(eventBusUtil, eventBus -> {
            eventBusUtil.sendEvent(new AaEvent(
                    UiEventHandler.wrap(UiMessage.MESSAGE_EXIT_AND_NOTIFY)));
        });
    }

    @Override
    public void onKidsModeExit() {
        Invoker.acceptIfNotNull(eventBusUtil, eventBus -> {
            eventBusUtil.sendEvent(new AaEvent(
                    UiEventHandler.wrap(
                            UiMessage.MESSAGE_APP_EXIT_WITHOUT_CONFIRM)));
        });
    }
}
