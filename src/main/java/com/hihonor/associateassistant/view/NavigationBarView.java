/*
 * Draws a three-button navigation bar with separate portrait and landscape layouts, inflated once
 * in the constructor from navigation_bar. Each portrait button and its landscape twin share one
 * click handler. The left one sends a cursor-process message through the ManagerMsgSender and then
 * switches the channel mode to 0, and the middle and right ones switch it to 1 and 2. All three do
 * nothing while StateManager reports loading. setViewOrientation picks which layout is shown and
 * sizes the bar, updateColorMode picks backgrounds and icons, and setMessageSender must be called
 * before the left button can deliver its message.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;

import java.util.Optional;

/**
 * 导航栏类
 *
 */
public class NavigationBarView extends RelativeLayout {
    private static final String logTag = "NavigationBarView";

    /**
     * Portrait buttons; the fields ending in Land are their landscape twins, and
     * updateButtonColors and updateButtonVisibility expect all six to have been set by initView.
     */
    private HwImageButton leftButton;
    private HwImageButton middleButton;
    private HwImageButton rightButton;
    private HwImageButton leftButtonLand;
    private HwImageButton middleButtonLand;
    private HwImageButton rightButtonLand;
    /**
     * Containers for the two orientations; each call to setViewOrientation shows one of them and
     * hides the other.
     */
    private LinearLayout portraitLayout;
    private LinearLayout landscapeLayout;
    /**
     * Stays null until setMessageSender is called; until then sendMessageToHandler logs an error
     * and drops the message.
     */
    private ManagerMsgSender managerMsgSender;

