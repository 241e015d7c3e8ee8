/*
 * Builds the privacy statement screen on top of BaseView. init inflates the oversea_privacy
 * layout, sizes the view from ViewCommonUtil and hands the sender's Handler to an embedded
 * PermissionView. The prompt text is a SpannableString whose link phrases are found by indexOf and
 * styled; in the non-special branch the third phrase is made clickable, and tapping it sends
 * message 17. Agree sends message 12, calls setWifiInfoSync with true and stores the checkbox
 * state as tip_flag, while cancel clears tip_flag and sends message 0.
 */
package com.hihonor.associateassistant.view;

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
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.IgnoreCheckBox;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * Privacy statement view
 *
 */
public class PrivacyView extends BaseView {
    private static final String logTag = PrivacyView.class.getSimpleName();
    private View privacyView;
    private RelativeLayout rootLayout;
    private HwButton agreeButton;
    private HwButton cancelButton;
    private PermissionView permissionView;
    /**
     * One instance is reused as the clickable span over the third link phrase.
     */
    private TextClickableSpan permissionSpan;
    private HwScrollView messageScroll;
    private HwScrollView promptScroll;
    private HwTextView promptText;
    private IgnoreCheckBox checkBox;

    public PrivacyView(Context context) {
        this(context, null);
    }

