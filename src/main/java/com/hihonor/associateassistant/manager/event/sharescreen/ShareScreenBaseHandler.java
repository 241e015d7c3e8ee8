/*
 * Base for share-screen event handlers: the constructor registers two commands, set-surface and
 * project-operation, with EventHandler, initialize fetches the SDK adapter singleton and registers
 * the subclass-provided callback, and release destroys the adapter if initialize ran. Events reach
 * handleEvent, go through dispatchEvent, and each command constant then runs through
 * EventProcess.process, which checks types before calling processShareScreenEvent.
 */
package com.hihonor.associateassistant.manager.event.sharescreen;

import android.text.TextUtils;

import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.ShareScreenCallback;

/**
 * share screen基类
 */
public class ShareScreenBaseHandler extends EventHandler implements EventHandlerInterface {
    /**
     * Left null here; subclasses set it in their constructor so initialize has a callback to
     * register.
     */
    protected ShareScreenCallback shareScreenCallback;

    /**
     * Null until initialize runs, which is why release checks it.
     */
    protected OnehopSdkAdapter adapter;

    public ShareScreenBaseHandler(EventBusManager.EventBusUtil eventBusUtil) {
        super(eventBusUtil, CommandEventType.values(), null);
    }

    @Override
    public void release() {
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void initialize() {
        adapter = OnehopSdkAdapter.getInstance();
        adapter.registerShareScreenCallback(shareScreenCallback);
    }

    @Override
    public boolean handleEvent(AaEvent event) {
        return super.dispatchEvent(event);
    }

    /**
     * "start" begins projection and "pause" stops the display; any other non-empty id stops it at
     * once, and a null or empty id does nothing. The adapter must already be set by initialize.
     */
    private void handleProjectOperation(AaShareScreenEvent event) {
        String shareId = event.getShareId();
        if (TextUtils.isEmpty(shareId)) {
            return;
        }

        if (shareId.equals("start")) {
            adapter.startProjection();
        } else if (shareId.equals("pause")) {
            adapter.stopDisplay();
        } else {
            adapter.stopDisplayNow();
        }
    }

    private void handleMsdpInfo(AaShareScreenEvent event) {
        // A null surface view is ignored, leaving the adapter's current surface in place.
        AaSurfaceView surfaceView = event.getSurfaceView();
        if (surfaceView != null) {
            adapter.setSurfaceView(surfaceView);
        }
    }

    public enum CommandEventType implements CommandMessage, EventProcess {
        MSG_MSDP_INFO_SET(1) {
            @Override
            public boolean processShareScreenEvent(ShareScreenBaseHandler handler, AaShareScreenEvent event) {
                // When reached through process the instanceof checks already exclude null, so
                // these checks matter only for direct calls.
                if (handler == null || event == null) {
                    return false;
                } else {
                    handler.handleMsdpInfo(event);
                    return true;
                }
            }
        },

        MSG_MSDP_PROJECT_OPER(2) {
            @Override
            public boolean processShareScreenEvent(ShareScreenBaseHandler handler, AaShareScreenEvent event) {
                // Only the handler is checked; a null or empty shareId is handled inside
                // handleProjectOperation.
                if (handler == null) {
                    return false;
                } else {
                    handler.handleProjectOperation(event);
                    return true;
                }
            }
        };

        private int commandId;

        CommandEventType(int commandId) {
            this.commandId = commandId;
        }

        @Override
        public int getDelay() {
            // Returns the share-screen handler id for every constant, alongside the per-constant
            // command id from getMessageType.
            return EventBusManager.EventHandlerId.EVENT_TYPE_SHARESCREEN.getId();
        }

        @Override
        public int getMessageType() {
            return commandId;
        }
    }

    /**
     * Bridges the generic processor to the typed method: a handler or event of the wrong type is
     * logged and gives false without calling the constant.
     */
    protected interface EventProcess extends EventProcessor {
        boolean processShareScreenEvent(ShareScreenBaseHandler handler, AaShareScreenEvent event);

        @Override
        default boolean process(EventHandler handler, AaEvent event) {
            if (handler instanceof ShareScreenBaseHandler && event instanceof AaShareScreenEvent) {
                return processShareScreenEvent((ShareScreenBaseHandler) handler, (AaShareScreenEvent) event);
            } else {
                AaLog.error("ShareScreenBaseHandler", "process error. event type wrong.");
                return false;
            }
        }
    }
}