    public NavigationBarView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which builds the views through initView.
        this(context, attrs, 0);
    }

    /**
     * 初始化视图界面
     *
     * @param context Context
     */
    private void initView(Context context) {
        LayoutInflater inflater = null;
        // The inflater is fetched as a system service and checked by type; if the service is not a
        // LayoutInflater, nothing is inflated.
        Object systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (systemService instanceof LayoutInflater) {
            inflater = (LayoutInflater) systemService;
        }
        if (inflater != null) {
            // Inflating with this as the root attaches the layout's children directly under this
            // view, so the findViewById calls below search the inflated tree.
            inflater.inflate(R.layout.navigation_bar, this);
        }
        portraitLayout = findViewById(R.id.rl_portrait);
        landscapeLayout = findViewById(R.id.rl_landscape);

        // Portrait and landscape variants get separate bind methods but end in the same click
        // handler, so a button behaves the same in either orientation.
        Optional.of((HwImageButton) findViewById(R.id.leftButton))
            .ifPresent(view -> {
                leftButton = view;
                bindLeftClick(leftButton);
            });
        Optional.of((HwImageButton) findViewById(R.id.leftButtonLand))
            .ifPresent(view -> {
                leftButtonLand = view;
                bindLeftLandClick(leftButtonLand);
            });
        Optional.of((HwImageButton) findViewById(R.id.middleButton))
            .ifPresent(view -> {
                middleButton = view;
                bindMiddleClick(middleButton);
            });
        Optional.of((HwImageButton) findViewById(R.id.middleButtonLand))
            .ifPresent(view -> {
                middleButtonLand = view;
                bindMiddleLandClick(middleButtonLand);
            });
        Optional.of((HwImageButton) findViewById(R.id.rightButton))
            .ifPresent(view -> {
                rightButton = view;
                bindRightClick(rightButton);
            });
        Optional.of((HwImageButton) findViewById(R.id.rightButtonLand))
            .ifPresent(view -> {
                rightButtonLand = view;
                bindRightLandClick(rightButtonLand);
            });
        // In back-button-only mode the containers of the middle and right buttons are taken out of
        // layout for both orientations, leaving only the back button.
        if (Utils.isBackButtonOnly) {
            findViewById(R.id.middle_rl).setVisibility(View.GONE);
            findViewById(R.id.right_rl).setVisibility(View.GONE);
            findViewById(R.id.right_rl_land).setVisibility(View.GONE);
            findViewById(R.id.middle_rl_land).setVisibility(View.GONE);
        }
        // Sets the initial colors from the current fold status; updateColorMode decides how that
        // state value is used.
        updateColorMode(PhoneScreenWndModel.getFoldStatus());
    }

    private void bindLeftClick(HwImageButton button) {
        button.setOnClickListener((v) -> {
            onLeftBtnClick(v);
        });
    }

    private void bindLeftLandClick(HwImageButton button) {
        button.setOnClickListener((v) -> {
            onLeftBtnClick(v);
        });
    }

    private void bindMiddleClick(HwImageButton button) {
        button.setOnClickListener((v) -> {
            onMiddleClick(v);
        });
    }

    private void bindMiddleLandClick(HwImageButton button) {
        button.setOnClickListener((v) -> {
            onMiddleClick(v);
        });
    }

    private void bindRightClick(HwImageButton button) {
        button.setOnClickListener((v) -> {
            onRightClick(v);
        });
    }

    private void bindRightLandClick(HwImageButton button) {
        button.setOnClickListener((v) -> {
            onRightClick(v);
        });
    }

    private void onLeftBtnClick(View v) {
        AaLog.debug(logTag, "onLeftBtnClick");
        if (StateManager.getInstance().isLoading()) {
            return;
        }
        // The cursor-process message carries the byte value 3 and is sent before the mode switch
        // is scheduled.
        sendMessageToHandler(UiMessage.MESSAGE_INPUTMETHOD_CURSOR_PROCESS.getMessageType(), (byte) 3);
        // new Handler() binds to the looper of the thread handling the click, so the switch to
        // channel mode 0 runs about 10 ms later on that thread rather than inside this call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnehopSdkAdapter.getInstance().switchChannelMode(0);
            }
        }, 10L);
    }

    /**
     * Home button: unlike the left button it sends no message and switches to channel mode 1
     * immediately; the multi-task button below does the same with mode 2.
     */
    private void onMiddleClick(View v) {
        AaLog.debug(logTag, "onMiddleBtnClick");
        if (StateManager.getInstance().isLoading()) {
            return;
        }
        OnehopSdkAdapter.getInstance().switchChannelMode(1);
    }

    private void onRightClick(View v) {
        AaLog.debug(logTag, "onRightBtnClick");
        if (StateManager.getInstance().isLoading()) {
            return;
        }
        OnehopSdkAdapter.getInstance().switchChannelMode(2);
    }

    /**
     * 导航条按钮点击事件发通知消息到handler中
     *
     * @param msgId msgId
     * @param value value
     * @param <T> T
     */
    private <T> void sendMessageToHandler(int msgId, T value) {
        if (managerMsgSender != null) {
            managerMsgSender.sendMessage(msgId, value);
        } else {
            AaLog.error(logTag, "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }

    /**
     * 导航条上三个按钮的展示逻辑
     *
     * @param isLandView landscape buttons or portrait buttons
     * @param civetMode navigationbar state
     */
    private void updateButtonVisibility(boolean isLandView, int civetMode) {
        // Picks the landscape or portrait trio, so the same rules apply to whichever layout is
        // active.
        ImageButton left = isLandView ? leftButtonLand : leftButton;
        ImageButton middle = isLandView ? middleButtonLand : middleButton;
        ImageButton right = isLandView ? rightButtonLand : rightButton;

        // Flags are checked in order: back-only wins over always-shown, and civetMode decides only
        // when neither flag is set. Example: with both flags false, civetMode 0 hides all three
        // buttons, while civetMode 1 or any other nonzero value shows all three.
        if (Utils.isBackButtonOnly) {
            left.setVisibility(View.VISIBLE);
            middle.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        } else if (Utils.isNavigationAlwaysShown) {
            left.setVisibility(View.VISIBLE);
            middle.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
        } else {
            boolean isHidden = civetMode == 0;
            left.setVisibility(isHidden ? View.GONE : View.VISIBLE);
            middle.setVisibility(isHidden ? View.GONE : View.VISIBLE);
            right.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * When needChangeColorMode is false, isNightMode is ignored and the dark background and the
     * _dark icons are used for both orientations.
     */
    private void updateButtonColors(boolean isNightMode, boolean needChangeColorMode) {
        if (!needChangeColorMode) {
            portraitLayout.setBackgroundResource(R.drawable.navigation_bg_dark);
            landscapeLayout.setBackgroundResource(R.drawable.navigation_bg_dark);
            middleButton.setImageResource(R.drawable.ic_home_dark_btn);
            middleButtonLand.setImageResource(R.drawable.ic_home_dark_btn);
            leftButton.setImageResource(R.drawable.ic_back_dark_btn);
            leftButtonLand.setImageResource(R.drawable.ic_back_dark_btn);
            rightButton.setImageResource(R.drawable.ic_multi_task_dark_btn);
            rightButtonLand.setImageResource(R.drawable.ic_multi_task_dark_btn);
            return;
        }
        // When following the system, night and day both use the orientation-specific backgrounds;
        // only the icon set differs, with _dark icons at night and the plain ones by day.
        if (isNightMode) {
            portraitLayout.setBackgroundResource(R.drawable.navigation_bg_portrait);
            landscapeLayout.setBackgroundResource(R.drawable.navigation_bg_landscape);
            middleButton.setImageResource(R.drawable.ic_home_dark_btn);
            middleButtonLand.setImageResource(R.drawable.ic_home_dark_btn);
            leftButton.setImageResource(R.drawable.ic_back_dark_btn);
            leftButtonLand.setImageResource(R.drawable.ic_back_dark_btn);
            rightButton.setImageResource(R.drawable.ic_multi_task_dark_btn);
            rightButtonLand.setImageResource(R.drawable.ic_multi_task_dark_btn);
        } else {
            portraitLayout.setBackgroundResource(R.drawable.navigation_bg_portrait);
            landscapeLayout.setBackgroundResource(R.drawable.navigation_bg_landscape);
            middleButton.setImageResource(R.drawable.ic_home_btn);
            middleButtonLand.setImageResource(R.drawable.ic_home_btn);
            leftButton.setImageResource(R.drawable.ic_back_btn);
            leftButtonLand.setImageResource(R.drawable.ic_back_btn);
            rightButton.setImageResource(R.drawable.ic_multi_task_btn);
            rightButtonLand.setImageResource(R.drawable.ic_multi_task_btn);
        }
    }
    /**
     * 设置消息发送器
     *
     * @param messageSender ManagerMsgSender
     */
    public void setMessageSender(ManagerMsgSender messageSender) {
        managerMsgSender = messageSender;
    }

    /**
     * 根据屏幕方向调整导航条布局
     *
     * @param civetMode NavigationBar show status
     * @param naviHeight NavigationBar show size
     * @param screenOrientation screen show status
     */
    public void setViewOrientation(int civetMode, int naviHeight, int screenOrientation) {
        // Assumes the view already has layout params, as it does once added to a parent; the
        // params object is changed in place and reapplied below.
        ViewGroup.LayoutParams params = getLayoutParams();
        AaLog.info(logTag, "setViewOrientation navigationBarState:" + civetMode
            + ",orientation:" + screenOrientation);
        // Landscape turns the bar into a vertical strip naviHeight wide and full height; any other
        // orientation turns it into a horizontal strip naviHeight tall and full width. Example:
        // naviHeight 120 in landscape gives width 120 and height MATCH_PARENT.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = naviHeight;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            updateButtonVisibility(true, civetMode);
            landscapeLayout.setVisibility(View.VISIBLE);
            portraitLayout.setVisibility(View.GONE);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = naviHeight;
            updateButtonVisibility(false, civetMode);
            landscapeLayout.setVisibility(View.GONE);
            portraitLayout.setVisibility(View.VISIBLE);
        }
        // setLayoutParams lets the parent see the changed size, and requestLayout asks for a new
        // layout pass.
        setLayoutParams(params);
        requestLayout();
    }

    /**
     * 导航样式在暗黑模式下的适配
     *
     * @param state state
     */
    public void updateColorMode(int state) {
        AaLog.error(logTag, "updateNavigationBarColorMode " + state);
        // 仅在该状态下跟随系统深色模式
        if (state == 102) {
            // In state 102 the night flag comes from the uiMode night bits of the current
            // configuration. Any other state forces the fixed dark style whatever the system
            // setting.
            boolean isNightMode = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            updateButtonColors(isNightMode, true);
        } else {
            updateButtonColors(true, false);
        }
    }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes and then builds the views, so the buttons and layouts are set
        // before the constructor returns.
        super(context, attrs, defStyleAttr, 0);
        initView(context);
    }
}
