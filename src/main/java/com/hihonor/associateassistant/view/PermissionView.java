/*
 * Holds an explanation panel that init inflates and that show and hide add to or remove from this
 * layout; isShown keeps either call from acting twice in a row. The panel's button posts message
 * 16 to the Handler given to init.
 */
package com.hihonor.associateassistant.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * Permission description view
 */
public class PermissionView extends RelativeLayout {
    private static final String TAG = PermissionView.class.getSimpleName();
    private Handler handler;
    private View permissionView;
    private RelativeLayout contentLayout;
    private HwButton knowButton;
    private HwTextView contentText;
    /**
     * True while contentLayout is a child of this view; show checks it because addView fails for a
     * view that already has a parent.
     */
    private boolean isShown = false;

    public PermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initPermissionView(Context context) {
        // Inflated with no parent so show and hide can attach and detach it later.
        permissionView =
            LayoutInflater.from(context).inflate(R.layout.permission_view_in_share_screen, null);
        if (!(permissionView instanceof RelativeLayout)) {
            AaLog.error(TAG, "initPermissionView fail");
            return;
        }
        contentLayout = (RelativeLayout) permissionView;
        knowButton = contentLayout.findViewById(R.id.permission_know_button);
        contentText = contentLayout.findViewById(R.id.permission_content_1);
        updateContentText();
        knowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessageToHandler(16);
            }
        });
    }

    private void updateContentText() {
        String content = String.format(Locale.getDefault(Locale.Category.DISPLAY),
                getResources().getString(R.string.permission_content_1), 3);
        contentText.setText(content);
    }

    /**
     * Must run before show or hide, which both use the contentLayout built here.
     */
    public void init(Context context, Handler mHandler) {
        initPermissionView(context);
        handler = mHandler;
    }

    public void hide() {
        if (!isShown) {
            return;
        }
        removeView(contentLayout);
        isShown = false;
    }

    /**
     * send message to handler
     *
     */
    protected void sendMessageToHandler(int msg) {
        // With no handler, as before init, the message is logged and dropped.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = msg;
            handler.sendMessage(message);
        } else {
            AaLog.error(TAG, "sendMessageToHandler: obtainMessage get null: msgId " + msg);
        }
    }

    public void show() {
        if (!isShown) {
            addView(contentLayout);
            isShown = true;
        }
    }
}