    public PrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);
    }

    private void initPermissionHandler(Handler handler) {
        // context comes from BaseView; when it is null the PermissionView gets no handler, and its
        // button messages are dropped.
        if (context != null) {
            permissionView.init(context, handler);
        }
    }

    private void initPrivacyView() {
        // Returns early if the root is not a RelativeLayout, leaving rootLayout null so
        // initContentView skips its listeners.
        privacyView = LayoutInflater.from(context).inflate(R.layout.oversea_privacy, null);
        if (!(privacyView instanceof RelativeLayout)) {
            return;
        }
        rootLayout = (RelativeLayout) privacyView;
        checkBox = rootLayout.findViewById(R.id.privacy_checkbox);
        // The checkbox is hidden when CommonUtils.isMobileDataCapable is true, and both click
        // handlers then leave tip_flag untouched.
        if (CommonUtils.isMobileDataCapable()) {
            checkBox.setVisibility(View.GONE);
        }
        agreeButton = rootLayout.findViewById(R.id.privacy_button_agree);
        permissionView = rootLayout.findViewById(R.id.permission_dialog);
        messageScroll = rootLayout.findViewById(R.id.scroll_view_privacy_link_message);
        promptScroll = rootLayout.findViewById(R.id.scroll_view_privacy_link_prompt);
        promptScroll.setSupportOneScreenScroll(false);
        messageScroll.setSupportOneScreenScroll(false);
        permissionSpan = new TextClickableSpan();
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AaLog.debug(logTag, "privacy agree");
                sendMessage(12);
                CommonUtils.setWifiInfoSync(PrivacyView.this.context, true);
                // tip_flag follows the checkbox only while the checkbox is visible.
                if (checkBox.getVisibility() == View.VISIBLE) {
                    if (checkBox.isChecked()) {
                        SharedPreferencesUtils.setSharePreferenceFlag(getContext(),
                                "tip_flag", true);
                    } else {
                        SharedPreferencesUtils.setSharePreferenceFlag(getContext(),
                                "tip_flag", false);
                    }
                }
            }
        });
        cancelButton = rootLayout.findViewById(R.id.privacy_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AaLog.debug(logTag, "privacy cancel");
                if (checkBox.getVisibility() == View.VISIBLE) {
                    SharedPreferencesUtils.setSharePreferenceFlag(getContext(),
                            "tip_flag", false);
                }
                sendMessage(0);
            }
        });
        promptText = rootLayout.findViewById(R.id.privacy_link_prompt);
        // LinkMovementMethod is what delivers taps to the ClickableSpan, and the transparent
        // highlight hides the box otherwise drawn on press.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setHighlightColor(Color.TRANSPARENT);
        promptText.setText(getPrivacyPrompt());
    }

    private void applyLinkSpans(String wholeContent, String permissionContent,
                                SpannableString privacyStatement,
                                int permissionEnd, int permissionStart) {
        // Uses the same property check as getPrivacyPrompt, so both methods take matching
        // branches; in the special branch the third link range is only drawn black and is not
        // clickable.
        if (ConnectUtils.isSpecialCode(SystemPropertiesEx.getInt(
                "ro.logsystem.usertype", 0))) {
            privacyStatement.setSpan(new TextAppearanceSpan(this.context,
                R.style.text_black), permissionStart, permissionEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // permissionStart and permissionEnd are the third link's range as passed in; the
            // permission phrase itself is found by first occurrence and drawn black and bold,
            // while the link range gets the clickable span and the blue color.
            int permissionContentIndex = wholeContent.indexOf(permissionContent);
            int permissionContentEnd = permissionContentIndex + permissionContent.length();
            privacyStatement.setSpan(new TextAppearanceSpan(this.context,
                R.style.text_black), permissionContentIndex, permissionContentEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStatement.setSpan(permissionSpan, permissionStart, permissionEnd,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            privacyStatement.setSpan(new ForegroundColorSpan(
                    this.context.getColor(
                            R.color.magic_functional_blue)), permissionStart,
                permissionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStatement.setSpan(new StyleSpan(Typeface.BOLD),
                permissionContentIndex, permissionContentEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Everything after the third link is drawn light black in both branches.
        privacyStatement.setSpan(new TextAppearanceSpan(
                this.context, R.style.text_light_black), permissionEnd, wholeContent.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private SpannableString getPrivacyPrompt() {
        String wholeContent;
        String permissionContent;
        String linkContent1;
        String linkContent2;
        String linkContent3;
        // The system property ro.logsystem.usertype, read with a default of 0, decides which
        // template and phrases are used; the special branch has no permission phrase.
        if (ConnectUtils.isSpecialCode(SystemPropertiesEx.getInt(
                "ro.logsystem.usertype", 0))) {
            linkContent1 = getResources().getString(R.string.privacy_statement_prompt_link2);
            linkContent3 = getResources().getString(R.string.privacy_statement_prompt_link3);
            wholeContent = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                getResources().getString(R.string.privacy_statement_prompt_link1),
                linkContent1, linkContent3);
            permissionContent = "";
        } else {
            linkContent1 = getResources().getString(R.string.privacy_statement_prompt_link4_new_1);
            linkContent3 = getResources().getString(R.string.privacy_statement_prompt_link3_new);
            permissionContent = getResources().getString(R.string.privacy_statement_prompt_link5_new_1);
            linkContent2 = getResources().getString(R.string.privacy_statement_prompt_link6_new_1);
            wholeContent = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                linkContent2,
                linkContent1,
                permissionContent,
                linkContent3);
        }
        // Phrases are found by their first occurrence in the formatted text; if either link is
        // missing no spans are set and the plain text is returned.
        int linkContentIndex1 = wholeContent.indexOf(linkContent1);
        int linkContentEnd1 = linkContentIndex1 + linkContent1.length();
        int linkContentIndex3 = wholeContent.indexOf(linkContent3);
        SpannableString privacyStatement = new SpannableString(wholeContent);
        if (linkContentIndex1 != -1 && linkContentIndex3 != -1) {
            // Example: for "Read A and B." with link1 "A" and link3 "B", 0 to 5 is light black, 5
            // to 6 black and bold, 6 to 11 light black, 11 to 12 bold, and applyLinkSpans draws 12
            // to 13 light black.
            privacyStatement.setSpan(new TextAppearanceSpan(this.context,
                R.style.text_light_black), 0, linkContentIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStatement.setSpan(new TextAppearanceSpan(
                    this.context, R.style.text_black), linkContentIndex1, linkContentEnd1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStatement.setSpan(new TextAppearanceSpan(this.context, R.style.text_light_black),
                linkContentEnd1, linkContentIndex3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyStatement.setSpan(new StyleSpan(Typeface.BOLD),
                linkContentIndex1, linkContentEnd1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int linkContentEnd3 = linkContentIndex3 + linkContent3.length();
            privacyStatement.setSpan(new StyleSpan(Typeface.BOLD),
                    linkContentIndex3, linkContentEnd3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Passes linkContentEnd3 before linkContentIndex3, matching the permissionEnd,
            // permissionStart order of applyLinkSpans.
            applyLinkSpans(wholeContent, permissionContent,
                privacyStatement, linkContentEnd3, linkContentIndex3);
        }
        return privacyStatement;
    }

    @Override
    protected void initContentView() {
        // Listeners are attached only when initPrivacyView produced a root layout.
        if (rootLayout != null) {
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnTouchListener(this);
        }
    }

    public void setPermissionVisible(boolean visible) {
        AaLog.debug(logTag, "is show PermissionView: " + visible);
        // Visibility is set before show adds the panel and after hide removes it.
        if (visible) {
            permissionView.setVisibility(View.VISIBLE);
            permissionView.show();
        } else {
            permissionView.hide();
            permissionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void init(ManagerMsgSender handler) {
        super.init(handler);
        initPrivacyView();
        // viewHeightPx and viewWidthPx are BaseView fields; here they take the available height
        // and the phone window width.
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
        // Must follow initPrivacyView, which looks up permissionView.
        initPermissionHandler(handler.getHandler());
    }

    /**
     * 创建显示内容View
     */
    @Override
    protected void createContentView() {
        // The inflated root becomes the BaseView content view; it is null if inflation returned
        // another root type.
        contentView = rootLayout;
    }

    /**
     * 权限说明链接点击事件
     *
     */
    public class TextClickableSpan extends ClickableSpan {
        protected TextClickableSpan() {}

        @Override
        public void onClick(View widget) {
            AaLog.debug(logTag, "show permission view");
            sendMessage(17);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                AaLog.error(logTag, "textPaint is null on updateDrawState");
                return;
            }
            textPaint.setUnderlineText(false);
        }
    }
}
