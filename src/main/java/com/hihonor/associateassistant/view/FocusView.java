/*
 * Shows a window whose position and size come from ViewParams, passes every touch on it to an
 * anchor view, and hides itself when the finger lifts. The first showOrUpdate call shows the
 * window; later calls only move and resize it through updateParams. init must run first, because
 * it inflates the content, sets the window flags and installs the touch listener.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;

/**
 * Focus window view
 *
 */
public class FocusView extends BaseView
        implements View.OnTouchListener {
    private static final String TAG = FocusView.class.getSimpleName();
    private View focusView;

    private View anchorView;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    /**
     * Forwards the event to the anchor before handling it here. Focus is dropped on down and
     * restored on up; setFocusableInTouchMode(true) also makes the view focusable again, so
     * requestFocus can succeed. Returning false leaves the event unconsumed.
     */
    private boolean onFocusTouch(View view, MotionEvent motionEvent) {
        AaLog.info(TAG, "OnTouch event:" + motionEvent);
        if (anchorView != null) {
            anchorView.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                focusView.setFocusable(false);
                focusView.setFocusableInTouchMode(false);
                break;
            case MotionEvent.ACTION_UP:
                focusView.setFocusableInTouchMode(true);
                focusView.requestFocus();
                hide();
                break;
            default:
                break;
        }
        return false;
    }

    void showOrUpdate(ViewParams actionParams) {
        if (isShowing()) {
            updateParams(actionParams);
        } else {
            // On the first show, the size is stored in viewWidthPx and viewHeightPx, which
            // setWindowPosition then copies into layoutParams.
            viewWidthPx = actionParams.getWidth();
            viewHeightPx = actionParams.getHeight();
            showAt(actionParams.getPosX(), actionParams.getPosY());
        }
    }

    void setAnchorView(View view) {
        anchorView = view;
    }

    /**
     * Does nothing unless the window is shown. It writes straight to layoutParams and leaves
     * viewWidthPx and viewHeightPx at the size from the first show.
     */
    void updateParams(ViewParams actionParams) {

        if (!isShowing()) {
            AaLog.warn(TAG, "focus view not showed, no need to update");
            return;
        }

        layoutParams.x = actionParams.getPosX();
        layoutParams.y = actionParams.getPosY();
        layoutParams.width = actionParams.getWidth();
        layoutParams.height = actionParams.getHeight();
        updateWindowLayout();
    }

    @Override
    public void initContentView() {

    }

    @Override
    public void init(ManagerMsgSender uiMessageSender) {
        super.init(uiMessageSender);
        AaLog.info(TAG, "FocusView init");
        // This assignment replaces any flags set earlier instead of adding to them.
        layoutParams.flags = 263968;
        View view = LayoutInflater.from(context).inflate(R.layout.focus_view, null);
        focusView = view;


        // The listener goes on the inflated view itself, which createContentView later installs as
        // the window content.
        view.setOnTouchListener((view1, motionEvent) -> onFocusTouch(view1, motionEvent));
    }

    @Override
    public void createContentView() {
        contentView = focusView;
    }

    @Override
    protected void setWindowPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        // The size comes from the fields set in showOrUpdate, not from any earlier layoutParams
        // value.
        layoutParams.width = viewWidthPx;
        layoutParams.height = viewHeightPx;
    }

    /**
     * Holds a position and size; with no setters, the values are fixed once constructed.
     */
    public static class ViewParams {
        private int posX;
        private int posY;
        private int width;
        private int height;

        public ViewParams(int posX, int posY, int width, int height) {
            this.posX = posX;
            this.posY = posY;
            this.width = width;
            this.height = height;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("ActionParams{");
            sb.append("posX=").append(posX);
            sb.append(", posY=").append(posY);
            sb.append(", width=").append(width);
            sb.append(", height=").append(height);
            sb.append('}');
            return sb.toString();
        }
    }
}
