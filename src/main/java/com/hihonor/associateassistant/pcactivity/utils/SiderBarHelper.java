/*
 * Shows a full-screen, transparent, undimmed dialog that hosts a blurred sidebar, which can be
 * dragged, over the current screen, with mode cards (mirror or extend), an audio-output switcher
 * and a disconnect action. The caller passes placement, hover and audio flags through
 * onPcInfoChange, then calls show(), which inflates the layout; initView wires the views, starts a
 * 300 ms audio-label refresh loop and slides the bar in. mShowSite (1 left, 2 right), mHovering
 * and mIsExit are shared by the touch, hover, click and animation callbacks to decide which side
 * to animate from and whether a hide is already running. Dragging the bar to an edge, clicking
 * outside it, or hovering outside it slides it out and dismisses the dialog, which also stops the
 * refresh loop.
 */
package com.hihonor.associateassistant.pcactivity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.pcactivity.PcScreenManager;
import com.hihonor.associateassistant.pcactivity.view.BlurLinearLayout;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * 沉浸侧边栏弹窗
 *
 */
public class SiderBarHelper extends Dialog {
    private static final String TAG = SiderBarHelper.class.getSimpleName();

    /**
     * What value the handler checks to restart the audio refresh cycle.
     */
    private static final int MSG_REFRESH = 0;
    /**
     * Delay in milliseconds between audio label refreshes.
     */
    private static final int REFRESH_DELAY = 300;
    /**
     * Minimum raw-pixel travel between ACTION_DOWN and ACTION_UP in either axis before a drop at
     * an edge hides the bar; shorter gestures count as taps.
     */
    private static final float MOVE_THRESHOLD = 6.0f;

    private Context mContext;
    private Activity mActivity;
    private Window mWin;
    private WindowManager.LayoutParams mLayoutParams;
    private FrameLayout mMainLayout;
    private BlurLinearLayout mMovableSidebar;
    private HwTextView mMirrorModeTxt;
    private LinearLayout mModeLayout;
    private HwTextView mExtendedModeTxt;
    private LinearLayout mExtendedModeLayout;
    private ImageView mSwitchSoundBtn;
    private HwTextView mSwitchSoundTxt;
    private HwPopupWindow mSwitchSoundPopup;
    private View mPopView;
    private AssistMode mCurrentMode;
    private Animation mIn;
    private Animation mInRight;
    private Animation mOut;
    private Animation mOutRight;
    private boolean mIsExit;
    /**
     * Refreshed from AaNotificationManager.isSwitchToPad() on every audio tick; decides which
     * popup row is highlighted and which row click sends a switch request.
     */
    private boolean mIsSoundInPC = true;
    /**
     * Read by initView to enable the audio image and by the audio label and popup logic; set it
     * through onPcInfoChange before show() so the first layout uses it.
     */
    public boolean mSwitchSoundEnabled;
    private boolean mIsFreeFormWindow;
    /**
     * Side the bar is anchored to: 1 is the left edge and any other value the right edge when
     * showing; on hide only 1 and 2 animate, any other value (including the initial 0) hides and
     * dismisses at once.
     */
    private int mShowSite;
    private int mSidebarWidth;
    private int mSidebarHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Gap in pixels from the layout edges, also used as slop for hover hit tests and as the
     * tolerance for an edge drop; stays 0 until updateSizeInFreeForm sets it from 6 dp.
     */
    private int mMovableSidebarEdgeMargin = 0;
    private float mTaskScale;
    /**
     * True while hover over the empty area should hide the bar; any click or drag clears it so the
     * hide happens at most once per setting.
     */
    private boolean mHovering = false;
    private String mRemotedeviceName;
    private String mPadname;
    private Rect mActivityBounds = new Rect();

