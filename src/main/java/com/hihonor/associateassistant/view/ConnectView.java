/*
 * Builds the panel that guides the user to connect. init inflates phone_screen_connect, fills the
 * formatted content text, turns one phrase of the message into a tappable link, and gives the
 * embedded ConnectPromptView the message sender's Handler; it must precede every other call. The
 * panel switches between a looping guide frame animation and the QR prompt: showing the QR prompt
 * hides the cancel button and message, and hiding it restores them. User actions reach the rest of
 * the app through sendMessage: cancel sends 0, and restartGuide and showConnectingState send 5.
 * release stops the guide animation before the base cleanup runs.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.windows.ConnectStateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.FrameAnimation;
import com.hihonor.associateassistant.utils.ViewCommonUtil;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * connect view
 *
 */
public class ConnectView extends BaseView {
    private static final String TAG = ConnectView.class.getSimpleName();

    private RelativeLayout rootLayout;

    private HwTextView contentTextView;

    private HwTextView messageTextView;

    private HwTextView collaborationTextView;

    private ConnectPromptView qrConnectPromptView;

    private HwButton cancelButton;

    private ImageView guideImageView;

    private HwScrollView scrollView;

    /**
     * Replaced by a new instance on every start; it stays null until the first start.
     */
    private FrameAnimation guideAnimation = null;

    /**
     * Kept so the span attached to the message text stays reachable from the view.
     */
    private TextClickableSpan linkSpan;

    private View rootView;

    /**
     * Guards start and stop so that repeated calls have no effect.
     */
    private boolean guideAnimating;

    public ConnectView(Context context) {
        this(context, null);
    }

