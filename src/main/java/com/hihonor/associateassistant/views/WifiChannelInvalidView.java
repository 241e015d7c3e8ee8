/*
 * Shows the screen explaining why the Wi-Fi channel blocks use. It has a dismiss button, a
 * turn-off-Wi-Fi button, an optional reason summary and a help link to a tips page. createView
 * inflates the layout, then initViews binds the buttons and setupHelpLink builds the clickable
 * help text; both need context, which is set first. Each button or link click, and each non-empty
 * reason summary, sends a report built by buildEntry with its own click result. Navigation is done
 * by posting empty messages on the inherited msgSender.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.devices.WifiManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.TipsUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.WifiChannelInvalidEntry;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class WifiChannelInvalidView extends BaseView {
    private static final String TAG = "views." + WifiChannelInvalidView.class.getSimpleName();
    private HwButton knownButton;
    private HwButton turnOffWifiButton;
    private HwTextView reasonSummaryView;
    private HwTextView helpView;
    private HwTextView reasonDetailsView;
    private Context context;
    private HwScrollView messageScrollView;
    private TipsClickableSpan tipsSpan;

    private void backToConnectView() {
        AaLog.info(TAG, "backToConnectView");
        msgSender.sendEmptyMessage(13);
    }

    /**
     * Fills a report entry with fixed handoff and device-type values plus the current Wi-Fi
     * frequency and P2P group channel. Only clickResult varies between callers: NONE on exit,
     * SUCCESS on turn-off, FAILURE on the help link and CANCEL when a reason summary is shown.
     */
    private WifiChannelInvalidEntry buildEntry(int clickResult) {
        WifiChannelInvalidEntry entry = new WifiChannelInvalidEntry();
        entry.setIsHandoffConnected(WifiChannelInvalidEntry.HandoffConnected.NOT_CONNECTED);
        entry.setClickResult(clickResult);
        entry.setConnectDeviceType(WifiChannelInvalidEntry.ConnectDeviceType.PAD_PHONE.name());
        entry.setWifiFreq(CommonUtils.getWifiFrequency(context));
        entry.setP2pFreq(CommonUtils.getP2pGroupChannel());
        return entry;
    }

    private void initViews() {
        knownButton = (HwButton) view.findViewById(R.id.cannot_use_known);
        turnOffWifiButton = (HwButton) view.findViewById(R.id.turn_off_wifi_connect);
        reasonSummaryView = (HwTextView) view.findViewById(R.id.cannot_use_reason_summary);
        helpView = (HwTextView) view.findViewById(R.id.cannot_use_help);
        messageScrollView = (HwScrollView) view.findViewById(R.id.scroll_view_cannot_use_message);
        reasonDetailsView = (HwTextView) view.findViewById(R.id.cannot_use_reason_details);
        messageScrollView.setSupportOneScreenScroll(false);
        bindClickListeners();
        view.setClickable(true);
        // Passes both tip strings to AaMagicCommonUtil.setSwitchableText for the details view.
        AaMagicCommonUtil.setSwitchableText(reasonDetailsView, context.getString(R.string.connect_tips_for_wifi24g_update),
                context.getString(R.string.connect_tips_for_wifi24g));
    }

    private void onExitClick(View v) {
        AaLog.info(TAG, "click to exit");
        // Clicks that arrive while the view is detached are ignored, so no report or message is
        // sent for them.
        if (view.isAttachedToWindow()) {
            BigDataReportUtil.reportWifiChannelInvalid(buildEntry(WifiChannelInvalidEntry.ClickResult.NONE), false);
            closeView();
        }
    }

    /**
     * Reports first, then takes one of three exits. It calls backToConnectView when dual-band
     * switching is not allowed, closeView when the set-Wi-Fi-mode permission is denied, and
     * backToConnectView again only when disableAutoJoinAndDisconnect returns true. If that call
     * returns false, no message is sent and the screen stays.
     */
    private void onTurnOffWifiClick(View v) {
        AaLog.info(TAG, "click to turn off wifi");
        if (view.isAttachedToWindow()) {
            BigDataReportUtil.reportWifiChannelInvalid(buildEntry(WifiChannelInvalidEntry.ClickResult.SUCCESS), false);
            if (!CommonUtils.isDualBandSwitchAllowed(context)) {
                backToConnectView();
                return;
            }
            int permission = ContextCompat.checkSelfPermission(context,
                    "com.hihonor.permission.ASSOCIATE_ASSISTANT_SET_WIFI_MODE");
            if (permission == PackageManager.PERMISSION_DENIED) {
                AaLog.warn(TAG, "SET_WIFI_PERMISSION not granted");
                closeView();
                return;
            }
            if (WifiManager.getInstance().disableAutoJoinAndDisconnect()) {
                backToConnectView();
            }
        }
    }

    private void closeView() {
        msgSender.sendEmptyMessage(0);
    }

    private void bindClickListeners() {
        knownButton.setOnClickListener(this::onExitClick);
        turnOffWifiButton.setOnClickListener(this::onTurnOffWifiClick);
    }

    /**
     * Formats cannot_use_help around the user_guide_tips string and makes that substring a blue,
     * non-underlined link. lastIndexOf links the last occurrence when the tip text appears more
     * than once; for a tip of length 10 found at 25, the link spans 25..35. If it is not found,
     * helpView keeps its layout text and no link is set.
     */
    private void setupHelpLink() {
        String defaultMessage = context.getResources().getString(R.string.user_guide_tips);
        String totalText = context.getResources().getString(R.string.cannot_use_help, defaultMessage);
        int start = totalText.lastIndexOf(defaultMessage);
        if (start < 0) {
            AaLog.error(TAG, "can not find linkMessage:" + defaultMessage);
            return;
        }
        int end = start + defaultMessage.length();
        SpannableString span = new SpannableString(totalText);
        tipsSpan = new TipsClickableSpan();
        span.setSpan(tipsSpan, start, end,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(context.getColor(R.color.magic_functional_blue)),
                start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod delivers taps to TipsClickableSpan, and the transparent highlight
        // hides the press tint.
        helpView.setMovementMethod(LinkMovementMethod.getInstance());
        helpView.setHighlightColor(Color.TRANSPARENT);
        helpView.setText(span);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup parent) {
        if (layoutInflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init PrivacyView");
        view = layoutInflater.inflate(R.layout.phone_screen_cannot_use_osd, null);
        context = view.getContext();
        // initViews and setupHelpLink both read context, so it must be assigned before either
        // runs.
        initViews();
        setupHelpLink();
    }

    /**
     * 设置原因文案
     *
     * @param summary String
     */
    public void setReasonSummary(String summary) {
        if (TextUtils.isEmpty(summary)) {
            reasonSummaryView.setVisibility(View.GONE);
            return;
        }
        reasonSummaryView.setVisibility(View.VISIBLE);
        reasonSummaryView.setText(summary);
        BigDataReportUtil.reportWifiChannelInvalid(buildEntry(WifiChannelInvalidEntry.ClickResult.CANCEL), false);
    }

    /**
     * The help-link target. It reports FAILURE, then opens the tips page through TipsUtils with a
     * fixed identifier. updateDrawState skips super, so neither the default underline nor the
     * default link colour applies; the blue comes from the ForegroundColorSpan.
     */
    private class TipsClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            BigDataReportUtil.reportWifiChannelInvalid(buildEntry(WifiChannelInvalidEntry.ClickResult.FAILURE), false);
            TipsUtils.jumpToTips(context, "SF-10045857_f004");
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                AaLog.error(WifiChannelInvalidView.TAG, "textPaint is null on updateDrawState");
                return;
            }
            textPaint.setUnderlineText(false);
        }
    }
}
