/*
 * Builds and drives a panel tied to a Wi-Fi connection problem, with one button to dismiss it and
 * one to turn off Wi-Fi. init inflates the layout, binds the buttons, sets the switchable detail
 * text and the help link, then records the window sizes; createContentView hands the inflated root
 * to the inherited contentView, and setReasonSummary fills the summary line and shows the panel.
 * Each click ends in exit, which hides the panel and sends message 0, in backToConnectView, which
 * hides it and sends 13, or in nothing. The help link opens a tips page through TipsUtils.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.devices.WifiManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.TipsUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class WifiChannelInvalidView extends BaseView {
    private static final String TAG = WifiChannelInvalidView.class.getSimpleName();

    /**
     * Null if the inflated layout is not a RelativeLayout; in that case every other view field
     * below also stays null.
     */
    private RelativeLayout rootView;
    private HwButton knownButton;
    private HwButton turnOffWifiButton;
    private HwScrollView scrollView;
    private HwTextView reasonDetailsText;
    // 原因显示区域
    private HwTextView reasonSummaryText;
    private HwTextView helpText;
    private View connectFailView;
    private TipsClickableSpan tipsSpan;

    public WifiChannelInvalidView(Context context) {
        this(context, null);
    }

    public WifiChannelInvalidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiChannelInvalidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    private void backToConnectView() {
        AaLog.info(TAG, "backToConnectView");
        // The panel is hidden before message 13 is sent; exit follows the same order with 0.
        hide();
        sendMessage(13);
    }

    private void initConnectFailLayout() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the root only joins a window through contentView.
        connectFailView = inflater.inflate(R.layout.phone_screen_cannot_use, null);
        if (connectFailView instanceof RelativeLayout) {
            rootView = (RelativeLayout) connectFailView;

            knownButton = rootView.findViewById(R.id.cannot_use_known);
            turnOffWifiButton = rootView.findViewById(R.id.turn_off_wifi_connect);
            reasonSummaryText = rootView.findViewById(R.id.cannot_use_reason_summary);
            helpText = rootView.findViewById(R.id.cannot_use_help);
            scrollView = rootView.findViewById(R.id.scroll_view_cannot_use_message);
            reasonDetailsText = rootView.findViewById(R.id.cannot_use_reason_details);
        } else {
            // On this path no view fields are set and no click listeners are bound.
            AaLog.error(TAG, "initConnectFailLayout fail");
            return;
        }

        scrollView.setSupportOneScreenScroll(false);
        bindClickListeners();
        AaMagicCommonUtil.setSwitchableText(reasonDetailsText,
                context.getString(R.string.connect_tips_for_wifi24g_update),
                context.getString(R.string.connect_tips_for_wifi24g));
    }

    private void onExitClick(View view) {
        AaLog.info(TAG, "click to exit");
        // A click is ignored unless the root is attached, so a click delivered after the panel is
        // removed does nothing.
        if (rootView.isAttachedToWindow()) {
            exit();
        }
    }

    private void onTurnOffWifiClick(View view) {
        AaLog.info(TAG, "click to turn off wifi");
        if (!rootView.isAttachedToWindow()) {
            return;
        }
        // The order of checks matters: if dual-band switching is not allowed, the flow returns to
        // the connect view without touching Wi-Fi; only after that is the permission checked.
        if (!CommonUtils.isDualBandSwitchAllowed(context)) {
            backToConnectView();
            return;
        }
        // With the custom Wi-Fi-mode permission denied, the panel exits with message 0 instead of
        // returning to the connect view.
        if (ContextCompat.checkSelfPermission(context, "com.hihonor.permission.ASSOCIATE_ASSISTANT_SET_WIFI_MODE")
                    == PackageManager.PERMISSION_DENIED) {
            AaLog.warn(TAG, "SET_WIFI_PERMISSION not granted");
            exit();
            return;
        }

        // Only a true result goes back to the connect view; on false the panel stays as it is.
        if (WifiManager.getInstance().disableAutoJoinAndDisconnect()) {
            backToConnectView();
        }
    }

    private void exit() {
        hide();
        sendMessage(0);
    }

    private void bindClickListeners() {
        knownButton.setOnClickListener(view -> onExitClick(view));
        turnOffWifiButton.setOnClickListener(view -> onTurnOffWifiClick(view));
    }

    private void initHelpLink() {
        // 在最后一次出现的位置添加超链接
        String linkMessage = getResources().getString(R.string.user_guide_tips);
        String message = getResources().getString(R.string.cannot_use_help, linkMessage);

        // lastIndexOf places the link on the final occurrence: if the link text "Guide" appears
        // twice in the message, only the second one becomes clickable.
        int startIndex = message.lastIndexOf(linkMessage);
        if (startIndex < 0) {
            AaLog.error(TAG, "can not find linkMessage:" + linkMessage);
            return;
        }
        // The end index is exclusive, so the span covers exactly linkMessage.length() characters.
        int endIndex = startIndex + linkMessage.length();
        SpannableString span = new SpannableString(message);

        tipsSpan = new TipsClickableSpan();
        // The same range receives the click span here and the color span next.
        span.setSpan(tipsSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // 设置超链接文字前景颜色
        span.setSpan(
                new ForegroundColorSpan(context.getColor(R.color.magic_functional_blue)),
                startIndex,
                endIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan, and the transparent
        // highlight hides the pressed background on the link.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setHighlightColor(Color.TRANSPARENT);
        helpText.setText(span);
    }

    @Override
    protected void initContentView() {
        // Skipped when inflation failed. Otherwise the root is made clickable, with this view as
        // both its click and touch listener, so taps on the panel are handled here rather than
        // passing through.
        if (rootView != null) {
            rootView.setClickable(true);
            rootView.setOnClickListener(this);
            rootView.setOnTouchListener(this);
        }
    }

    public void setReasonSummary(String summary) {
        // A null or empty summary hides the line; in both cases the panel is then shown.
        if (TextUtils.isEmpty(summary)) {
            reasonSummaryText.setVisibility(GONE);
        } else {
            reasonSummaryText.setVisibility(VISIBLE);
            reasonSummaryText.setText(summary);
        }
        show();
    }

    @Override
    public void init(ManagerMsgSender msgSender) {
        super.init(msgSender);
        // The layout must be inflated before initHelpLink, which writes into helpText.
        initConnectFailLayout();
        initHelpLink();
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
    }

    @Override
    public void createContentView() {
        contentView = rootView;
    }

    /**
     * updateDrawState does not call super, so the default link color and underline are never
     * applied; the blue comes only from the ForegroundColorSpan.
     */
    private class TipsClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            TipsUtils.jumpToTips(context, "SF-10045857_f004");
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                AaLog.error(TAG, "textPaint is null on updateDrawState");
                return;
            }
            // 去掉下划线
            textPaint.setUnderlineText(false);
        }
    }
}
