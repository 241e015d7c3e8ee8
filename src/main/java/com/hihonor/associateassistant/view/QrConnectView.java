/*
 * Shows a pairing QR code when Bluetooth is on, and reports pairing state to an outer Handler
 * given through setHandler. initView binds the child views from a supplied layout and picks the
 * summary text, so it must run before any other method touches the views. showQrConnectView makes
 * a fresh random key and posts it as MESSAGE_PAIRING_STATUS. It then encrypts the local Bluetooth
 * address with part of that key, encodes the resulting URL as a bitmap and shows it. A delayed
 * message marks the code as expired after two minutes; the retry text repeats the whole path, and
 * the cancel button clears it and asks the outer handler to hide the view.
 */
package com.hihonor.associateassistant.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.ConnectUtils;
import com.hihonor.associateassistant.utils.EncryptCfb;
import com.hihonor.associateassistant.utils.QrUtils;
import com.hihonor.associateassistant.utils.UrlUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;
import java.util.Optional;

public class QrConnectView extends RelativeLayout {
    private static final String TAG = QrConnectView.class.getSimpleName();

    // 2 minutes for qr validity
    private static final int QR_EXPIRED_TIME = 120 * 1000;

    /**
     * Used only on expireHandler; the other message codes below go to the outer handler, which
     * must interpret them.
     */
    private static final int QR_EXPIRED_MSG = 100;

    /**
     * Sent with the new random key when a code is made, and with an empty string when the code
     * expires or the user cancels.
     */
    private static final int MESSAGE_PAIRING_STATUS = 6;

    private static final int MESSAGE_HIDE_QR_VIEW = 7;

    /**
     * Sent without payload when Bluetooth is off, leaving the request to turn it on to the outer
     * handler.
     */
    private static final int MESSAGE_OPEN_BLUETOOTH = 9;

    /**
     * Passed into the summary format string; where it lands in the formatted text is where the
     * icon span is drawn.
     */
    private static final String SUMMARY_NEW_FLAG = "#";

    private ImageView qrImageView;

    private HwTextView qrInvalidView;

    private HwTextView retryView;

    private HwTextView summaryView;

    private HwButton cancelButton;

    private RelativeLayout contentLayout;

    /**
     * Outer handler set by setHandler; while it is null, every status message is dropped and only
     * logged.
     */
    private Handler handler;

    /**
     * Key of the code currently offered; replaced on every call to prepareQrCode.
     */
    private String randomKey;