    /**
     * The handler and the runnable it posts drive each other: each MSG_REFRESH schedules a delayed
     * runnable that refreshes the label and sends MSG_REFRESH again, so the label updates about
     * every 300 ms until dismiss() clears the queue.
     */
    private Handler mAudioDevHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                setAudioDevHandlerSendMessageDelayed();
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SiderBarHelper(Context context) {
        // The dialog has no title bar and no window padding, and its window fills the parent, so
        // the main layout covers the whole screen and can catch clicks and hover outside the bar;
        // dimAmount 0 keeps the content beneath fully visible.
        super(context);
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        // Requested here because the window feature must be set before setContentView, which only
        // runs later in show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mWin = getWindow();
        mWin.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWin.getDecorView().setPadding(0, 0, 0, 0);
        mLayoutParams = mWin.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.dimAmount = 0.0f;
        mWin.setAttributes(mLayoutParams);
    }

    /**
     * Starts one cycle of the refresh loop; the first call from initView is enough, because each
     * cycle reschedules the next through MSG_REFRESH.
     */
    private void setAudioDevHandlerSendMessageDelayed() {
        if (mAudioDevHandler == null) {
            AaLog.error(TAG, "getAudioDevHandler is null return!");
            return;
        }
        mAudioDevHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAudioTips();
                mAudioDevHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }, REFRESH_DELAY);
    }

    /**
     * Bottom edge in window coordinates: the top from getLocationInWindow plus the view height,
     * e.g. top 500 with height 300 gives 800.
     */
    private int getBottomInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1] + view.getHeight();
    }

    /**
     * Right edge in window coordinates: the left from getLocationInWindow plus the width, e.g.
     * left 700 with width 300 gives 1000.
     */
    private int getRightInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0] + view.getWidth();
    }

    /**
     * Recomputes the margin, the usable area size and the sidebar size from the activity's stack
     * bounds; it needs an Activity context and returns without change otherwise.
     */
    private void updateSizeInFreeForm() {
        if (mActivity == null || mContext == null) {
            AaLog.error(TAG, "getWidthInFreeWindow in, mActivity is null.");
            return;
        }

        mMovableSidebar.postInvalidate();
        mMainLayout.postInvalidate();

        mTaskScale = PcScreenManager.getInstance().getTaskScale();

        mActivityBounds = ActivityManagerEx.getActivityStackBounds(mActivity);

        // The same pixel margin serves as the edge gap in showSiderBar, the hit slop in
        // isEventOutside and the snap tolerance in the touch listener.
        mMovableSidebarEdgeMargin = CommonUtils.dpToPx(mContext, 6.0f);
        mScreenWidth = mActivityBounds.width();
        mScreenHeight = mActivityBounds.height();
        // In free-form mode the stack bounds are scaled by the task scale, e.g. bounds 1000x800 at
        // scale 0.5 give a width of 500 and a height of 400; these widths split the left and right
        // halves while dragging.
        if (mIsFreeFormWindow) {
            mScreenWidth = Math.round(mScreenWidth * mTaskScale);
            mScreenHeight = Math.round(mScreenHeight * mTaskScale);
        }
        // Sizes are taken as the view reports them at this call; the touch listener reads them
        // again on every move.
        mSidebarWidth = mMovableSidebar.getWidth();
        mSidebarHeight = mMovableSidebar.getHeight();
        AaLog.debug(TAG,
                "getWidthInFreeWindow in, taskScale:" + mTaskScale + ",screenWidth:" + mScreenWidth
                        + ",screenHeight:" + mScreenHeight);
    }

    /**
     * Must run after setContentView, because every lookup here targets the inflated sidebar
     * layout; the final steps render the mode cards, start the audio loop, attach the listeners
     * and animations, measure the area, then animate the bar in.
     */
    private void initView() {
        mMainLayout = findViewById(R.id.movable_sidebar_layout);
        mMovableSidebar = findViewById(R.id.movable_sidebar);
        mMovableSidebar.setViewBlurEnable(true);
        mMovableSidebar.setOnTouchListener(new MyOnTouchListener());
        mMirrorModeTxt = findViewById(R.id.mirror_mode_txt);
        mModeLayout = findViewById(R.id.mirror_mode_layout);
        mExtendedModeTxt = findViewById(R.id.extended_mode_txt);
        mExtendedModeLayout = findViewById(R.id.extended_mode_layout);
        mSwitchSoundBtn = findViewById(R.id.switch_audio_img);
        mSwitchSoundBtn.setEnabled(mSwitchSoundEnabled);
        mSwitchSoundTxt = findViewById(R.id.switch_audio_txt2);

        updateModeTips();
        setAudioDevHandlerSendMessageDelayed();
        bindListeners();
        initAnimations();
        updateSizeInFreeForm();
        AaLog.info(TAG, "initSideBar in showSiderBar true.");
        showSiderBar(true);
    }

    /**
     * Tests whether the event lies outside the view's window rectangle grown by the edge margin on
     * all sides; e.g. left 100, width 200 and a 12 px margin accept x from 88 to 312.
     */
    private boolean isEventOutside(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        return event.getX() < left - mMovableSidebarEdgeMargin
                || event.getX() > left + view.getWidth() + mMovableSidebarEdgeMargin
                || event.getY() < top - mMovableSidebarEdgeMargin
                || event.getY() > top + view.getHeight() + mMovableSidebarEdgeMargin;
    }

    private void initAnimations() {
        mIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        mInRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
        mOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
        mOutRight = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
    }

    /**
     * Reads the output state, the remote session name and the device's Bluetooth name from secure
     * settings, and shows the Bluetooth name only when the sound is not in the PC and switching is
     * enabled; otherwise it shows the session name.
     */
    private void updateAudioTips() {
        if (mContext == null) {
            AaLog.error(TAG, "setAudioTips in, mContext is null.");
            return;
        }
        if (mSwitchSoundTxt == null) {
            AaLog.error(TAG, "setAudioTips in, switch_audio_txt2 is null.");
            return;
        }
        mIsSoundInPC = AaNotificationManager.getInstance().isSwitchToPad();
        mRemotedeviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
        mPadname = Settings.Secure.getString(mContext.getContentResolver(),
                "bluetooth_name");
        AaLog.debug(TAG, "isSoundInPC is " + mIsSoundInPC + ", remotedeviceName:" +
                mRemotedeviceName + ",padname:" + mPadname
                + ", mSwitchSoundBtnEnabled:" + mSwitchSoundEnabled);
        if ((!mIsSoundInPC) && mSwitchSoundEnabled) {
            mSwitchSoundTxt.setText(mPadname);
        } else {
            mSwitchSoundTxt.setText(mRemotedeviceName);
        }
    }

    /**
     * Fills the popup rows from the names cached by updateAudioTips and highlights the current
     * output; it needs mPopView, which showSwitchSoundPopup inflates before calling this.
     */
    private void bindPopupContent() {
        if (mContext == null) {
            AaLog.error(TAG, "setListenerPopWindow in, mContext is null then return.");
            return;
        }

        int port;
        AaLog.info(TAG, "setListenerPopWindow");
        HwTextView pcHtv = mPopView.findViewById(R.id.tv_switch_pc);
        HwTextView padHtv = mPopView.findViewById(R.id.tv_switch_pad);
        pcHtv.setText(mRemotedeviceName);
        padHtv.setText(mPadname);
        AaLog.info(TAG, "setListenerPopWindow isSoundInPC is " + mIsSoundInPC);
        // port records the state at bind time: 1 when the sound is in the PC and 0 otherwise, and
        // that value is what the one active row click sends.
        if (mIsSoundInPC) {
            port = 1;
            pcHtv.setTextColor(mContext.getColor(R.color.magic_accent));
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_matebook_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            pcHtv.setCompoundDrawables(drawable, null, null, null);

            padHtv.setTextColor(mContext.getColor(R.color.magic_text_primary));
            Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.ic_pad_pop);
            drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            padHtv.setCompoundDrawables(drawable2, null, null, null);
        } else {
            port = 0;
            pcHtv.setTextColor(mContext.getColor(R.color.magic_text_primary));
            Drawable drawable3 = mContext.getResources().getDrawable(R.drawable.ic_matebook_pop);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            pcHtv.setCompoundDrawables(drawable3, null, null, null);

            padHtv.setTextColor(mContext.getColor(R.color.magic_accent));
            Drawable drawable4 = mContext.getResources().getDrawable(R.drawable.ic_pad_pressed);
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            padHtv.setCompoundDrawables(drawable4, null, null, null);
        }

        // Each click listener sends the request only when its row is not the current output: with
        // the sound in the PC, tapping the pad row sends 1 and updates the label to the pad name,
        // while tapping the PC row only closes the popup.
        final int currentMode = port;
        pcHtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsSoundInPC) {
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(currentMode);
                    BigDataReportUtil.reportVoiceSwitch(currentMode);
                    mSwitchSoundTxt.setText(mRemotedeviceName);
                }
                mSwitchSoundPopup.dismiss();
            }
        });
        padHtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSoundInPC) {
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(currentMode);
                    BigDataReportUtil.reportVoiceSwitch(currentMode);
                    mSwitchSoundTxt.setText(mPadname);
                }
                mSwitchSoundPopup.dismiss();
            }
        });
    }

    /**
     * Resets both mode cards to the unselected look first, so only the current mode's card stays
     * highlighted; for any other mode both stay unselected.
     */
    private void updateModeTips() {
        if (mContext == null) {
            AaLog.error(TAG, "setModeTips in, mContext is null.");
            return;
        }

        mCurrentMode = SdkEnvironment.getInstance().getCurrentMode();
        mModeLayout.setBackground(
                mContext.getResources().getDrawable(R.drawable.pc_sidebar_card_unsel_bg));
        mMirrorModeTxt.setTextColor(
                mContext.getResources().getColor(R.color.magic_color_text_primary));
        mExtendedModeLayout.setBackground(
                mContext.getResources().getDrawable(R.drawable.pc_sidebar_card_unsel_bg));
        mExtendedModeTxt.setTextColor(
                mContext.getResources().getColor(R.color.magic_color_text_primary));
        //当前模式进行展示
        if (mCurrentMode == AssistMode.PC_PAD_MIRROR) {
            mModeLayout.setBackground(
                    mContext.getResources().getDrawable(R.drawable.pc_sidebar_card_sel_bg));
            mMirrorModeTxt.setTextColor(
                    mContext.getResources().getColor(R.color.magic_functional_blue));
        } else if (mCurrentMode == AssistMode.PC_PAD_EXTEND) {
            mExtendedModeLayout.setBackground(
                    mContext.getResources().getDrawable(R.drawable.pc_sidebar_card_sel_bg));
            mExtendedModeTxt.setTextColor(
                    mContext.getResources().getColor(R.color.magic_functional_blue));
        } else {
            AaLog.info(TAG, "currentMode not in PC_PAD_MIRROR or PC_PAD_EXTEND.");
        }

    }

    /**
     * One shared click listener serves every tappable view and branches on the view id; the
     * full-screen main layout is registered too, so a click beside the bar closes it.
     */
    private void bindListeners() {
        MyOnHoverListener myOnHoverListener = new MyOnHoverListener();
        mMainLayout.setOnHoverListener(myOnHoverListener);

        MyOnBtnClickListener myOnBtnClickListener = new MyOnBtnClickListener();
        findViewById(R.id.close_sider).setOnClickListener(myOnBtnClickListener);
        mMainLayout.setOnClickListener(myOnBtnClickListener);
        //mirror
        findViewById(R.id.mirror_mode_img).setOnClickListener(myOnBtnClickListener);
        mMirrorModeTxt.setOnClickListener(myOnBtnClickListener);
        //extand
        findViewById(R.id.extended_mode_img).setOnClickListener(myOnBtnClickListener);
        mExtendedModeTxt.setOnClickListener(myOnBtnClickListener);
        //audio
        findViewById(R.id.switch_audio_txt).setOnClickListener(myOnBtnClickListener);
        mSwitchSoundTxt.setOnClickListener(myOnBtnClickListener);
        mSwitchSoundBtn.setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.switch_audio_layout).setOnClickListener(myOnBtnClickListener);
        //disconnect
        findViewById(R.id.disconnect_img).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.disconnect_txt).setOnClickListener(myOnBtnClickListener);
        findViewById(R.id.disconnect_layout).setOnClickListener(myOnBtnClickListener);
    }

    private void showDisconnectDialog() {
        // 33947691: dialog theme resource id
        AlertDialog.Builder builder =
                new AlertDialog.Builder(mContext, 33947691);
        // The message is formatted with the cached remote session name, so it depends on
        // updateAudioTips having run.
        builder.setMessage(mContext.getString(R.string.tv_state_disconnected, mRemotedeviceName));
        AlertDialog alertDialog = builder.create();
        CommonUtils.setDialogHwFlags(alertDialog);
        // Confirming closes the prompt, posts the disconnect event on the EventBus and ends the
        // disconnect report with the sidebar cause; cancel only closes the prompt.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                mContext.getResources().getString(R.string.confirm_disconnect_with_pc),
                (dialog, which) -> {
                    dialog.dismiss();
                    EventBus.getInstance()
                            .post(100001, 7);
                    BigDataReportUtil.endPcPadDisconnectReport(
                            PcPadDisconnectReportEntry.DisconnectCauseEnum.AA_EXIT_SIDEBAR_DISCONNECT);
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getResources().getString(R.string.cancel_disconnect_with_pc),
                (dialog, which) -> {
                    dialog.dismiss();
                });
        // Overlay window type so the prompt appears as its own window centered on the screen,
        // independent of the sidebar dialog.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        // Recolored after show() because AlertDialog creates its buttons only when the dialog is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                mContext.getResources().getColor(R.color.magic_functional_red, null));
    }

    /**
     * Creates the popup and its view once and reuses them, but rebinds the content on every show
     * so the names and highlight match the latest audio state; a second request while it is
     * visible is ignored.
     */
    private void showSwitchSoundPopup() {
        if (mContext == null) {
            AaLog.error(TAG, "showSoundPop in, mContext is null.");
            return;
        }
        if (mSwitchSoundPopup == null || !mSwitchSoundPopup.isShowing()) {
            AaLog.info(TAG, "showSwitchSoundPopWindow in");
            if (mSwitchSoundPopup == null) {
                mPopView = LayoutInflater.from(mContext)
                        .inflate(R.layout.switch_sound_popupwindow_pop, null);
                mSwitchSoundPopup = new HwPopupWindow(mPopView);
            }

            mSwitchSoundPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mSwitchSoundPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            bindPopupContent();
            mSwitchSoundPopup.setFocusable(true);
            mSwitchSoundPopup.setOutsideTouchable(true);
            // Dropped down from the audio row with a 30 px offset on each axis, aligned to its
            // start edge.
            mSwitchSoundPopup.showAsDropDown(findViewById(R.id.switch_audio_layout), 30, 30,
                    Gravity.START);
        } else {
            AaLog.error(TAG, "showSoundPop already show return.");
        }
    }

    /**
     * Showing makes the view visible and slides it in from the left for site 1 and from the right
     * otherwise. Hiding skips if an exit animation is running or the view is already hidden, and
     * it dismisses the dialog when the exit ends or at once when there is no exit animation for
     * the site.
     */
    private void animateView(View view, boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        if (isShow) {
            view.setVisibility(visibility);
            if (mShowSite == 1) {
                view.startAnimation(mIn);
            } else {
                view.startAnimation(mInRight);
            }
        } else {
            // mIsExit is set by ExitAnimationListener at animation start, so repeated hide
            // requests during the slide-out do not restart it.
            if (mIsExit) {
                AaLog.info(TAG, "already in exit animation,return.");
                return;
            }

            ExitAnimationListener exitAnimationListener = new ExitAnimationListener(view);
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (mShowSite == 1) {
                view.startAnimation(mOut);
                mOut.setAnimationListener(exitAnimationListener);
            } else if (mShowSite == 2) {
                view.startAnimation(mOutRight);
                mOutRight.setAnimationListener(exitAnimationListener);
            } else {
                view.setVisibility(visibility);
                AaLog.info(TAG, "startAnimation in dismiss.");
                dismiss();
            }
        }
    }

    /**
     * Requires the float window to be shown, otherwise it only shows a toast; a different mode is
     * requested only once the shared click throttle has elapsed, and then the dialog closes
     * without an exit animation.
     */
    private void switchAssistMode(AssistMode mode) {
        AaLog.info(TAG, "switchMode in.");
        if (!Environment.isFloatWindowShown()) {
            AaLog.error(TAG, "the device not support switch mode.");
            Toast.makeText(mContext, mContext.getString(R.string.sidebar_not_support_switch_mode),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (mCurrentMode != mode) {
            if (CommonUtils.isThrottleElapsed()) {
                // Saved before the dialog closes so a repeated tap on the same mode hits the
                // already-in-mode branch.
                mCurrentMode = mode;
                AaLog.info(TAG, "sendControlKeyReport SITCH_MODE_COMMAND_KEY");
                EventBus.getInstance()
                        .post(100001, 100);
                BigDataReportUtil.reportControlKey(100);
                AaLog.info(TAG, "switchMode in dismiss.");
                dismiss();
            } else {
                AaLog.error(TAG, "not isClickable in, return.");
            }
        } else {
            AaLog.error(TAG, "alreadly in the mode, return.");
        }
    }

    public int getShowSite() {
        return mShowSite;
    }

    /**
     * 设置pc侧边栏参数
     *
     * @param isFreeFormWindow 是否是自由窗口模式
     * @param showSite 展示位置
     * @param isOnHover hover状态
     * @param switchSoundEnabled 支持音频调节
     */
    public void onPcInfoChange(boolean isFreeFormWindow, int showSite, boolean isOnHover,
            boolean switchSoundEnabled) {
        AaLog.info(TAG, "onPcInfoChange in,isFreeformWindow:" + mIsFreeFormWindow + ",showSite:"
                + showSite + ",isOnHover:" + isOnHover);
        mIsFreeFormWindow = isFreeFormWindow;
        mShowSite = showSite;
        mHovering = isOnHover;
        mSwitchSoundEnabled = switchSoundEnabled;
    }

    /**
     * 设置音频调节是否可用
     *
     * @param isEnable 是否可用
     */
    public void setSwitchSoundEnabled(boolean isEnable) {
        // Before show() has built the views this returns without recording isEnable, so the flag
        // from onPcInfoChange stays in force.
        if (mSwitchSoundBtn == null) {
            AaLog.error(TAG, "setSwitchSoundBtnEnabled in,switch_audio_img is null.");
            return;
        }
        mSwitchSoundEnabled = isEnable;
        mSwitchSoundBtn.setEnabled(isEnable);
    }

    /**
     * 显示或隐藏沉浸侧边栏弹窗
     *
     * @param isShow 是否显示
     */
    public void showSiderBar(boolean isShow) {
        if (mContext == null) {
            AaLog.error(TAG, "showSiderBar in,mContext is null.");
            return;
        }
        if (mMovableSidebar == null) {
            AaLog.error(TAG, "showSiderBar in,movable_sidebar is null.");
            return;
        }
        AaLog.info(TAG, "showSiderBar in,isShow:" + isShow + ",mShowSite:" + mShowSite);
        // When showing, the bar is pinned vertically centered to the start edge for site 1 and to
        // the end edge otherwise, spaced by the edge margin; this replaces any absolute position
        // left by a drag.
        if (isShow) {
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mMovableSidebar.getLayoutParams();
            if (mShowSite == 1) {
                layoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                layoutParams.leftMargin = mMovableSidebarEdgeMargin;
            } else {
                layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                layoutParams.rightMargin = mMovableSidebarEdgeMargin;
            }
            mMovableSidebar.setLayoutParams(layoutParams);
            mMovableSidebar.postInvalidate();
        }
        animateView(mMainLayout, isShow);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mAudioDevHandler != null) {
            mAudioDevHandler.removeCallbacksAndMessages(null);
        }
        if (mSwitchSoundPopup != null && mSwitchSoundPopup.isShowing()) {
            mSwitchSoundPopup.dismiss();
        }
    }

    @Override
    public void show() {
        // The dialog is shown first and the layout is inflated afterwards, so each show() rebuilds
        // all views, listeners and animations from scratch and slides the bar in again.
        super.show();
        if (mContext == null) {
            AaLog.error(TAG, "show in, mContext is null.");
            return;
        }
        setContentView(R.layout.movable_sidebar_layout);
        initView();
    }

    /**
     * Hides the bar once when the pointer hovers over the main layout but outside the bar and its
     * margin while mHovering is set; it returns false so the hover is not consumed.
     */
    private class MyOnHoverListener implements View.OnHoverListener {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            if (isEventOutside(mMovableSidebar, event) && (mHovering)) {
                if (!isEventOutside(mMainLayout, event)) {
                    AaLog.info(TAG, "onHover in other viewArea showSiderBar false.");
                    showSiderBar(false);
                    mHovering = false;
                }
            }
            return false;
        }
    }

    /**
     * Clears mHovering first, so after any click the hover handler no longer hides the bar.
     */
    private class MyOnBtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mHovering = false;
            switch (v.getId()) {
                case R.id.close_sider:
                case R.id.movable_sidebar_layout:
                    AaLog.info(TAG, "onClick in close_sider showSiderBar false.");
                    showSiderBar(false);
                    break;
                case R.id.mirror_mode_img:
                case R.id.mirror_mode_txt:
                    switchAssistMode(AssistMode.PC_PAD_MIRROR);
                    break;
                case R.id.extended_mode_img:
                case R.id.extended_mode_txt:
                    switchAssistMode(AssistMode.PC_PAD_EXTEND);
                    break;
                case R.id.switch_audio:
                case R.id.switch_audio_img:
                case R.id.switch_audio_txt:
                case R.id.switch_audio_txt2:
                case R.id.switch_audio_layout:
                    if (mSwitchSoundEnabled) {
                        showSwitchSoundPopup();
                    } else {
                        AaLog.error(TAG, "Not currently supported switch audio.");
                    }
                    break;
                case R.id.disconnect_img:
                case R.id.disconnect_txt:
                case R.id.disconnect_layout:
                    // Also reports the disconnect control key as soon as the confirmation prompt
                    // opens, before the user chooses.
                    showDisconnectDialog();
                    BigDataReportUtil.reportControlKey(7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tracks the slide-out: mIsExit stays true between start and end so animateView ignores
     * further hide requests, and at the end the view is hidden and the dialog dismissed.
     */
    private class ExitAnimationListener implements Animation.AnimationListener {
        private View mView;

        public ExitAnimationListener(View view) {
            mView = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mIsExit = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mIsExit = false;
            mView.setVisibility(View.GONE);
            AaLog.info(TAG, "onAnimationEnd in dismiss.");
            dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //do nothing for repeat
        }
    }

    /**
     * Drags the bar by absolute margins and decides on release whether it was dropped at an edge;
     * mPreX and mPreY hold the press position for the total travel, mPreFlatX and mPreFlatY the
     * last move position for step deltas, and mNewLeft carries the last left position from move to
     * release.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        private int mPreX;
        private int mPreY;
        private int mPreFlatX;
        private int mPreFlatY;
        private int mNewLeft;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPreX = (int) event.getRawX();
                    mPreY = (int) event.getRawY();
                    mPreFlatX = (int) event.getRawX();
                    mPreFlatY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move shifts the bar by the raw step since the previous event, then
                    // clamps it: top no higher than the PC free-form bar height, bottom inside the
                    // main layout, left no less than the margin, right inside the main layout
                    // minus the margin.
                    mSidebarWidth = v.getWidth();
                    mSidebarHeight = v.getHeight();
                    int moveXDist = (int) event.getRawX() - mPreFlatX;
                    int moveYDist = (int) event.getRawY() - mPreFlatY;

                    mNewLeft = v.getLeft() + moveXDist;
                    int newTop = v.getTop() + moveYDist;

                    if (mIsFreeFormWindow) {
                        mScreenHeight =
                                mMainLayout.getBottom() - CommonUtils.getFreeFormBottomBarHeight(
                                        mContext);
                    }
                    if (newTop < CommonUtils.getPcFreeFormBarHeight()) {
                        newTop = CommonUtils.getPcFreeFormBarHeight();
                    }

                    int mainBottom = getBottomInWindow(mMainLayout);
                    int viewBottom = getBottomInWindow(v);

                    if (viewBottom >= mainBottom) {
                        // Pulls the bar back up by the overlap, e.g. main bottom 800 and view
                        // bottom 830 move newTop up by 30.
                        newTop += (mainBottom - viewBottom);
                    }

                    if (mNewLeft < mMovableSidebarEdgeMargin) {
                        mNewLeft = mMovableSidebarEdgeMargin;
                    }

                    int mainRight = getRightInWindow(mMainLayout) - mMovableSidebarEdgeMargin;
                    int viewRight = getRightInWindow(v);

                    if (viewRight >= mainRight) {
                        // Pulls the bar back left by the overlap, e.g. main right 1000 minus a 12
                        // px margin gives 988, so a view right of 1000 moves mNewLeft left by 12.
                        mNewLeft += (mainRight - viewRight);
                    }

                    // New params with no gravity replace the centered ones from showSiderBar, so
                    // the margins now position the bar from the top-left.
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(mSidebarWidth, mSidebarHeight);
                    layoutParams.leftMargin = mNewLeft;
                    layoutParams.topMargin = newTop;
                    v.setLayoutParams(layoutParams);
                    v.postInvalidate();

                    mPreFlatX = (int) event.getRawX();
                    mPreFlatY = (int) event.getRawY();

                    // The side is taken from the bar center against half the area width, e.g.
                    // width 1000, left 300 and bar width 200 give a center of 400, under 500, so
                    // site 1 (left).
                    int center = mNewLeft + mSidebarWidth / 2;

                    if (mScreenWidth / 2 > center) {
                        // 悬浮在左边
                        mShowSite = 1;
                    } else {
                        // 悬浮在右边
                        mShowSite = 2;
                    }
                    mHovering = false;
                    break;
                case MotionEvent.ACTION_UP:
                    int moveWidth = (int) event.getRawX() - mPreX;
                    int moveHeight = (int) event.getRawY() - mPreY;

                    // right is the largest left at which the bar still fits; with a main right of
                    // 1000 and a bar width of 200 it is 800, so mNewLeft 790 is within a 12 px
                    // margin and counts as a right-edge drop.
                    int right = getRightInWindow(mMainLayout) - mSidebarWidth;
                    boolean isRight = (right - mNewLeft) <= mMovableSidebarEdgeMargin;

                    boolean isLeft = mNewLeft <= mMovableSidebarEdgeMargin;
                    // only hide when the sidebar was dropped at the left or right edge
                    if (!isLeft && !isRight) {
                        return true;
                    }
                    // A drop at an edge hides the bar only if the whole gesture moved over 6 px on
                    // some axis; the side is then reset from the final left so the slide-out
                    // leaves through the edge it was dropped at.
                    if (Math.abs(moveWidth) > MOVE_THRESHOLD
                            || Math.abs(moveHeight) > MOVE_THRESHOLD) {
                        if (mNewLeft <= mMovableSidebarEdgeMargin) {
                            mShowSite = 1;
                        } else {
                            mShowSite = 2;
                        }
                        AaLog.info(TAG, "ACTION_UP in showSiderBar false.");
                        showSiderBar(false);
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed so the bar keeps receiving the move and release events of
            // the drag.
            return true;
        }
    }
}
