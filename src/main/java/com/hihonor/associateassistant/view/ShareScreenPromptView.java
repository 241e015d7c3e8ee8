/*
 * A RelativeLayout overlay that hosts two prompt panels over the shared screen: a call prompt and
 * an overseas audio prompt. initViews must run first; it builds both helper views with the given
 * message sender and inflates each panel detached from any parent, under a theme looked up by
 * name. Each show method adds its panel as a child and binds its helper, guarded by a flag; each
 * hide method removes the panel and clears the flag. For the call prompt, a global layout listener
 * resizes the dialog from the width and orientation set beforehand by setViewWidth and
 * setOrientation. Touches on the overlay are consumed.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;

public class ShareScreenPromptView extends RelativeLayout {
    private static final String TAG = ShareScreenPromptView.class.getSimpleName();

    /**
     * Guards showCallPrompt so the panel is never added twice; adding a view that already has a
     * parent throws IllegalStateException.
     */
    private boolean callPromptShown;
    private boolean overseasPromptShown;

    /**
     * Read by the layout listener on every layout pass rather than copied into it, so a later
     * setOrientation takes effect at the next layout.
     */
    private int orientation;

    /**
     * Copied into the listener when showCallPrompt runs; a later setViewWidth reaches the dialog
     * only after the prompt is hidden and shown again.
     */
    private int viewWidth;
    private OverseasAudioChooseView overseasAudioChooseView;
    private CallDeviceChooseView callDeviceChooseView;

    private View callPromptView;
    private View overseasPromptView;
    private View dialogView;
    /**
     * Kept so hideCallPrompt can unregister the same listener instance that showCallPrompt
     * registered.
     */
    private HeightLimitLayoutListener heightLimitListener;

    public ShareScreenPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initCallPrompt(Context context, ManagerMsgSender msgSender) {
        callDeviceChooseView = new CallDeviceChooseView(context, msgSender);
        // 加载布局
        int styleResId = getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        LayoutInflater inflater =
                LayoutInflater.from(new ContextThemeWrapper(context, styleResId));
        // Inflating with a null root drops the root element's layout attributes; addView later
        // gives the panel the overlay's default params.
        callPromptView = inflater.inflate(R.layout.call_prompt_in_share_screen, null);
    }

    private void initOverseasPrompt(Context context, ManagerMsgSender msgSender) {
        overseasAudioChooseView = new OverseasAudioChooseView(context, msgSender);
        // 加载布局
        int styleResId = getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        LayoutInflater inflater =
                LayoutInflater.from(new ContextThemeWrapper(context, styleResId));
        overseasPromptView = inflater.inflate(R.layout.overseas_call_choose, null);
    }

    /**
     * Must run before any show method, because those methods dereference the panels and helper
     * views created here.
     */
    public void initViews(Context context, ManagerMsgSender msgSender) {
        initCallPrompt(context, msgSender);
        initOverseasPrompt(context, msgSender);
    }

    public void setOrientation(int orientation) {
        AaLog.info(TAG, "refresh orientation: {}", orientation);
        this.orientation = orientation;
    }

    /**
     * 隐藏电话提示界面
     */
    public void hideCallPrompt() {
        // dialogView stays null until the first showCallPrompt, so a hide before any show skips
        // the unregistering.
        if (dialogView != null) {
            dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(heightLimitListener);
        }
        removeView(callPromptView);
        callPromptShown = false;
    }

    public void hideOverseasPrompt() {
        removeView(overseasPromptView);
        overseasPromptShown = false;
    }

    public void showCallPrompt() {
        if (!callPromptShown) {
            addView(callPromptView);

            // 判断屏幕方向并处理对话框最大位置
            dialogView = callPromptView.findViewById(R.id.call_prompt_dialog);
            heightLimitListener = new HeightLimitLayoutListener(dialogView, viewWidth);
            dialogView.getViewTreeObserver().addOnGlobalLayoutListener(heightLimitListener);

            callDeviceChooseView.bindViews(callPromptView);
            callPromptShown = true;
        }
    }

    public void showOverseasPrompt() {
        if (!overseasPromptShown) {
            addView(overseasPromptView);
            overseasAudioChooseView.initView(overseasPromptView);
            overseasPromptShown = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still handles the event, but returning true for every event keeps touches from
        // reaching anything beneath the overlay.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 设置视图宽度
     *
     * @param width 宽度信息
     */
    public void setViewWidth(int width) {
        AaLog.info(TAG, "set width: {}", width);
        viewWidth = width;
    }

    /**
     * An inner class, so each layout pass reads the outer orientation field and the overlay's
     * resources.
     */
    private class HeightLimitLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;
        private int width;

        HeightLimitLayoutListener(View view, int width) {
            this.view = view;
            this.width = width;
        }

        @Override
        public void onGlobalLayout() {
            ViewGroup.LayoutParams rawParams = view.getLayoutParams();
            // Resizing happens only when the dialog's params are RelativeLayout.LayoutParams,
            // meaning its parent must be a RelativeLayout.
            if (rawParams instanceof LayoutParams) {
                LayoutParams relativeParams = (LayoutParams) rawParams;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the dialog fills the width minus two corner sizes and is capped
                    // in height; for example, a width of 1000 gives a maximum height of 800.
                    // The params are set again only when they change: each set lays the window
                    // out again, which calls this listener again.
                    int newWidth = width - getResources().getDimensionPixelSize(R.dimen.dialog_corner) * 2;
                    // A rule value of 0 means CENTER_IN_PARENT is not set. For example, with width
                    // 1000 and dialog_corner 20px, newWidth is 960; if that already matches and
                    // the rule is set, no update is triggered here.
                    boolean changed = relativeParams.width != newWidth
                            || relativeParams.getRule(RelativeLayout.CENTER_IN_PARENT) == 0;
                    relativeParams.width = newWidth;
                    // Float-to-int truncates: a width of 1001 gives 800.8, which becomes 800.
                    int maxHeight = Float.valueOf(width * 0.8f).intValue();
                    // The height is only capped. After it is capped, later passes see a height
                    // within the limit and do not set the params again.
                    if (view.getHeight() > maxHeight) {
                        relativeParams.height = maxHeight;
                        changed = true;
                    }
                    relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    if (changed) {
                        view.setLayoutParams(relativeParams);
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Only the centering rule is undone here, and only if present, so this branch
                    // sets params once rather than on every pass; any width or height set in
                    // landscape stays.
                    if (relativeParams.getRule(RelativeLayout.CENTER_IN_PARENT) != 0) {
                        relativeParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        view.setLayoutParams(relativeParams);
                    }
                } else {
                    // Any other value, such as ORIENTATION_UNDEFINED, is logged on each layout
                    // pass and leaves the params alone.
                    AaLog.error(TAG, "invalid orientation :" + orientation);
                }
            }
        }
    }
}