    /**
     * Empty until a code is generated, and empty again whenever QrUtils returns no bitmap, in
     * which case no image is shown.
     */
    private Optional<Bitmap> qrBitmap = Optional.empty();

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the view and can change views directly when that is the UI thread.
     */
    private Handler expireHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On expiry the code stays on screen but is dimmed to alpha 50 of 255 and covered by
            // the invalid text and retry link; the empty status replaces the key sent earlier.
            if (msg.what == QR_EXPIRED_MSG) {
                AaLog.warn(TAG, "Qr bitmap expired!");
                qrInvalidView.setVisibility(View.VISIBLE);
                qrInvalidView.setAlpha(1.0f);
                retryView.setVisibility(View.VISIBLE);
                if (qrImageView != null && qrBitmap.isPresent()) {
                    AaLog.debug(TAG, "show QR Image.");
                    qrImageView.setImageAlpha(50);
                }
                sendMessageWithObj(MESSAGE_PAIRING_STATUS, "");
            }
        }
    };

    public QrConnectView(Context context) {
        this(context, null);
    }

    public QrConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QrConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Passes 0 as defStyleRes, so no default style resource is applied beyond defStyleAttr.
        super(context, attrs, defStyleAttr, 0);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Precondition: view must be a RelativeLayout holding the QR, invalid, retry, summary and
     * cancel ids, because both summary methods use summaryView directly.
     */
    protected void initView(View view) {
        initQrConnectLayout(view);
        // Region CN, compared case-insensitively, gets the summary with an inline icon; any other
        // value, or an unset property read as empty, gets the plain summary.
        String region = SystemPropertiesEx.get("ro.product.locale.region", "");
        if (!"CN".equalsIgnoreCase(region)) {
            showDefaultSummary();
        } else {
            showHiVisionSummary();
        }
    }

    /**
     * Removes every pending expiry so it cannot later reveal the invalid and retry views after the
     * view is dismissed.
     */
    public void removeExpireMessage() {
        AaLog.info(TAG, "Going to remove QR_EXPIRED_MSG");
        expireHandler.removeMessages(QR_EXPIRED_MSG);
    }

    /**
     * draw ignores the alignment passed to the constructor and instead centres the drawable on the
     * text line.
     */
    private static class CenterAlignImageSpan extends ImageSpan {

        CenterAlignImageSpan(Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        @Override
        public void draw(
                @NonNull Canvas canvas,
                CharSequence text,
                int start,
                int end,
                float x,
                int top,
                int baseline,
                int bottom,
                @NonNull Paint paint) {
            Drawable drawable = getDrawable();
            if (drawable == null || canvas == null || paint == null) {
                AaLog.error(TAG, "drawable is null or canvas is null or paint is null");
                return;
            }
            int transY;
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // The line centre is the mean of baseline+descent and baseline+ascent; subtracting
            // half the drawable height puts the drawable's middle there. Example: baseline 100,
            // ascent -40, descent 10 gives (110 + 60) / 2 = 85, so a 40-px drawable gets transY 65
            // and spans 65 to 105.
            transY = ((baseline + fmPaint.descent + baseline + fmPaint.ascent) / 2)
                    - drawable.getBounds().bottom / 2;
            // save and restore keep the translation from shifting text drawn after the span.
            canvas.save();
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * obtainMessage ties the message to handler, so it is delivered to that handler's
     * handleMessage.
     */
    protected void sendMessage(int msgId) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgId;
            handler.sendMessage(msg);
        } else {
            AaLog.error(TAG, "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }

    protected <T> void sendMessageWithObj(int msgId, T obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = msgId;
            msg.obj = obj;
            handler.sendMessage(msg);
        } else {
            AaLog.error(TAG, "sendMessageToHandler: obtainMessage get null: msgId " + msgId);
        }
    }


    /**
     * Hides the code entirely, unlike expiry, which only dims it; called when the Bluetooth
     * address cannot be read.
     */
    public void showQrInvalidViews() {
        if (qrImageView != null) {
            qrImageView.setVisibility(View.INVISIBLE);
            qrInvalidView.setVisibility(View.VISIBLE);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With Bluetooth off, no key is made and the views are hidden, so another call is needed once
     * Bluetooth is on; if prepareQrCode fails, nothing is shown and no expiry is scheduled.
     */
    public void showQrConnectView() {
        if (isBluetoothEnabled()) {
            if (prepareQrCode()) {
                showQrImage();
            }
        } else {
            hideQrViews();
            AaLog.info(TAG, "showQrConnectView send MESSAGE_OPEN_BLUETOOTH");
            sendMessage(MESSAGE_OPEN_BLUETOOTH);
        }
    }

    /**
     * 创建二维码所在的界面类
     *
     * @param layout 界面布局的View细节
     */
    private void initQrConnectLayout(View layout) {
        // Any other view leaves every child field null.
        if (!(layout instanceof RelativeLayout)) {
            AaLog.error(TAG, "initQrConnectLayout fail");
            return;
        }
        contentLayout = (RelativeLayout) layout;
        qrImageView = contentLayout.findViewById(R.id.qr_code);
        qrInvalidView = contentLayout.findViewById(R.id.message_qr_invalid);
        retryView = contentLayout.findViewById(R.id.qr_code_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry rebuilds key, bitmap and expiry timer through the same path as the first
                // display.
                AaLog.error(TAG, "retry to generate qr code ... ");
                showQrConnectView();
                requestLayout();
            }
        });
        summaryView = contentLayout.findViewById(R.id.qr_code_message);
        cancelButton = contentLayout.findViewById(R.id.qr_connect_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while attached. Cancelling the expiry first keeps it from reshowing
                // the invalid views later; then the empty status and the hide request go out in
                // that order.
                if (contentLayout.isAttachedToWindow()) {
                    qrInvalidView.setVisibility(View.INVISIBLE);
                    retryView.setVisibility(View.INVISIBLE);
                    expireHandler.removeMessages(QR_EXPIRED_MSG);
                    sendMessageWithObj(MESSAGE_PAIRING_STATUS, "");
                    sendMessage(MESSAGE_HIDE_QR_VIEW);
                }
            }
        });
    }

    private boolean isBluetoothEnabled() {
        // A null default adapter means the device has no Bluetooth, which is treated as disabled.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * generate qrcode bitmap
     *
     * @return true if qr bitmap is generated successfully
     */
    private boolean prepareQrCode() {
        // The key is reported to the outer handler before it is checked, so an empty key is sent
        // as well.
        generateRandomKey();
        sendMessageWithObj(MESSAGE_PAIRING_STATUS, randomKey);
        if (TextUtils.isEmpty(randomKey)) {
            AaLog.error(TAG, "mRandom is empty");
            return false;
        }
        Optional<String> urlBuilt = generateQrContent(randomKey);
        if (urlBuilt.isPresent()) {
            // Returns true once content exists even if no bitmap was made; showQrImage then skips
            // the image but still starts the expiry timer.
            qrBitmap = QrUtils.generateQRCode(urlBuilt.get(), 400);
            return true;
        }
        return false;
    }

    /**
     * schedule expire handler after 120 seconds
     */
    private void scheduleQrExpire() {
        // Each call posts one more message; removeExpireMessage and the cancel button remove all
        // pending ones.
        Message msg = Message.obtain();
        msg.what = QR_EXPIRED_MSG;
        expireHandler.sendMessageDelayed(msg, QR_EXPIRED_TIME);
    }

    private void showHiVisionSummary() {
        Context context = getContext();
        // When ConnectUtils.isSpecialCode accepts this user type (0 if unset), a plain centred
        // text replaces the icon summary.
        int userType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);
        if (ConnectUtils.isSpecialCode(userType)) {
            summaryView.setGravity(Gravity.CENTER);
            summaryView.setText(R.string.qr_code_scan_summary_new3);
        } else {
            int bitmapSize;
            try {
                // getDimension returns pixels as a float, and intValue truncates it; for example,
                // 36.75 becomes 36.
                bitmapSize = Float.valueOf(getResources().getDimension(R.dimen.hivision_size)).intValue();
            } catch (NumberFormatException e) {
                AaLog.error(TAG, "bitmapSize NumberFormatException : " + getResources().getDimension(R.dimen.hivision_size));
                return;
            }
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_hivision);
            // The drawable is rasterised at its intrinsic size and then scaled to a bitmapSize
            // square, so a non-square icon is stretched.
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            Bitmap hiVisionBitmap = Bitmap.createScaledBitmap(bitmap, bitmapSize, bitmapSize, false);
            Drawable hiVisionDrawable = new BitmapDrawable(getResources(), hiVisionBitmap);
            // Bounds must be set because the span's draw reads getBounds().bottom to centre the
            // icon.
            hiVisionDrawable.setBounds(
                    0, 0, hiVisionDrawable.getIntrinsicWidth(), hiVisionDrawable.getIntrinsicHeight());
            ImageSpan hiVisionImageSpan = new CenterAlignImageSpan(hiVisionDrawable, ImageSpan.ALIGN_BOTTOM);
            // Formats the summary with 1, the placeholder and 2; the placeholder character found
            // afterwards is then covered by a one-character icon span.
            String summary =
                    String.format(
                            Locale.getDefault(Locale.Category.DISPLAY),
                            getResources().getString(R.string.qr_code_scan_summary_new5),
                            1,
                            SUMMARY_NEW_FLAG,
                            2);
            int index = summary.indexOf(SUMMARY_NEW_FLAG);
            // If the translated string lacks the placeholder, the summary keeps whatever text it
            // already had.
            if (index >= 0) {
                SpannableString hiVisionSpannableString = new SpannableString(summary);
                hiVisionSpannableString.setSpan(
                        hiVisionImageSpan, index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                summaryView.setText(hiVisionSpannableString);
            } else {
                AaLog.error(TAG, "summary_new_flag is not found");
            }
        }
    }

    private void showDefaultSummary() {
        summaryView.setText(R.string.qr_code_scan_summary_new4);
    }

    private void hideQrViews() {
        qrImageView.setVisibility(View.INVISIBLE);
        qrInvalidView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
    }
    /**
     * Full alpha undoes the dimming applied on expiry. The timer starts even when no bitmap
     * exists.
     */
    private void showQrImage() {
        if (qrImageView != null && qrBitmap.isPresent()) {
            AaLog.debug(TAG, "show QR Image.");
            qrImageView.setImageBitmap(qrBitmap.get());
            qrImageView.setImageAlpha(255);
            qrImageView.setVisibility(View.VISIBLE);
            qrInvalidView.setVisibility(View.INVISIBLE);
            retryView.setVisibility(View.INVISIBLE);
        }
        scheduleQrExpire();
    }

    private void generateRandomKey() {
        // Sixteen random bytes, stored as the text returned by CommonUtils.bytesToHex.
        byte[] random = CommonUtils.randomBytes(16);
        randomKey = CommonUtils.bytesToHex(random, random.length);
    }

    private Optional<String> generateQrContent(String random) {
        if (random == null) {
            AaLog.error(TAG, "random is null. can't generate QR Content.");
            return Optional.empty();
        }
        Optional<String> optionalMacString = CommonUtils.getBluetoothAddress();
        if (!optionalMacString.isPresent()) {
            AaLog.error(TAG, "get bluetooth mac error!");
            showQrInvalidViews();
            return Optional.empty();
        }
        byte[] macByte = CommonUtils.macAddressToBytes(optionalMacString.get());
        String macString = CommonUtils.bytesToHex(macByte, macByte.length);
        // Only the first 24 characters of the key are used to encrypt the MAC text, so the key
        // must be at least that long; the whole key goes into the URL.
        Optional<String> optionalEncryptedKey = EncryptCfb.encryptMac(macString, random.substring(0, 24));
        if (optionalEncryptedKey.isPresent()) {
            // Locale.ROOT keeps the upper-casing independent of the device language.
            return Optional.of(UrlUtils.buildUrl(optionalEncryptedKey.get().toUpperCase(Locale.ROOT), random));
        }
        return Optional.empty();
    }

}
