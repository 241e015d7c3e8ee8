/*
 * Routes drag-and-drop events from the event bus to the shared DragDropManager. It also turns
 * drags coming from the phone into clip data plus a scaled shadow bitmap for the mirror surface.
 * Command events update state kept for the session: screen sizes, the mirror surface callback and
 * the OSD mirror scale. Trigger events mostly forward straight to DragDropManager. On
 * SHARESCREEN_SUCCESS, localHandler and handlerCallback go to DragDropManager.init, and phone-side
 * text and file drags are then posted on that handler with what 3 or 4, the codes processMessage
 * handles. The mirror callback must be registered first, or drags are dropped and every drop
 * counts as inside.
 */
package com.hihonor.associateassistant.manager.event.dragdrop;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Message;

import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.manager.event.EventBusManager;
import com.hihonor.associateassistant.manager.event.EventHandler;
import com.hihonor.associateassistant.manager.event.EventHandlerInterface;
import com.hihonor.associateassistant.manager.state.FullScreenManager;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.AaShareScreenEvent;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;

/**
 * DragDropEventHandler
 *
 */
public class DragDropEventHandler extends EventHandler
        implements EventHandlerInterface {
    
    /**
     * Set by MSG_FLAG_REGISTER_MIRROR_SURFACE_CALLBACK and null until then. It receives the built
     * clip data and shadow bitmaps, and it answers drop-position checks.
     */
    private MirrorSurfaceCallback mirrorSurfaceCallback;

    /**
     * Mirror scale from MSG_DPI_SCALE_INFO. It is used only in full-screen OSD mode, where the
     * shadow is scaled by its inverse.
     */
    private float mirrorScale = 1.0f;

    /**
     * Phone size (source) and shared-screen size (target), copied in setScreenInfo. Their ratios
     * scale the drag shadow, and all four stay 0 until the first MSG_SCREEN_INFO.
     */
    private int sourceWidth;

    private int sourceHeight;

    private int targetWidth;

    private int targetHeight;

    /**
     * Passed to DragDropManager.init and from there to DragDropListeners, which asks it whether to
     * handle a drop before doing anything with it.
     */
    private DragDropEventHandlerCallback handlerCallback = new DragDropEventHandlerCallback() {

        @Override
        public boolean isDropOutside(int x, int y) {
            // Without a mirror callback every drop is reported as not outside, so the drop
            // listener skips it.
            if (mirrorSurfaceCallback == null) {
                return false;
            }
            return mirrorSurfaceCallback.onDragPosition(x, y);
        }
    };

    /**
     * DragDropEventHandler
     *
     * @param eventBus eventBus
     */
    public DragDropEventHandler(EventBusManager.EventBusUtil eventBus) {
        // Registers every constant of both enums with the base handler as the events this handler
        // accepts.
        super(eventBus, CommandEventType.values(), TriggerEventType.values());
    }

    /**
     * Left offset is posX plus blurWidth, and top is posY plus blurWidth plus lableHeight, e.g.
     * posX=100, posY=50, blurWidth=8, lableHeight=30 gives left 108, top 88.
     */
    private void applyShareScreenInfo(ShareScreenInfo s) {
        DragScreenInfo screenInfo =
                new DragScreenInfo(s.getPhoneWidth(), s.getPhoneHeight(), s.getScreenWidth(), s.getScreenHeight());
        screenInfo.setShareScreenLeft(s.getPosX() + s.getBlurWidth());
        screenInfo.setShareScreenTop(s.getPosY() + s.getBlurWidth() + s.getLableHeight());
        setScreenInfo(screenInfo);
    }

    /**
     * Scales the shadow by target/source on each axis. E.g. a 1080x2340 phone on a 540x1170 shared
     * screen gives 0.5 and 0.5, so a 200x100 bitmap becomes 100x50. In full-screen OSD mode both
     * axes use 1/mirrorScale instead, and the result is a new filtered bitmap.
     */
    private Bitmap scaleBitmap(Bitmap src) {
        float scaleWidth = ((float)targetWidth * 1.0f) / (float)sourceWidth;
        float scaleHeight = ((float)targetHeight * 1.0f) / (float)sourceHeight;
        // OSD Scale
        if (FullScreenManager.isFullScreen()
                && AssociateAssistantApplication.isSupportOsd) {
            // A scale within 0.00001 of zero would make 1/mirrorScale blow up, so the shadow keeps
            // its size. Otherwise, e.g. mirrorScale 2.0 gives 0.5 on both axes.
            if (Math.abs(mirrorScale) < 0.00001f) {
                scaleWidth = 1.0f;
                scaleHeight = 1.0f;
            } else {
                scaleWidth = 1.0f / mirrorScale;
                scaleHeight = 1.0f / mirrorScale;
            }
        }
        AaLog.info("DragDropEventHandler",
            "scaleWidth:" + scaleWidth + "," + "scaleHeight:" + scaleHeight
                    + " ,mScale:" + mirrorScale);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
            matrix, true);
    }

    private void setScreenInfo(DragScreenInfo screenInfo) {
        // Null input is logged and leaves the previously stored sizes in place.
        if (screenInfo == null) {
            AaLog.error("DragDropEventHandler", "screenInfo is null when set it");
            return;
        }
        AaLog.info("DragDropEventHandler", "setScreenInfo: {}", screenInfo);
        sourceWidth = screenInfo.getPhoneRealWidth();
        sourceHeight = screenInfo.getPhoneRealHeight();
        targetWidth = screenInfo.getShareScreenWidth();
        targetHeight = screenInfo.getShareScreenHeight();
    }

    @Override
    protected void processMessage(Message msg) {
        // Codes 4 and 3 match the what values DragDropManager.sendDragInfo uses for files and
        // text. Any other code, or an obj that is not a DragInfo, is ignored.
        switch (msg.what) {
            // file dragged from phone to pad
            case 4:
                AaLog.debug("DragDropEventHandler", "HANDLE_MESSAGE_DRAG_FILE");
                if (msg.obj instanceof DragInfo) {
                    doDragFile((DragInfo)msg.obj);
                }
                break;
            // text dragged from phone to pad
            case 3:
                AaLog.debug("DragDropEventHandler", "HANDLE_MESSAGE_DRAG_TEXT");
                if (msg.obj instanceof DragInfo) {
                    doDragText((DragInfo)msg.obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleEvent(AaEvent aaEvent) {
        return super.dispatchEvent(aaEvent);
    }

    /**
     * doDragFile
     *
     * @param dragInfo dragInfo
     */
    public void doDragFile(DragInfo dragInfo) {
        // Both drag paths share this check: nothing is built unless there is a shadow bitmap and a
        // mirror callback to deliver it to.
        if (dragInfo == null || dragInfo.getBitmap() == null) {
            AaLog.error("DragDropEventHandler",
                "doDragFile message is null or shadow bitmap is null");
            return;
        }
        if (mirrorSurfaceCallback == null) {
            AaLog.error("DragDropEventHandler",
                "doDragFile: mirrorSurfaceCallback is null");
            return;
        }
        Bitmap shadowBitmap = scaleBitmap(dragInfo.getBitmap());
        Uri content = dragInfo.getUri();
        AaLog.info("DragDropEventHandler",
            "doDragFile bitmap:"
                    + (shadowBitmap == null ? 0 : shadowBitmap.getByteCount()));
        // The file travels as a single URI-list item under the label windowscast. The text variant
        // uses the same label with a plain-text type.
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_URILIST};
        ClipData.Item addFileItem = new ClipData.Item(content);
        ClipData clipData =
                new ClipData(new ClipDescription("windowscast", mimeTypes),
                    addFileItem);
        mirrorSurfaceCallback.onMirrorSurfaceUpdate(clipData, shadowBitmap);
    }

    /**
     * doDragText
     *
     * @param dragInfo dragInfo
     */
    public void doDragText(DragInfo dragInfo) {
        if (dragInfo == null || dragInfo.getBitmap() == null) {
            AaLog.error("DragDropEventHandler",
                "doDragText message is null or shadow bitmap is null");
            return;
        }
        if (mirrorSurfaceCallback == null) {
            AaLog.error("DragDropEventHandler",
                "doDragText: mirrorSurfaceCallback is null");
            return;
        }
        Bitmap shadowBitmap = scaleBitmap(dragInfo.getBitmap());
        // Text drags carry their content in the DragInfo label rather than in a URI.
        String content = dragInfo.getLabel();
        AaLog.info("DragDropEventHandler", "doDragText");
        String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData.Item addTextItem = new ClipData.Item(content);
        ClipData clipData =
                new ClipData(new ClipDescription("windowscast", mimeTypes),
                    addTextItem);
        mirrorSurfaceCallback.onMirrorSurfaceUpdate(clipData, shadowBitmap);
    }

    @Override
    public void initialize() {

    }
    /**
     * Dispatches drag info from the pad by its action type
     *
     * @param dragInfo dragInfo
     */
    public void dispatchDragInfo(DragInfo dragInfo) {
        // Entry point for drag state reported from the pad side. The coordinates pass unchanged to
        // DragDropManager.
        if (dragInfo == null) {
            return;
        }
        int x = dragInfo.getX();
        int y = dragInfo.getY();
        String text = dragInfo.getLabel();
        ClipData clipData = dragInfo.getClipData();
        DragInfo.ActionType actionType =  dragInfo.getActionType();
        // TEXT needs a non-empty label and FILE needs a clip. LOCATION and DROPDROPPABLE both
        // report droppability and differ only in the flag passed to onDroppable: false and true.
        switch (actionType) {
            case TEXT:
                if (!text.isEmpty()) {
                    DragDropManager.getInstance().dragTextToPhone(x, y, text);
                }
                break;
            case FILE:
                if (clipData != null) {
                    DragDropManager.getInstance()
                            .dragFileToPhone(new Point(x, y), clipData);
                }
                break;
            case LOCATION:
                DragDropManager.getInstance().onDroppable(x, y, false);
                break;
            case DROPDROPPABLE:
                DragDropManager.getInstance().onDroppable(x, y, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void release() {

    }

    /**
     * Command events that set this handler's state or forward drag info. getMessageType returns
     * each constant's number, and UNKNOWN reports success without doing anything.
     */
    public enum CommandEventType implements CommandMessage, EventProcess {
        /**
         * UNKNOWN
         */
        UNKNOWN(-1) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                return true;
            }
        },
        /**
         * MSG_SCREEN_INFO
         */
        MSG_SCREEN_INFO(3) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                // A null handler or event fails the command. Otherwise the share-screen info
                // replaces the stored sizes.
                if (handler == null || event == null) {
                    return false;
                }
                ShareScreenInfo s = event.getShareScreenInfo();
                handler.applyShareScreenInfo(s);
                return true;
            }
        },
        /**
         * MSG_FLAG_REGISTER_MIRROR_SURFACE_CALLBACK
         */
        MSG_FLAG_REGISTER_MIRROR_SURFACE_CALLBACK(4) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                if (handler == null || event == null) {
                    return false;
                }
                // Replaces any earlier callback. Every use checks for null, so a null value here
                // leaves drags and drops unhandled.
                handler.mirrorSurfaceCallback = event.getMirrorCallback();
                return true;
            }
        },
        /**
         * MSG_DRAG_INFO
         */
        MSG_DRAG_INFO(5) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                if (handler == null || event == null) {
                    return false;
                }
                DragInfo dragInfo = event.getDragInfo();
                handler.dispatchDragInfo(dragInfo);
                return true;
            }
        },
        /**
         * MSG_DRAG_EXITED
         */
        MSG_DRAG_EXITED(7) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                // Needs neither the handler nor the event, so it succeeds even when both are null.
                DragDropManager.getInstance().notifyDragExited();
                return true;
            }
        },
        /**
         * MSG_DPI_SCALE_INFO
         */
        MSG_DPI_SCALE_INFO(8) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                if (handler == null || event == null) {
                    return false;
                }
                Object param = event.getPayload();
                // A payload that is not a Float leaves the scale unchanged but still reports
                // success.
                if (param instanceof Float) {
                    handler.mirrorScale = (float)param;
                }
                return true;
            }
        };

        private int value;

        CommandEventType(int value) {
            this.value = value;
        }

        /**
         * Returns the same drag-drop handler id for every constant, as TriggerEventType does.
         */
        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_DRAG_DROP.getId();
        }

        @Override
        public int getMessageType() {
            return value;
        }
    }

    /**
     * Trigger events that forward directly to DragDropManager. UNKNOWN reports failure here,
     * unlike its command counterpart.
     */
    public enum TriggerEventType implements TriggerMessage, EventProcess {
        /**
         * UNKNOWN
         */
        UNKNOWN(-1) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                return false;
            }
        },
        /**
         * SHARESCREEN_SUCCESS
         */
        SHARESCREEN_SUCCESS(1) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                if (handler == null) {
                    return false;
                }
                // Starts the manager with this handler's local handler and its drop-position
                // callback. This also registers the window drag and drop listeners and records the
                // PC display id.
                DragDropManager.getInstance().init(handler.localHandler,
                    handler.handlerCallback);
                return true;
            }
        },
        /**
         * RECEIVE_DRAG_DROP_FILE
         */
        RECEIVE_DRAG_DROP_FILE(2) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                // The label carries the command JSON with cmdCode and content. The uri and bitmap
                // matter only for the file and text commands.
                if (event == null || event.getDragInfo() == null) {
                    return false;
                }
                DragDropManager.getInstance()
                        .receiveDragDropMessage(event.getDragInfo().getLabel(),
                            event.getDragInfo().getUri(), event.getDragInfo().getBitmap());
                return true;
            }
        },
        /**
         * CANCEL_DRAG_DROP_TO_APP
         */
        CANCEL_DRAG_DROP_TO_APP(3) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                // The label must be JSON with a label key, because cancelDragDropToApp parses it
                // that way.
                if (event == null || event.getDragInfo() == null) {
                    return false;
                }
                DragDropManager.getInstance()
                        .cancelDragDropToApp(event.getDragInfo().getLabel());
                return true;
            }
        },
        /**
         * CLEAR_WINDSTATE
         */
        CLEAR_WINDSTATE(4) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                DragDropManager.getInstance().clearWindState();
                return true;
            }
        },
        /**
         * RECIEVE_FILE_SINGLE_SUCCESS
         */
        RECIEVE_FILE_SINGLE_SUCCESS(5) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                if (event == null || event.getDragInfo() == null) {
                    return false;
                }
                // Only the DragInfo's clip data is passed on. It is replayed at the last recorded
                // drop point.
                DragDropManager.getInstance()
                        .onReceiveSingleFile(event.getDragInfo().getClipData());
                return true;
            }
        },
        /**
         * GENERATE_DROPPABLE_EVENT
         */
        GENERATE_DROPPABLE_EVENT(6) {
            @Override
            public boolean processShareScreenEvent(DragDropEventHandler handler,
                    AaShareScreenEvent event) {
                // The label is parsed as a boolean, so anything other than true (in any case)
                // means not droppable.
                if (event == null || event.getDragInfo() == null) {
                    return false;
                }
                DragDropManager.getInstance()
                        .generateDroppableEvent(event.getDragInfo().getLabel());
                return true;
            }
        };

        private int value;

        TriggerEventType(int value) {
            this.value = value;
        }

        @Override
        public int getDelay() {
            return EventBusManager.EventHandlerId.EVENT_TYPE_DRAG_DROP.getId();
        }

        @Override
        public int getMessageType() {
            return value;
        }
    }

    /**
     * Bridges the generic EventProcessor call to the typed processShareScreenEvent that each
     * constant overrides. A handler or event of the wrong type is logged and fails.
     */
    private interface EventProcess extends EventProcessor {
        // in common case, the default process with handler event

        @Override
        default boolean process(EventHandler h, AaEvent e) {
            if (h instanceof DragDropEventHandler
                    && e instanceof AaShareScreenEvent) {
                return processShareScreenEvent((DragDropEventHandler)h,
                    (AaShareScreenEvent)e);
            }
            AaLog.error("DragDropEventHandler", "process error. event type wrong.");
            return false;
        }

        boolean processShareScreenEvent(DragDropEventHandler handler, AaShareScreenEvent event);
    }
}
