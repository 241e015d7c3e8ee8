/*
 * Routes taps and long presses on the sidebar buttons. A tap either posts an integer event on
 * EventBus with a matching report, or opens something more: the audio switch popup, a hint bubble,
 * the disconnect dialog, or the help layouts, which it shows or hides. A long press shows a guide
 * bubble with text for that button. Every click and long click first overwrites the context field
 * from the clicked view, and the private helpers read that field, so they rely on one of those
 * handlers running before them. The bubbles and the audio popup are built on first use and then
 * reused.
 */
package com.hihonor.associateassistant.pcactivity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.hihonor.android.widget.HwPopupWindow;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.event.notification.AaNotificationManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.PcPadDisconnectReportEntry;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class SideBarPopupWindow extends HwPopupWindow implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "SideBarPopupWindow";
    /**
     * Taken from the most recently clicked view; null until the first click or long click.
     */
    private Context context;
    private BubblePopupWindow guideBubble;
    private BubblePopupWindow hintBubble;
    /**
     * Written only by showHintBubble, so onLongClick sees the mode from the last display-button
     * tap, or null before any such tap.
     */
    private AssistMode assistMode;
    /**
     * Layouts shown or hidden together by showHelpInfo; when null or empty, only the help flag
     * changes.
     */
    private List<LinearLayout> helpLayouts;
    /**
     * Last requested help visibility; each tap on the help button requests the opposite.
     */
    private boolean helpVisible;
    /**
     * Created together with switchSoundView on the first showSwitchSoundPopWindow call and reused
     * afterwards; setupSwitchOptions reads the view, so it must run after that creation.
     */
    private HwPopupWindow switchSoundPopWindow;
    private View switchSoundView;

    /**
     * Labels the options with the session name and this device's Bluetooth name, marks the current
     * output with the accent color and the pressed icon, and wires each option so that a tap
     * requests a switch only when the tapped option is not the current output.
     */
    private void setupSwitchOptions(Context context) {
        AaLog.error(TAG, "setListenerPopWindow");

        HwTextView switchPC = switchSoundView.findViewById(R.id.tv_switch_pc);
        HwTextView switchPad = switchSoundView.findViewById(R.id.tv_switch_pad);
        switchPC.setText(OnehopSdkAdapter.getInstance().getWinSessionName());
        switchPad.setText(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name"));

        // Read once per setup; both listeners capture this snapshot, and because setup runs again
        // on every show, each popup reflects the output at the time it was opened.
        final boolean isSwitchToPad = AaNotificationManager.getInstance().isSwitchToPad();
        AaLog.error(TAG, "isSwitchToPad is " + isSwitchToPad);
        // Set to 1 when the output is on the pad and 0 otherwise. This value is passed to both
        // requestAudioSwitch and the report.
        final int selected = isSwitchToPad ? 1 : 0;
        if (isSwitchToPad) {
            switchPC.setTextColor(context.getColor(R.color.magic_accent));
            Drawable drawableTv = context.getResources().getDrawable(R.drawable.ic_matebook_pressed);
            // setCompoundDrawables draws nothing without bounds, so each icon is sized to its
            // minimum width and height first.
            drawableTv.setBounds(0, 0, drawableTv.getMinimumWidth(), drawableTv.getMinimumHeight());
            switchPC.setCompoundDrawables(drawableTv, null, null, null);

            switchPad.setTextColor(context.getColor(R.color.magic_text_primary));
            drawableTv = context.getResources().getDrawable(R.drawable.ic_pad_pop);
            drawableTv.setBounds(0, 0, drawableTv.getMinimumWidth(), drawableTv.getMinimumHeight());
            switchPad.setCompoundDrawables(drawableTv, null, null, null);
        } else {
            switchPC.setTextColor(context.getColor(R.color.magic_text_primary));
            Drawable drawableTv = context.getResources().getDrawable(R.drawable.ic_matebook_pop);
            drawableTv.setBounds(0, 0, drawableTv.getMinimumWidth(), drawableTv.getMinimumHeight());
            switchPC.setCompoundDrawables(drawableTv, null, null, null);

            switchPad.setTextColor(context.getColor(R.color.magic_accent));
            drawableTv = context.getResources().getDrawable(R.drawable.ic_pad_pressed);
            drawableTv.setBounds(0, 0, drawableTv.getMinimumWidth(), drawableTv.getMinimumHeight());
            switchPad.setCompoundDrawables(drawableTv, null, null, null);
        }

        switchPC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when isSwitchToPad is false, and in that case selected is 0, so both
                // the request and the report receive 0; in every case the popup is dismissed.
                if (!isSwitchToPad) {
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(selected);
                    BigDataReportUtil.reportVoiceSwitch(selected);
                }
                switchSoundPopWindow.dismiss();
            }
        });
        switchPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when isSwitchToPad is true, so selected is 1 here for both the request
                // and the report.
                if (isSwitchToPad) {
                    OnehopSdkAdapter.getInstance().requestAudioSwitch(selected);
                    BigDataReportUtil.reportVoiceSwitch(selected);
                }
                switchSoundPopWindow.dismiss();
            }
        });
    }

    /**
     * Builds a message dialog naming the connected session. Confirm dismisses it, posts event
     * 100001 with value 7 and ends the disconnect report with the sidebar cause. Cancel only
     * dismisses.
     */
    private void showDisconnectDialog() {
        String deviceName = OnehopSdkAdapter.getInstance().getWinSessionName();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 33947691);
        builder.setMessage(context.getString(R.string.tv_state_disconnected, deviceName));
        AlertDialog disconnectDialog = builder.create();
        // Flags are applied to the created dialog before its buttons and window are configured.
        CommonUtils.setDialogHwFlags(disconnectDialog);
        disconnectDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.confirm_disconnect_with_pc),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    EventBus.getInstance().post(100001, 7);
                    BigDataReportUtil.endPcPadDisconnectReport(PcPadDisconnectReportEntry
                            .DisconnectCauseEnum.AA_EXIT_SIDEBAR_DISCONNECT);
                });
        disconnectDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.cancel_disconnect_with_pc),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        // Window type and gravity are set before show() so the dialog opens as a centered
        // application overlay.
        disconnectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        disconnectDialog.getWindow().setGravity(Gravity.CENTER);
        disconnectDialog.show();
        // getButton gives the button only once show() has built it, so the red confirm color is
        // applied afterwards.
        disconnectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources()
                .getColor(R.color.magic_functional_red, null));
    }

    private void showHelpInfo(boolean isShow) {
        AaLog.error(TAG, "showHelpInfo in, isShow=" + isShow);
        // The flag is stored even when there are no layouts to change, so the next help tap still
        // asks for the opposite state.
        helpVisible = isShow;
        if (helpLayouts != null && helpLayouts.size() > 0) {
            LinearLayout layout;
            for (int i = 0; i < helpLayouts.size(); i++) {
                layout = helpLayouts.get(i);
                if (isShow) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * One bubble is shared by every guide; each long press shows it again on the given anchor with
     * new text.
     */
    private void showGuideBubble(View view, int id) {
        if (guideBubble == null) {
            guideBubble = new BubblePopupWindow(context);
        }
        guideBubble.showTips(view, context.getString(id), true);
    }

    private void showHintBubble(View view) {
        // Stores the mode in the field that onLongClick checks later.
        assistMode = SdkEnvironment.getInstance().getCurrentMode();
        // Outside PC_PAD_EXTEND, the button toggles the hint bubble: it dismisses the bubble if it
        // is showing and shows it otherwise. In extend mode it instead posts event 100001 with
        // value 8 and reports control key 8.
        if (assistMode != AssistMode.PC_PAD_EXTEND) {
            if (hintBubble == null) {
                hintBubble = new BubblePopupWindow(context);
            }
            if (hintBubble.isShowing()) {
                hintBubble.dismiss();
            } else {
                hintBubble.showTips(view, context.getString(R.string.sidebar_hint_message), true);
            }
        } else {
            EventBus.getInstance().post(100001, 8);
            BigDataReportUtil.reportControlKey(8);
        }
    }

    /**
     * 显示切换控制弹窗
     *
     * @param view 控制按钮
     * @param context context
     */
    public void showSwitchSoundPopWindow(final View view, Context context) {
        AaLog.error(TAG, "showSwitchSoundPopWindow in");
        if (switchSoundPopWindow == null) {
            switchSoundView = LayoutInflater.from(context).inflate(R.layout.switch_sound_popupwindow_pop, null);
            switchSoundPopWindow = new HwPopupWindow(switchSoundView);
        }
        // Size, options and touch flags are applied again on every show, not only when the popup
        // is created.
        switchSoundPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        switchSoundPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setupSwitchOptions(context);
        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        switchSoundPopWindow.setFocusable(true);
        switchSoundPopWindow.setOutsideTouchable(true);
        switchSoundPopWindow.showAsDropDown(view);
    }

    @Override
    public void onClick(View view) {
        // Refreshed before dispatch so the helpers below use the context of the view that was just
        // tapped.
        context = view.getContext();
        switch (view.getId()) {
            case R.id.button_undo:
                EventBus.getInstance()
                        .post(100001, 5);
                BigDataReportUtil.reportControlKey(5);
                break;
            case R.id.button_home:
                EventBus.getInstance()
                        .post(100001, 2);
                BigDataReportUtil.reportControlKey(2);
                break;
            case R.id.button_save:
                EventBus.getInstance()
                        .post(100001, 3);
                BigDataReportUtil.reportControlKey(3);
                break;
            case R.id.button_switch_mode:
                // While the throttle check returns false, the tap is dropped with no event and no
                // report.
                if (CommonUtils.isThrottleElapsed()) {
                    AaLog.error(TAG, "sendControlKeyReport SITCH_MODE_COMMAND_KEY");
                    EventBus.getInstance()
                            .post(100001, 100);
                    BigDataReportUtil.reportControlKey(100);
                }
                break;
            case R.id.button_switch_audio:
                showSwitchSoundPopWindow(view, context);
                break;
            case R.id.button_switch_display:
                showHintBubble(view);
                break;
            case R.id.button_disconnect:
                showDisconnectDialog();
                // This report fires when the dialog opens, whether or not the user then confirms.
                BigDataReportUtil.reportControlKey(7);
                break;
            case R.id.button_help:
                // Toggles using the stored flag, so the first tap shows help, because helpVisible
                // starts false.
                showHelpInfo(!helpVisible);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        context = view.getContext();
        switch (view.getId()) {
            case R.id.button_undo:
                showGuideBubble(view, R.string.sidebar_guide_undo_text);
                break;
            case R.id.button_home:
                showGuideBubble(view, R.string.sidebar_guide_home_text);
                break;
            case R.id.button_save:
                showGuideBubble(view, R.string.sidebar_guide_save_text);
                break;
            case R.id.button_switch_mode:
                // Uses the stored field, not a fresh read; while it is null, before any
                // display-button tap, the extend text is shown.
                if (assistMode == AssistMode.PC_PAD_EXTEND) {
                    showGuideBubble(view, R.string.sidebar_guide_switch_mirror_text);
                } else {
                    showGuideBubble(view, R.string.sidebar_guide_switch_extend_text);
                }
                break;
            case R.id.button_switch_audio:
                showGuideBubble(view, R.string.sidebar_guide_switch_audio_text);
                break;
            case R.id.button_switch_display:
                showGuideBubble(view, R.string.sidebar_guide_window_switch_text);
                break;
            case R.id.button_disconnect:
                showGuideBubble(view, R.string.sidebar_guide_disconnect_text);
                break;
            case R.id.button_help:
                showGuideBubble(view, R.string.sidebar_guide_help_text);
                break;
            default:
                break;
        }
        // Returning true consumes the long click.
        return true;
    }
}