    /**
     * If the root is not a RelativeLayout, the method returns before any child lookups, leaving
     * every child field null.
     */
    private void initLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.phone_screen_connect, null);
        if (!(rootView instanceof RelativeLayout)) {
            AaLog.error(TAG, "initConnectLayout fail");
            return;
        }
        rootLayout = (RelativeLayout) rootView;
        guideImageView = rootLayout.findViewById(R.id.image_guide_connect);
        contentTextView = rootLayout.findViewById(R.id.connect_content);
        messageTextView = rootLayout.findViewById(R.id.message_connect);
        cancelButton = rootLayout.findViewById(R.id.connect_cancel);
        scrollView = rootLayout.findViewById(R.id.scroll_view_phone_screen_connect);
        qrConnectPromptView = rootLayout.findViewById(R.id.full_screen_relative_layout);
        collaborationTextView = rootLayout.findViewById(R.id.tv_multi_screen_collaboration);
        scrollView.setSupportOneScreenScroll(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps once the panel is detached, so a late click neither hides it again
                // nor sends a second cancel message.
                if (!rootLayout.isAttachedToWindow()) {
                    return;
                }
                AaLog.debug(TAG, "mConnectCancel onClick");
                // The panel is hidden first, then message 0 tells the sender the user cancelled.
                hide();
                sendMessage(0);
            }
        });
        AaMagicCommonUtil.setSwitchableText(collaborationTextView, context.getString(R.string.multi_screen_collaboration),
                context.getString(R.string.app_name_new));
    }

    private void setContentText() {
        // The numbers 1 and 2 are passed as Integer arguments to connect_content_new2 and
        // formatted with the display locale, so numeric specifiers render in that locale's digits.
        final Integer firstArg = Integer.valueOf(1);
        final Integer secondArg = Integer.valueOf(2);
        final String strFormat = getResources().getString(R.string.connect_content_new2);
        final String contentText = String.format(
                Locale.getDefault(Locale.Category.DISPLAY), strFormat, firstArg, secondArg);
        contentTextView.setText(contentText);
    }

    private void setMessageLink() {
        final String linkMessage = getResources().getString(R.string.connect_message_link);
        final String message =
                getResources().getString(R.string.connect_message, linkMessage);
        // Finds the link phrase inside the message it was formatted into; the last occurrence is
        // used if the phrase repeats. For example, a 6-character phrase found at index 20 gives a
        // span of 20 to 26. If a translation lacks the phrase, start is -1 and the message view
        // keeps its layout text.
        int start = message.lastIndexOf(linkMessage);
        if (start < 0) {
            AaLog.error(TAG, "can not find linkMessage:" + linkMessage);
            return;
        }
        int end = start + linkMessage.length();
        SpannableString spannableString = new SpannableString(message);
        linkSpan = new TextClickableSpan();
        // The clickable, colour and bold spans all cover the same start and end range, so the
        // whole phrase is tappable and styled alike.
        spannableString.setSpan(linkSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getColor(R.color.magic_functional_blue)),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only gets taps when LinkMovementMethod is set; the transparent highlight
        // removes the coloured box drawn while the link is pressed.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setHighlightColor(Color.TRANSPARENT);
        messageTextView.setText(spannableString);
    }

    @Override
    protected void initContentView() {
        if (rootLayout != null) {
            rootLayout.setClickable(true);
            rootLayout.setOnClickListener(this);
            rootLayout.setOnTouchListener(this);
        }
    }

    /**
     * Undoes showQrConnect: it removes the QR layout and brings back the cancel button and
     * message.
     */
    public void hideQrConnect() {
        qrConnectPromptView.stopQrConnect();
        cancelButton.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
    }

    public void showConnectingState() {
        sendMessage(5);
    }

    /**
     * connectPrompt view need start guide
     *
     */
    public void restartGuide() {
        // The QR prompt is stopped only if it is showing, because stopQrConnect removes the layout
        // and cancels the helper's expire message.
        if (qrConnectPromptView.getIsQrConnectViewPlaying()) {
            qrConnectPromptView.stopQrConnect();
            cancelButton.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.VISIBLE);
        }
        // The panel is shown before the guide animation starts. Message 5 then goes out, as it
        // does from showConnectingState.
        show();
        startGuideAnimation();
        sendMessage(5);
    }

    /**
     * connect view need show qr
     *
     */
    public void showQrConnect() {
        qrConnectPromptView.startQrConnect();
        // INVISIBLE, not GONE, so the hidden views keep their space and the surrounding layout
        // does not shift.
        cancelButton.setVisibility(View.INVISIBLE);
        messageTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * connect view need stop qr connect
     *
     */
    public void pauseQrConnect() {
        // Only marks the QR code as invalid; the layout stays attached and hideQrConnect is still
        // needed to remove it.
        qrConnectPromptView.stopQrAnimation();
    }

    /**
     * Static, so it holds no reference to the view. A tap opens the QR prompt through
     * ConnectStateManager only when Bluetooth connect permission is already held; otherwise it
     * asks for that permission with request code 1.
     */
    public static class TextClickableSpan extends ClickableSpan {
        protected TextClickableSpan() {
        }

        @Override
        public void onClick(View view) {
            AaLog.info(TAG, "goto qr layout");
            if (CommonUtils.hasBluetoothConnectPermission()) {
                ConnectStateManager.getInstance().showQrConnectView();
            } else {
                CommonUtils.applyBluetoothPermission(1);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            if (textPaint == null) {
                AaLog.error(TAG, "textPaint is null on updateDrawState");
                return;
            }
            // Removes the default link underline; the colour and bold spans style the phrase
            // instead.
            textPaint.setUnderlineText(false);
        }
    }

    public void startGuideAnimation() {
        if (guideAnimating) {
            return;
        }
        AaLog.debug(TAG, "guide animate start");
        // Clears any view animation on the image before the frame sequence from
        // start_guide_animate begins.
        guideImageView.clearAnimation();
        guideAnimation = new FrameAnimation(guideImageView,
                CommonUtils.getAnimationResIds(R.array.start_guide_animate), 70, true);
        guideAnimation.start();
        guideAnimating = true;
    }

    public void stopGuideAnimation() {
        if (!guideAnimating) {
            return;
        }
        // A stop with the flag set but no animation object still resets the flag.
        if (guideAnimation != null) {
            guideAnimation.stop();
        }
        guideAnimating = false;
    }

    @Override
    public void init(ManagerMsgSender msgSender) {
        super.init(msgSender);
        initLayout();
        setContentText();
        setMessageLink();
        // Runs after initLayout, because qrConnectPromptView is found in the inflated layout.
        qrConnectPromptView.setup(context, msgSender.getHandler());
        viewHeightPx = ViewCommonUtil.getAvailableHeight();
        viewWidthPx = ViewCommonUtil.getPhoneWndWidth();
    }

    @Override
    public void createContentView() {
        contentView = rootLayout;
    }

    @Override
    public void release() {
        // Stops the looping frame animation before the base class releases the view.
        stopGuideAnimation();
        super.release();
    }

    public ConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
