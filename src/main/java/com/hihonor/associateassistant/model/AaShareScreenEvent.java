/*
 * Adds screen-sharing data to an AaEvent: a mirror surface callback, a surface view, a share id,
 * ShareScreenInfo and DragInfo. The only constructor takes just the message type and leaves the
 * payload null, so every one of these extra fields starts null and must be filled by its setter
 * before a receiver reads it.
 */
package com.hihonor.associateassistant.model;

import com.hihonor.associateassistant.manager.event.dragdrop.DragInfo;
import com.hihonor.associateassistant.manager.event.dragdrop.MirrorSurfaceCallback;
import com.hihonor.associateassistant.utils.MessageType;
import com.hihonor.onehopassistantsdk.AaSurfaceView;
import com.hihonor.onehopassistantsdk.model.ShareScreenInfo;

public class AaShareScreenEvent extends AaEvent {
    private MirrorSurfaceCallback mirrorCallback;
    private AaSurfaceView surfaceView;
    private String shareId;
    private ShareScreenInfo shareScreenInfo;
    private DragInfo dragInfo;

    public DragInfo getDragInfo() {
        return dragInfo;
    }

    public MirrorSurfaceCallback getMirrorCallback() {
        return mirrorCallback;
    }

    public String getShareId() {
        return shareId;
    }

    public ShareScreenInfo getShareScreenInfo() {
        return shareScreenInfo;
    }

    public AaSurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setDragInfo(DragInfo dragInfo) {
        this.dragInfo = dragInfo;
    }

    public void setMirrorCallback(MirrorSurfaceCallback mirrorCallback) {
        this.mirrorCallback = mirrorCallback;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setShareScreenInfo(ShareScreenInfo shareScreenInfo) {
        this.shareScreenInfo = shareScreenInfo;
    }

    public void setSurfaceView(AaSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * The type reaches AaEvent through its one-argument constructor, so getMessageType and
     * getPayload behave as they do for a plain event.
     */
    public AaShareScreenEvent(MessageType messageType) {
        super(messageType);
    }
}
