/*
 * Hosts the QR-code connection prompt: setup builds a QrConnectView and inflates the QR layout,
 * and start and stop add or remove that layout as a child of this view. The qrConnectPlaying flag
 * records whether the layout is attached, so repeated starts never add it twice. setup must run
 * before any other call, because the helper view and layout are null until then. The helper
 * receives the caller's Handler and is told when its expire message should be dropped.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;

/**
 * connect prompt view
 *
 */
public class ConnectPromptView extends RelativeLayout {
    private QrConnectView qrConnectView;

    private View qrLayout;

    /**
     * True only between a startQrConnect that attached qrLayout and the next stopQrConnect.
     */
    private boolean qrConnectPlaying = false;

    public ConnectPromptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initQrConnectView(Context context, Handler handler) {
        qrConnectView = new QrConnectView(context);
        qrConnectView.setHandler(handler);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent; startQrConnect attaches it to this view later.
        qrLayout = layoutInflater.inflate(R.layout.phone_screen_qr_code, null);
    }

    public void setup(Context context, Handler handler) {
        initQrConnectView(context, handler);
    }

    /**
     * qr connect stop
     *
     */
    public void stopQrConnect() {
        // Detaches the layout and clears the flag so the next start adds it again. It also cancels
        // the helper's pending expire message, so that message does not fire after the prompt is
        // gone.
        removeView(qrLayout);
        qrConnectPlaying = false;
        qrConnectView.removeExpireMessage();
    }

    /**
     * qr connect start
     *
     */
    public void startQrConnect() {
        // Attaching and initView run only on the first start after a stop. A second start while
        // already attached skips them and only refreshes the display on the next line.
        if (!qrConnectPlaying) {
            addView(qrLayout);
            qrConnectPlaying = true;
            qrConnectView.initView(qrLayout);
        }
        qrConnectView.showQrConnectView();
    }

    /**
     * show the qr code as invalid
     *
     */
    public void stopQrAnimation() {
        // Leaves the layout attached and the flag set; only the helper's visuals change.
        qrConnectView.showQrInvalidViews();
    }

    public boolean getIsQrConnectViewPlaying() {
        return qrConnectPlaying;
    }

    public ConnectPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }
}
