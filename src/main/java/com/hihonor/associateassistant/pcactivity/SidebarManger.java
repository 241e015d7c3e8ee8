/*
 * Singleton controller for a row of sidebar buttons. onClick maps each button id either to an
 * event-bus post with a numeric code plus the same code sent to
 * BigDataReportUtil.reportControlKey, or to a popup: an audio-output chooser, a display hint
 * bubble, or a disconnect confirmation dialog. showButtonGuide shows a per-button guide bubble,
 * which onTouchDismissGuide hides when the finger lifts. Popups are created lazily and kept in
 * fields so later taps reuse them, and the mode field, set through setMode, decides where
 * showWindowByMode places the audio chooser relative to the tapped button.
 */
package com.hihonor.associateassistant.pcactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.pcactivity.view.BubblePopupWindow;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.uikit.hwimagebutton.widget.HwImageButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * SidebarManger
 *
 */
public class SidebarManger {
    private static final Object LOCK = new Object();
    private static volatile SidebarManger sInstance;

    /**
     * Created on the first display-button tap outside PC_PAD_EXTEND and reused after that.
     */
    private BubblePopupWindow displayHintBubble;
    private HwPopupWindow switchSoundWindow;
    private BubblePopupWindow guideBubble;
    /**
     * Inflated together with switchSoundWindow and reused; updateSwitchItems reads its children,
     * so it must run only after showSwitchSoundWindow has created it.
     */
    private View switchSoundView;
    /**
     * Context from the first getInstance call; later calls keep it and ignore their own argument,
     * and it is used for every string, dialog and popup here.
     */
    private Context context;
    /**
     * Placement mode read by showWindowByMode: 1 opens to the right of the anchor, 2 to its left,
     * 3 below it, 4 above it; any other value shows nothing.
     */
    private int mode = 1;

    private SidebarManger(Context context) {
        this.context = context;
    }

