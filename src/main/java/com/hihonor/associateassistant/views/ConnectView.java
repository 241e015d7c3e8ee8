/*
 * Builds the main connect screen: a frame guide animation, formatted content text, a cancel button
 * and a message whose last part is a tappable link that puts the embedded prompt view into QR
 * mode. createView must run before any other method, since it inflates the layout, caches the
 * context and widgets, and hands the sender's handler to the prompt view. onViewShown goes through
 * restoreMain, which leaves QR mode if needed, starts the guide animation and sends message 5. The
 * link goes through showQrLayout, which hides cancel and message and sends message 19.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.FrameAnimation;
import com.hihonor.associateassistant.view.ConnectPromptView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

public class ConnectView extends BaseView {
    private static final String TAG = "views." + ConnectView.class.getSimpleName();

    private FrameAnimation guideAnimation = null;

    private HwScrollView scrollView;

    private ConnectPromptView promptView;

    private Context context;

    private ImageView guideImage;

    private HwTextView contentView;

    private HwTextView messageView;

    private HwTextView multiScreenView;

    private HwButton cancelButton;

    private TextClickableSpan linkSpan;

    /**
     * Guards the guide animation so repeated starts do not build a second FrameAnimation and stops
     * without a start do nothing.
     */
    private boolean animating;

    private void initViews() {
        guideImage = view.findViewById(R.id.image_guide_connect);
        contentView = view.findViewById(R.id.connect_content);
        messageView = view.findViewById(R.id.message_connect);
        cancelButton = view.findViewById(R.id.connect_cancel);
        scrollView = view.findViewById(R.id.scroll_view_phone_screen_connect);
        promptView = view.findViewById(R.id.full_screen_relative_layout);
        multiScreenView = view.findViewById(R.id.tv_multi_screen_collaboration);

        scrollView.setSupportOneScreenScroll(false);

        // The icon stays visible only when the product locale region property is CN in any letter
        // case; an unset property reads as empty and hides it.
        String region =
                SystemPropertiesEx.get("ro.product.locale.region", "");
        if (!"CN".equalsIgnoreCase(region)) {
            ImageView hiVisionIcon = view.findViewById(R.id.icon_hivision);
            hiVisionIcon.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive after the screen is detached are ignored, so message 0 is sent
                // only while it is on screen.
                if (view.isAttachedToWindow()) {
                    AaLog.debug(TAG, "mConnectCancel onClick");
                    msgSender.sendEmptyMessage(0);
                }
            }
        });

        // To block default tap down/up function
        view.setClickable(true);

        AaMagicCommonUtil.setSwitchableText(multiScreenView,
                context.getString(R.string.multi_screen_collaboration),
                context.getString(R.string.app_name_new));
    }

    private void setContentText() {
        String contentNewText =
                context.getResources().getString(R.string.connect_content_new2);
        // The string's format arguments are filled with the numbers 1 and 2, formatted with the
        // display locale.
        String contentStr = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                contentNewText, Integer.valueOf(1), Integer.valueOf(2));
        contentView.setText(contentStr);
    }

    private void initMessageLink() {
        String linkMessage =
                context.getResources().getString(R.string.connect_message_link);
        String message = context.getResources().getString(R.string.connect_message, linkMessage);
        // The last occurrence is used, so if the link wording also appears earlier only its final
        // copy becomes clickable; a 6-character link found at index 30 gives the span range 30 to
        // 36.
        int position = message.lastIndexOf(linkMessage);
        // If the link text is missing, the message keeps the layout's text and linkSpan stays
        // null.
        if (position < 0) {
            AaLog.error(TAG, "can not find linkMessage:" + linkMessage);
            return;
        }
        int linkEnd = position + linkMessage.length();
        SpannableString span = new SpannableString(message);
        linkSpan = new TextClickableSpan();
        span.setSpan(linkSpan, position, linkEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(context.getColor(R.color.magic_functional_blue)),
                position,
                linkEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), position, linkEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // stops the pressed link from showing a coloured background.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setHighlightColor(Color.TRANSPARENT);
        messageView.setText(span);
    }

    private void goToNextState() {
        msgSender.sendEmptyMessage(19);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onViewShown() {
        restoreMain();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        AaLog.info(TAG, "init ConnectView");
        view = inflater.inflate(R.layout.phone_screen_connect_osd, null);
        context = view.getContext();
        initViews();
        setContentText();
        initMessageLink();
        // Order matters: initViews and setContentText need the context, and the link and prompt
        // setup use widgets that initViews looked up.
        promptView.setup(context, msgSender.getHandler());
    }

    @Override
    public void onDestroy() {
        stopGuideAnimation();
    }

    /**
     * showMainLayout
     */
    public void showMainLayout() {
        // Unlike restoreMain this leaves QR mode unconditionally and neither restarts the guide
        // animation nor sends a message.
        promptView.stopQrConnect();
        cancelButton.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * restoreMain
     */
    public void restoreMain() {
        // The cancel button and message are restored only if QR mode is playing; the animation
        // start and message 5 happen on every call.
        if (promptView.getIsQrConnectViewPlaying()) {
            promptView.stopQrConnect();
            cancelButton.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
        startGuideAnimation();
        msgSender.sendEmptyMessage(5);
    }

    /**
     * Show qr layout.
     */
    public void showQrLayout() {
        promptView.startQrConnect();
        // INVISIBLE rather than GONE keeps the hidden widgets' space, so the layout around the
        // prompt does not shift.
        cancelButton.setVisibility(View.INVISIBLE);
        messageView.setVisibility(View.INVISIBLE);
        goToNextState();
    }

    /**
     * stopPromptAnimation
     */
    public void stopPromptAnimation() {
        promptView.stopQrAnimation();
    }

    public void startGuideAnimation() {
        if (animating) {
            return;
        }
        AaLog.debug(TAG, "guide animate start");

        guideImage.clearAnimation();
        // A fresh FrameAnimation is built from the start_guide_animate frame array on each start,
        // after clearing any animation left on the image.
        guideAnimation = new FrameAnimation(guideImage,
                CommonUtils.getAnimationResIds(R.array.start_guide_animate), 70, true);
        guideAnimation.start();
        animating = true;
    }

    public void stopGuideAnimation() {
        if (!animating) {
            return;
        }
        if (guideAnimation != null) {
            guideAnimation.stop();
            guideAnimation = null;
        }
        animating = false;
    }

    public class TextClickableSpan extends ClickableSpan {
        protected TextClickableSpan() {
        }

        /**
         * Handle onClick event.
         *
         * @param view callback view
         */
        @Override
        public void onClick(View view) {
            AaLog.info(TAG, "goto qr layout");

            // Without Bluetooth connect permission the QR layout is not shown; a permission
            // request with code 2 is made instead.
            if (CommonUtils.hasBluetoothConnectPermission()) {
                showQrLayout();
            } else {
                CommonUtils.applyBluetoothPermission(2);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                AaLog.error(TAG, "textPaint is null on updateDrawState");
                return;
            }
            // super is not called, so the default link colour and underline are not applied; the
            // colour comes from the ForegroundColorSpan and underlining is turned off.
            textPaint.setUnderlineText(false);
        }
    }
}
