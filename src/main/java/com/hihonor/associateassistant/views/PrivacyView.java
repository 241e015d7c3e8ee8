/*
 * Builds the privacy consent screen. createView inflates the layout, wires the agree and cancel
 * buttons, fills the prompt text with styled and clickable spans, and initialises the embedded
 * permission view with the sender's handler. The prompt has two layouts, chosen by
 * ConnectUtils.isSpecialCode on the ro.logsystem.usertype property. buildPrivacyText picks the
 * strings, and applyLinkSpans reads the same property again to pick matching styling. User actions
 * leave the view only as empty messages on the inherited msgSender, and setPermissionVisible needs
 * createView to have run first.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.IgnoreCheckBox;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.view.PermissionView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

public class PrivacyView extends BaseView {
    private static final String TAG = "views." + PrivacyView.class.getSimpleName();

    private HwButton agreeButton;

    private HwButton cancelButton;

    /**
     * A single clickable span shared by the prompt text. It is created in initViews before
     * buildPrivacyText runs, because applyLinkSpans attaches it to the privacy link range.
     */
    private TextClickableSpan permissionSpan;

    private Context context;

    private IgnoreCheckBox privacyCheckBox;

    private HwScrollView messageScrollView;

    private HwScrollView promptScrollView;

    private PermissionView permissionView;

    private HwTextView linkPromptView;

    /**
     * Formats the prompt from string resources and styles it. When isSpecialCode is false, three
     * strings are inserted (linkString, statementLink, privacyLink). Otherwise only two are
     * inserted, and statementLink stays empty; applyLinkSpans takes its other branch on that path
     * and does not use it.
     */
    private SpannableString buildPrivacyText() {
        boolean isOpenCta = ConnectUtils.isSpecialCode(SystemPropertiesEx.getInt("ro.logsystem.usertype", 0));
        String showText;
        String linkString;
        String privacyLink;
        String statementLink;
        if (!isOpenCta) {
            linkString = context.getResources().getString(R.string.privacy_statement_prompt_link4_new_1);
            privacyLink = context.getResources().getString(R.string.privacy_statement_prompt_link3_new);
            statementLink = context.getResources().getString(R.string.privacy_statement_prompt_link5_new_1);
            showText = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getResources().getString(R.string.privacy_statement_prompt_link6_new_1),
                    linkString, statementLink, privacyLink);
        } else {
            linkString = context.getResources().getString(R.string.privacy_statement_prompt_link2);
            privacyLink = context.getResources().getString(R.string.privacy_statement_prompt_link3);
            showText = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                    context.getResources().getString(R.string.privacy_statement_prompt_link1),
                    linkString, privacyLink);
            statementLink = "";
        }
        // Ranges are found by searching the formatted text, so each inserted string must appear in
        // it verbatim. With linkString found at 10 and of length 5, end is 15.
        int start = showText.indexOf(linkString);
        int end = start + linkString.length();
        int privacyStart = showText.indexOf(privacyLink);
        SpannableString span = new SpannableString(showText);
        // If either string is not found, the text is returned with no spans. The ranges below
        // assume linkString comes before privacyLink, so that 0..start, start..end and
        // end..privacyStart run in order.
        if (start != -1 && privacyStart != -1) {
            span.setSpan(new TextAppearanceSpan(context, R.style.text_light_black), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(context, R.style.text_black), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(context, R.style.text_light_black), end, privacyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int privacyEnd = privacyStart + privacyLink.length();
            span.setSpan(new StyleSpan(Typeface.BOLD), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // privacyEnd is passed as the end bound. applyLinkSpans styles
            // privacyStart..privacyEnd and makes everything after it light black.
            applyLinkSpans(showText, statementLink, span, privacyEnd, privacyStart);
        }
        return span;
    }

    private void showPermissionView(Handler handler) {
        if (context != null) {
            permissionView.init(context, handler);
        }
    }

    /**
     * Must run after view and context are assigned in createView, since every lookup and the span
     * styling use them.
     */
    private void initViews() {
        privacyCheckBox = (IgnoreCheckBox) view.findViewById(R.id.privacy_checkbox);
        // On mobile-data-capable devices the checkbox is hidden, and then neither button handler
        // touches tip_flag.
        if (CommonUtils.isMobileDataCapable()) {
            privacyCheckBox.setVisibility(View.GONE);
        }
        agreeButton = (HwButton) view.findViewById(R.id.privacy_button_agree);
        permissionView = (PermissionView) view.findViewById(R.id.permission_dialog);
        messageScrollView = (HwScrollView) view.findViewById(R.id.scroll_view_privacy_link_message);
        promptScrollView = (HwScrollView) view.findViewById(R.id.scroll_view_privacy_link_prompt);
        promptScrollView.setSupportOneScreenScroll(false);
        messageScrollView.setSupportOneScreenScroll(false);
        permissionSpan = new TextClickableSpan();
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AaLog.debug(TAG, "privacy agree");
                // The empty message is posted before the Wi-Fi info sync and the preference write.
                msgSender.sendEmptyMessage(12);
                CommonUtils.setWifiInfoSync(context, true);
                // tip_flag mirrors the checkbox only while it is shown; when the checkbox is
                // hidden, the previously stored value stays.
                if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                    if (privacyCheckBox.isChecked()) {
                        SharedPreferencesUtils.setSharePreferenceFlag(context, "tip_flag", true);
                    } else {
                        SharedPreferencesUtils.setSharePreferenceFlag(context, "tip_flag", false);
                    }
                }
            }
        });
        cancelButton = (HwButton) view.findViewById(R.id.privacy_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AaLog.debug(TAG, "privacy cancel");
                // Cancel clears tip_flag whenever the checkbox is shown, whether or not it was
                // checked.
                if (privacyCheckBox.getVisibility() == View.VISIBLE) {
                    SharedPreferencesUtils.setSharePreferenceFlag(context, "tip_flag", false);
                }
                msgSender.sendEmptyMessage(0);
            }
        });
        linkPromptView = (HwTextView) view.findViewById(R.id.privacy_link_prompt);
        // LinkMovementMethod is what routes taps to the ClickableSpan. The transparent highlight
        // stops the tapped range from being tinted while pressed.
        linkPromptView.setMovementMethod(LinkMovementMethod.getInstance());
        linkPromptView.setHighlightColor(Color.TRANSPARENT);
        linkPromptView.setText(buildPrivacyText());
        view.setClickable(true);
    }

    /**
     * Second half of the prompt styling. When isSpecialCode is false, statementLink gets black
     * bold text, and the privacy range gets the clickable span plus the blue colour. Otherwise the
     * privacy range only gets black text. In both cases the tail from end to the last character is
     * light black; for a 40-character text with end 30, that is 30..40.
     */
    private void applyLinkSpans(String showText, String statementLink, SpannableString span, int end, int privacyStart) {
        boolean isOpenCta = !ConnectUtils.isSpecialCode(SystemPropertiesEx.getInt("ro.logsystem.usertype", 0));
        if (isOpenCta) {
            int statementStart = showText.indexOf(statementLink);
            int statementEnd = statementStart + statementLink.length();
            span.setSpan(new TextAppearanceSpan(context, R.style.text_black), statementStart, statementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // INCLUSIVE_INCLUSIVE lets the click range grow with text inserted at its edges,
            // unlike the exclusive style spans around it.
            span.setSpan(permissionSpan, privacyStart, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            span.setSpan(new ForegroundColorSpan(context.getColor(R.color.magic_functional_blue)), privacyStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), statementStart, statementEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span.setSpan(new TextAppearanceSpan(context, R.style.text_black), privacyStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        span.setSpan(new TextAppearanceSpan(context, R.style.text_light_black), end, showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup parent) {
        // Without an inflater nothing is built and view stays unset, so permissionView and the
        // other children are never found.
        if (layoutInflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init PrivacyView");
        view = layoutInflater.inflate(R.layout.oversea_privacy_osd, null);
        context = view.getContext();
        initViews();
        // Runs after initViews because permissionView is only looked up there.
        showPermissionView(msgSender.getHandler());
    }

    /**
     * 设置权限弹窗是否显示
     *
     * @param isShow true:显示 false:消失
     */
    public void setPermissionVisible(boolean isShow) {
        AaLog.debug(TAG, "is show PermissionView: " + isShow);
        // Visibility is set before show and cleared only after hide, so the permission view is
        // visible while either call runs.
        if (isShow) {
            permissionView.setVisibility(View.VISIBLE);
            permissionView.show();
        } else {
            permissionView.hide();
            permissionView.setVisibility(View.GONE);
        }
    }

    /**
     * The click target for the privacy link; its click only posts an empty message on msgSender.
     */
    public class TextClickableSpan extends ClickableSpan {
        protected TextClickableSpan() {
        }

        @Override
        public void onClick(View view) {
            AaLog.debug(TAG, "show permission view");
            msgSender.sendEmptyMessage(17);
        }

        /**
         * Overrides without calling super, so ClickableSpan's default underline and link colour
         * are not applied; the blue comes from the separate ForegroundColorSpan.
         */
        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                AaLog.error(PrivacyView.TAG, "textPaint is null on updateDrawState");
                return;
            }
            textPaint.setUnderlineText(false);
        }
    }
}