    /**
     * Double-checked creation inside a synchronized method; the context argument matters only on
     * the first call that creates the instance.
     */
    public static synchronized SidebarManger getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new SidebarManger(context);
                }
            }
        }
        return sInstance;
    }

    /**
     *  update switch items .
     * @param context  context
     */
    private void updateSwitchItems(Context context) {

        HwTextView pcTextView = (HwTextView) switchSoundView.findViewById(R.id.tv_switch_pc);
        HwTextView padTextView = (HwTextView) switchSoundView.findViewById(R.id.tv_switch_pad);
        // The PC row shows the session name from the adapter, and the pad row shows this device's
        // Bluetooth name from secure settings.
        pcTextView.setText(OnehopSdkAdapter.getInstance().getWinSessionName());
        padTextView.setText(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name"));
        boolean isSwitchToPad = AaNotificationManager.getInstance().isSwitchToPad();
        // The value passed to requestAudioSwitch is 1 when sound currently goes to the pad and 0
        // otherwise.
        int selected = 0;
        // When isSwitchToPad is true, the PC row gets the accent color and pressed icon and the
        // pad row the plain ones; otherwise the styling is swapped.
        if(isSwitchToPad){
            pcTextView.setTextColor(context.getColor(R.color.magic_accent));
            Drawable tvDrawable = context.getResources().getDrawable(R.drawable.ic_matebook_pressed);
            // setCompoundDrawables draws nothing unless bounds are set, so each drawable is sized
            // to its minimum width and height first.
            tvDrawable.setBounds(0, 0, tvDrawable.getMinimumWidth(), tvDrawable.getMinimumHeight()); //设置边界
            pcTextView.setCompoundDrawables(tvDrawable, null, null, null);

            padTextView.setTextColor(context.getColor(R.color.magic_text_primary_inverse));
            Drawable phoneDrawable = context.getResources().getDrawable(R.drawable.ic_pad);
            phoneDrawable.setBounds(0, 0, tvDrawable.getMinimumWidth(), tvDrawable.getMinimumHeight()); //设置边界
            padTextView.setCompoundDrawables(phoneDrawable, null, null, null);
            selected = 1;
        }else{
            pcTextView.setTextColor(context.getColor(R.color.magic_text_primary_inverse));
            Drawable tvDrawable = context.getResources().getDrawable(R.drawable.ic_matebook);
            tvDrawable.setBounds(0, 0, tvDrawable.getMinimumWidth(), tvDrawable.getMinimumHeight()); //设置边界
            pcTextView.setCompoundDrawables(tvDrawable, null, null, null);
            padTextView.setTextColor(context.getColor(R.color.magic_accent));
            Drawable phoneDrawable = context.getResources().getDrawable(R.drawable.ic_pad_pressed);
            phoneDrawable.setBounds(0, 0, phoneDrawable.getMinimumWidth(), phoneDrawable.getMinimumHeight()); //设置边界
            padTextView.setCompoundDrawables(phoneDrawable, null, null, null);
        }
        // Anonymous listeners can only capture effectively final locals, and selected may be
        // reassigned above, so its value is copied here.
        int selected2 = selected;
        pcTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PC row sends a request, with value 0, only when isSwitchToPad is false, and
                // the pad row, with value 1, only when it is true; a tap on either row closes the
                // popup.
                if(!isSwitchToPad) {
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(selected2);
                    BigDataReportUtil.reportVoiceSwitch(selected2);
                }
                switchSoundWindow.dismiss();
            }
        });
        padTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSwitchToPad) {
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(selected2);
                    BigDataReportUtil.reportVoiceSwitch(selected2);
                }
                switchSoundWindow.dismiss();
            }
        });
    }

    /**
     * Show PopupWindow according to current mode.
     * @param window Window
     * @param v View
     */
    private void showWindowByMode(HwPopupWindow window, View v) {
        // The anchor's screen position is the origin for modes 1, 2 and 4, passed to
        // showAtLocation with gravity 0 (Gravity.NO_GRAVITY).
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup is not laid out yet, so its content is measured unconstrained to get a height;
        // only mode 4 uses it, e.g. an anchor at y=500 and a content height of 120 put the popup's
        // top at 380.
        window.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = window.getContentView().getMeasuredHeight();
        switch (mode) {
            case 1: {
                window.showAtLocation(v, 0, location[0] + v.getWidth(), location[1]);
                break;
            }
            case 3: {
                window.showAsDropDown(v);
                break;
            }
            case 2: {
                // Relies on a width set explicitly beforehand, as showSwitchSoundWindow does, so
                // that the popup ends at the anchor's left edge.
                window.showAtLocation(v, 0, location[0] - window.getWidth(), location[1]);
                break;
            }
            case 4: {
                window.showAtLocation(v, 0, location[0], location[1] - height);
                break;
            }
            default:
        }
    }

    /**
     * One bubble instance is shared by all buttons, so showing a new guide reuses it.
     */
    private void showGuideBubble(View view, int msgId) {
        if (guideBubble == null) {
            guideBubble = new BubblePopupWindow(context);
        }
        guideBubble.showTips(view, context.getString(msgId), false);
    }

    /**
     * showSwitchSoundWindow .
     * @param view  parent
     * @param context context
     */
    private void showSwitchSoundWindow(View view, Context context) {
        // The layout is inflated once, but the width, height and row state are reset on every
        // call, so the rows reflect the audio target at the moment of the tap.
        if (switchSoundWindow == null) {
            switchSoundView =
                    LayoutInflater.from(context)
                            .inflate(R.layout.switch_sound_popupwindow, null);
            switchSoundWindow = new HwPopupWindow(switchSoundView);
        }
        switchSoundWindow.setWidth(
                context.getResources().getDimensionPixelSize(R.dimen.switch_sound_popwindow_width));
        switchSoundWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        updateSwitchItems(context);
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        switchSoundWindow.setFocusable(true);
        switchSoundWindow.setOutsideTouchable(true);
        showWindowByMode(switchSoundWindow, view);
    }


    private void showDisplayHintBubble(View view) {
        // Outside PC_PAD_EXTEND the button toggles the hint bubble; in that mode it instead posts
        // control code 8 like the other key buttons.
        if (SdkEnvironment.getInstance().getCurrentMode() != AssistMode.PC_PAD_EXTEND) {
            if (displayHintBubble == null) {
                displayHintBubble = new BubblePopupWindow(context);
            }
            if (displayHintBubble.isShowing()) {
                displayHintBubble.dismiss();
            } else {
                displayHintBubble.showTips(view, context.getString(R.string.sidebar_hint_message), false);
            }
        } else {
            EventBus.getInstance().post(100001, 8);
            BigDataReportUtil.reportControlKey(8);
        }

    }

    public void dismissDisplayHintBubble() {
        // Does nothing if the bubble was never created or is already hidden.
        if (displayHintBubble != null && displayHintBubble.isShowing()) {
            displayHintBubble.dismiss();
        }
    }

    /**
     * Dismiss BuddleWindow
     */
    public void dismissBubbleWindow() {
        if (displayHintBubble != null && displayHintBubble.isShowing()) {
            displayHintBubble.dismiss();
        }
    }

    /**
     * dismissGuideBubble.
     */
    public void dismissGuideBubble() {
        // Does nothing if no guide was ever shown or it is already hidden.
        if (guideBubble != null && guideBubble.isShowing()) {
            guideBubble.dismiss();
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * showButtonGuide .
     * @param view view
     */
    public void showButtonGuide(View view) {
        // Buttons whose id is not listed get no guide.
        int btnID = view.getId();
        switch (btnID) {
            case R.id.button_save:
                showGuideBubble(view, R.string.sidebar_guide_save_text);
                break;
            case R.id.button_undo:
                showGuideBubble(view, R.string.sidebar_guide_undo_text);
                break;
            case R.id.button_home:
                showGuideBubble(view, R.string.sidebar_guide_home_text);
                break;
            case R.id.button_switch_audio:
                showGuideBubble(view, R.string.sidebar_guide_switch_audio_text);
                break;
            case R.id.button_switch_display:
                showGuideBubble(view, R.string.sidebar_guide_window_switch_text);
                break;
            case R.id.button_switch_mode:
                // The mode button's guide depends on the current mode: in PC_PAD_EXTEND it shows
                // the mirror text, otherwise the extend text.
                if (SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_EXTEND) {
                    showGuideBubble(view, R.string.sidebar_guide_switch_mirror_text);
                } else {
                    showGuideBubble(view, R.string.sidebar_guide_switch_extend_text);
                }
                break;
            case R.id.button_help:
                showGuideBubble(view, R.string.sidebar_guide_help_text);
                break;
            case R.id.button_disconnect:
                showGuideBubble(view, R.string.sidebar_guide_disconnect_text);
                break;
            default:
        }
    }

    /**
     * onTouchDismissGuide .
     * @param v  view
     * @param event  MotionEvent
     */
    public void onTouchDismissGuide(View v, MotionEvent event) {
        // Only a finger lift on an HwImageButton hides the guide; other actions, views or a null
        // event leave it showing.
        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (v instanceof HwImageButton) {
                dismissGuideBubble();
            }
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * onClick .
     * @param view view
     */
    public void onClick(View view) {
        int btnID = view.getId();
        // Save, undo and home post event 100001 with their code (3, 5, 2) and report that same
        // code.
        switch (btnID) {
            case R.id.button_save:
                EventBus.getInstance().post(100001,
                        3);
                BigDataReportUtil.reportControlKey(3);
                break;
            case R.id.button_undo:
                EventBus.getInstance().post(100001,
                        5);
                BigDataReportUtil.reportControlKey(5);
                break;
            case R.id.button_home:
                EventBus.getInstance().post(100001,
                        2);
                BigDataReportUtil.reportControlKey(2);
                break;
            case R.id.button_switch_audio:
                showSwitchSoundWindow(view, context);
                break;
            case R.id.button_switch_display:
                showDisplayHintBubble(view);
                break;
            case R.id.button_switch_mode:
                // Taps that arrive before the throttle interval has elapsed are dropped, so no
                // event and no report are sent for them.
                if (CommonUtils.isThrottleElapsed()) {
                    AaLog.info("SidebarManger", "sendControlKeyReport " + "SITCH_MODE_COMMAND_KEY");
                    EventBus.getInstance().post(100001,
                            100);
                    BigDataReportUtil.reportControlKey(100);
                }
                break;
            case R.id.button_help:
                // Help posts a single-argument event and sends no control-key report.
                EventBus.getInstance().post(5);
                break;
            case R.id.button_disconnect:
                // Code 7 is reported as soon as the dialog opens; the matching event 7 is posted
                // only if the user confirms in the dialog.
                showDisconnectDialog();
                BigDataReportUtil.reportControlKey(7);
                break;
            default:
                break;
        }
    }

     /**
     * showDisconnectDialog .
     */
    public void showDisconnectDialog() {
        String winSessionName = OnehopSdkAdapter.getInstance().getWinSessionName();
        AlertDialog.Builder builder =  new AlertDialog.Builder(context, 33947691);
        // The message embeds the current session name.
        String dialogMessage = context.getString(R.string.tv_state_disconnected, winSessionName);
        builder.setMessage(dialogMessage);
        AlertDialog dialog = builder.create();
        // Flags are applied right after creation, before the buttons and window type are set.
        CommonUtils.setDialogHwFlags(dialog);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.confirm_disconnect_with_pc),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // Confirming posts the disconnect event and closes the disconnect report with
                    // the sidebar-exit cause; cancelling just closes the dialog.
                    EventBus.getInstance().post(100001, 7);
                    BigDataReportUtil.endPcPadDisconnectReport(PcPadDisconnectReportEntry.DisconnectCauseEnum.AA_EXIT_SIDEBAR_DISCONNECT);
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.cancel_disconnect_with_pc),
                (dialogInterface, i) -> dialogInterface.dismiss());
        // An overlay window type lets the dialog appear from a non-activity context; Android
        // allows it only with the draw-over-other-apps permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        // AlertDialog creates its buttons during show(), so getButton would return null before
        // this point and the red color is applied afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.magic_functional_red, null));
    }

    public void onStateChanged(int status) {
    }
    
    public void onDeviceStateChanged(int status) {
    }
}
