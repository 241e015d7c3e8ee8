/*
 * Shows a three-choice trust prompt with a caller-supplied title and forwards the chosen button to
 * a callback interface. onCreate builds the content through showContent. Each button gets its own
 * click handler, which dispatches on the view id to onTrustAlways, onTrustOnce or onNoTrust and
 * passes the dialog itself. The shown code never dismisses the dialog, so the callback decides
 * what happens to it.
 */
package com.hihonor.associateassistant.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class TrustDialog extends Dialog {
    private static final String TAG = TrustDialog.class.getSimpleName();

    private Context context;
    private String title = "";
    private ClickListenerInterface listener;

    public TrustDialog(Context context, String title) {
        super(context, R.style.TrustDialogStyle);
        this.context = context;
        this.title = title;
    }

    /**
     * 显示内容
     */
    public void showContent() {
        CommonUtils.setDialogHwFlags(this);
        View contentView = LayoutInflater.from(context).inflate(R.layout.trust_dialog, null);
        setContentView(contentView);
        HwTextView textTitle = contentView.findViewById(R.id.trust_dialog_title);
        textTitle.setText(title);

        HwButton trustAlwaysButton = contentView.findViewById(R.id.trust_dialog_button_trust_always);
        trustAlwaysButton.setOnClickListener(new CustomDialogClickListener(this));

        HwButton trustOnceButton = contentView.findViewById(R.id.trust_dialog_button_trust_once);
        trustOnceButton.setOnClickListener(new CustomDialogClickListener(this));

        HwButton noTrustButton = contentView.findViewById(R.id.trust_dialog_button_no_trust);
        noTrustButton.setOnClickListener(new CustomDialogClickListener(this));
    }

    /**
     * Each handler reads this field at click time, so it may be set before or after the dialog is
     * shown. Clicks while it is null are logged and dropped.
     */
    public void setClickListener(ClickListenerInterface listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showContent();
    }

    public interface ClickListenerInterface {
        void onTrustAlways(@NonNull DialogInterface dialog);

        void onTrustOnce(@NonNull DialogInterface dialog);

        void onNoTrust(@NonNull DialogInterface dialog);
    }

    private class CustomDialogClickListener implements View.OnClickListener {
        private TrustDialog dialog;

        CustomDialogClickListener(TrustDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Any missing piece turns the click into a log entry and nothing else.
            if (listener == null || view == null || dialog == null) {
                AaLog.error(TAG, "clickListenerInterface or view or trustDialog is null");
                return;
            }
            // The button id selects the callback; an id other than the three trust buttons is only
            // logged.
            switch (view.getId()) {
                case R.id.trust_dialog_button_no_trust:
                    listener.onNoTrust(dialog);
                    break;
                case R.id.trust_dialog_button_trust_always:
                    listener.onTrustAlways(dialog);
                    break;
                case R.id.trust_dialog_button_trust_once:
                    listener.onTrustOnce(dialog);
                    break;
                default:
                    AaLog.error(TAG, "do nothing");
                    break;
            }
        }
    }
}
