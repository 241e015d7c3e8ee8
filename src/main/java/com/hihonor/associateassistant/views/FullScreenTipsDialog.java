/*
 * Shows a full-screen tips dialog with an optional image, a tips text, an ignore checkbox and a
 * confirm button. onCreate builds the content. The confirm button's listener first calls the
 * registered ClickListenerInterface and then stores the checkbox state under full_screen_tips_flag
 * in shared preferences. A listener must be set with setClickListener before the tap, because
 * without one nothing is called and nothing is stored.
 */
package com.hihonor.associateassistant.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.hihonor.android.widget.IgnoreCheckBox;
import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.SharedPreferencesUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

public class FullScreenTipsDialog extends Dialog {
    private static final String TAG = FullScreenTipsDialog.class.getSimpleName();

    private ClickListenerInterface clickListener;

    private Context context;

    /**
     * Zero means no image: initContent then leaves the image view's background as the layout
     * defines it.
     */
    private int imageResId = 0;

    public FullScreenTipsDialog(Context context, @DrawableRes int imageResId) {
        super(context, R.style.FullScreenTipsDialogStyle);
        this.context = context;
        this.imageResId = imageResId;
    }

    public void initContent() {
        CommonUtils.setDialogHwFlags(this);
        View view = LayoutInflater.from(context).inflate(
                R.layout.full_screen_tips_dialog, null);
        setContentView(view);
        ImageView imageView = view.findViewById(R.id.full_screen_tips_image_view);
        if (imageResId != 0) {
            imageView.setBackgroundResource(imageResId);
        }
        IgnoreCheckBox checkBox = view.findViewById(R.id.full_screen_tips_checkbox);
        HwButton knowButton = view.findViewById(R.id.full_screen_tips_know_button);

        knowButton.setOnClickListener(new CustomDialogClickListener(this, checkBox));

        HwTextView textView = view.findViewById(R.id.full_screen_tips_text_view);

        AaMagicCommonUtil.setSwitchableText(textView,
                context.getString(R.string.phone_pad_full_screen_tips_update),
                context.getString(R.string.phone_pad_full_screen_tips));
    }

    /**
     * The listener is read at click time, so it can be set or replaced any time before the button
     * is tapped.
     */
    public void setClickListener(ClickListenerInterface clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    private class CustomDialogClickListener implements View.OnClickListener {

        /**
         * Holds the dialog and checkbox passed in by initContent; this dialog reference is what
         * onConfirm receives.
         */
        private FullScreenTipsDialog dialog;

        private IgnoreCheckBox checkBox;

        CustomDialogClickListener(FullScreenTipsDialog dialog, IgnoreCheckBox checkBox) {
            this.dialog = dialog;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            // All three must be present; a missing listener means the tap neither confirms nor
            // saves the checkbox.
            if (clickListener != null && view != null && dialog != null) {
                if (view.getId() == R.id.full_screen_tips_know_button) {
                    // The callback runs before the preference is saved, so code inside onConfirm
                    // still sees the previous full_screen_tips_flag value.
                    clickListener.onConfirm(dialog);
                    SharedPreferencesUtils.setSharePreferenceFlag(getContext(),
                            "full_screen_tips_flag", checkBox.isChecked());
                } else {
                    AaLog.error(TAG, "do nothing");
                }
            } else {
                AaLog.error(TAG,
                        "clickListenerInterface or view or fullScreenTipsDialog is null");
            }
        }
    }

    public interface ClickListenerInterface {
        /**
         * 用户点击知道了按钮后回调
         *
         * @param dialog dialog
         */
        void onConfirm(@NonNull DialogInterface dialog);
    }
}
