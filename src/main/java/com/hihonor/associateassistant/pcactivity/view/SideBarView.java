/*
 * Lays out the sidebar buttons and hands their input to the SidebarManger singleton. The
 * constructor inflates the portrait layout, but only in mirror or extend mode, and binds click,
 * long-click and touch on each button to this view. Each handler forwards to the manager and then
 * holds the screen lock in a finally block. The other public methods pass position, mode and
 * bubble dismissal straight to the manager. The audio button's enabled state is kept in a field so
 * that initSidebar applies it again.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.aop.actions.HoldSreenLockAction;
import com.hihonor.associateassistant.pcactivity.SidebarManger;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;

public class SideBarView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {
    private static final String TAG = SideBarView.class.getSimpleName();
    private SidebarManger sidebarManager;
    /**
     * Field initializers run before the constructor body, so initSidebar sees true unless a caller
     * changes it later.
     */
    private boolean switchSoundEnabled = true;
    private HwImageButton audioButton;
    private HwImageButton modeButton;

    /**
     * SideBarView
     *
     * @param context context
     * @param attrs attrs
     */
    public SideBarView(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view for all three listener types and returns the button so callers can keep
     * a reference to it.
     */
    private HwImageButton bindButton(int res) {
        HwImageButton button = (HwImageButton) findViewById(res);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnTouchListener(this);
        return button;
    }

    private void initSidebar(Context context, int orientation) {
        // Clears any earlier layout so that running init again does not stack a second copy.
        removeAllViews();
        // Assigned before the mode check, so the delegating methods have a manager even when no
        // layout is inflated.
        sidebarManager = SidebarManger.getInstance(context);
        final AssistMode assistMode = SdkEnvironment.getInstance().getCurrentMode();
        if (assistMode == null
                || (assistMode != AssistMode.PC_PAD_MIRROR
                && assistMode != AssistMode.PC_PAD_EXTEND)) {
            AaLog.debug(TAG, "not mirror or extend mode");
            return;
        }
        // 0: portrait layout, 1: landscape layout
        switch (orientation) {
            case 1:
                inflate(context, R.layout.pc_sidebar_land, this);
                break;
            case 0:
                inflate(context, R.layout.pc_sidebar, this);
                break;
            default:
                break;
        }

        bindButton(R.id.button_home);
        bindButton(R.id.button_save);
        bindButton(R.id.button_undo);
        bindButton(R.id.button_switch_display);
        bindButton(R.id.button_switch_mode);
        bindButton(R.id.button_disconnect);
        bindButton(R.id.button_help);

        // References are kept so the audio button's enabled state and the mode button's icon can
        // be updated later.
        audioButton = bindButton(R.id.button_switch_audio);
        modeButton = bindButton(R.id.button_switch_mode);
        // Runs after modeButton is bound, because the method returns early while it is null.
        updateModeButton();

        setSwitchSoundBtnEnabled(switchSoundEnabled);
    }

    public void refreshSidebar() {
        sidebarManager.dismissBubbleWindow();
        sidebarManager.dismissDisplayHintBubble();
    }

    public void updatePosition(int sidebarMode, int position) {
        sidebarManager.onDeviceStateChanged(sidebarMode);
        sidebarManager.onStateChanged(position);
    }

    public void updateModeButton() {
        if (modeButton == null) {
            return;
        }
        // The mode button shows only while the floating window is shown.
        if (!Environment.isFloatWindowShown()) {
            modeButton.setVisibility(View.GONE);
            return;
        } else {
            modeButton.setVisibility(View.VISIBLE);
        }
        // Shows the extend icon in mirror mode and the mirror icon in every other mode.
        if (SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_MIRROR) {
            modeButton.setImageResource(R.drawable.ic_extend);
        } else {
            modeButton.setImageResource(R.drawable.ic_mirror);
        }
    }

    public int getShowSidebarDirection() {
        return sidebarManager.getMode();
    }

    public SideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fixed at 0, so construction always picks the portrait layout.
        int orientation = 0;
        initSidebar(context, orientation);
    }

    @Override
    public void onClick(View view) {
        // The finally block keeps the screen lock held even if the manager throws.
        try {
            sidebarManager.onClick(view);
        } finally {
           new HoldSreenLockAction().holdScreenLock();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            sidebarManager.showButtonGuide(view);
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
        // Returning true consumes the long click, so the button's click does not follow it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            sidebarManager.onTouchDismissGuide(view, motionEvent);
        } finally {
            new HoldSreenLockAction().holdScreenLock();
        }
        // Returning false leaves the touch unconsumed, so the click and long-click listeners still
        // receive it.
        return false;
    }

    public void setShowSidebarDirection(int direction) {
        sidebarManager.setMode(direction);
    }

    /**
     * 设置是否允许声音切换
     *
     * @param enabled 是否允许声音切换
     */
    public void setSwitchSoundBtnEnabled(boolean enabled) {
        // Stored before the null check so that a later init applies this value to a newly bound
        // button.
        switchSoundEnabled = enabled;
        if (audioButton != null) {
            audioButton.setEnabled(enabled);
        }
        // Every call dismisses the bubble window as well, even when the state does not change.
        sidebarManager.dismissBubbleWindow();
    }
}
