/*
 * Fills an on-screen display view with one of two contents. When a screen-share window session
 * exists it shows a connecting view; otherwise it inflates a connect-success layout, whose image
 * depends on layoutStyle. When the SDK flag check passes, a LoadingView is also added. Attach
 * starts the loading animation, and detach or hiding stops it or destroys the connecting view.
 */
package com.hihonor.associateassistant.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.AndroidScreenShareManager;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.views.androidShareScreen.AndroidConnectingView;
import com.hihonor.onehopassistantsdk.utils.Utils;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * OSD界面
 */

public class OsdConnectSuccessView extends RelativeLayout {
    private static final String TAG = OsdConnectSuccessView.class.getSimpleName();
    private AndroidConnectingView connectingView;
    private LoadingView loadingView;
    private View successLayout;
    /**
     * Default style 1 keeps the layout's own image; only style 2 swaps in the larger success
     * image.
     */
    private int layoutStyle = 1;
    private Context context;

    public OsdConnectSuccessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OsdConnectSuccessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.context = context;

        initViews(context);
    }

    /**
     * Clears the existing children with removeAllViewsInLayout, which requests no layout pass, so
     * updateLayout calls requestLayout and invalidate itself.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            AaLog.error(TAG, "inflater is null");
            return;
        }
        removeAllViewsInLayout();
        // A window session takes precedence, and successLayout stays null in that branch.
        if (AndroidScreenShareManager.getInstance().hasWindowSession()) {
            AaLog.info(TAG, "start AndroidConnectingView");
            connectingView = new AndroidConnectingView(context);
            addView(connectingView);
        } else {
            successLayout = inflater.inflate(R.layout.phone_screen_connect_success_osd, this);

            ImageView imageView = successLayout.findViewById(R.id.image_conncect_success);
            if (layoutStyle == 2) {
                imageView.setImageResource(R.drawable.connect_success_new_big);
            }
        }
        // Added last, so in this RelativeLayout the loading view is drawn above the content added
        // before it.
        if (Utils.isEitherFlagSet()) {
            loadingView = new LoadingView(context);
            addView(loadingView);
        }
    }

    public void updateLayout(int layoutStyle) {
        // Rebuilds only the success-layout case; with a loading view or connecting view present
        // the call is logged and ignored.
        if (successLayout == null || Utils.isEitherFlagSet() || connectingView != null) {
            AaLog.error(TAG, "layout is null not need to refresh");
            return;
        }
        // The new style must be stored before initViews, which reads it when choosing the image.
        this.layoutStyle = layoutStyle;
        initViews(context);
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Re-reads the primary text color from the current theme; it does nothing in the same cases
     * that updateLayout ignores.
     */
    public void refreshTextColor() {
        if (successLayout == null || Utils.isEitherFlagSet() || connectingView != null) {
            return;
        }

        HwTextView successTv = successLayout.findViewById(R.id.tv_connect_success);
        if (successTv != null) {
            successTv.setTextColor(context.getResources().getColor(R.color.magic_color_text_primary, context.getTheme()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 显示动画
        if (loadingView != null) {

            loadingView.startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AaLog.debug(TAG, "onDetachedFromWindow");
        // 停止动画
        if (loadingView != null) {
            // When both views exist, only the loading animation is stopped here; the connecting
            // view is destroyed only when there is no loading view.
            loadingView.stopAnimation();
        } else if (connectingView != null) {
            connectingView.destroy();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE and INVISIBLE act here; becoming VISIBLE does not restart the animation or
        // rebuild the connecting view.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            AaLog.debug(TAG, "setVisibility visibility : " + visibility);
            if (loadingView != null) {
                loadingView.stopAnimation();
            } else if (connectingView != null) {
                connectingView.destroy();
            }
        }
    }
}
