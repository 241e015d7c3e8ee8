/*
 * Drives the face-authentication panel inside a given RelativeLayout: it finds the child views by
 * id, shows the panel over a device image or blurred wallpaper, sets the hint text and hands
 * animation states to FaceView. showAnimation is the main entry; it also sets StateManager's
 * loading flag on when the panel becomes visible and off when it is hidden. A double-tap on the
 * panel's views retries CoAuth face authentication, but only after a failure, and the cancel
 * button stops CoAuth and locks the phone. setOrientation moves the cancel button and face view
 * for landscape or portrait.
 */
package com.hihonor.associateassistant.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hihonor.android.app.WallpaperManagerEx;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.associateassistant.manager.devices.CoAuthManagerProxy;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.FaceViewAnimUtils;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Optional;

/**
 * FaceAuthenticationView
 *
 */
public class FaceAuthenticationView {
    private static final String TAG = FaceAuthenticationView.class.getSimpleName();

    /**
     * RUNNING shows the idle animation, SUCCESS hides the panel, and FAIL (handled by the default
     * branch) plays the detecting animation with a failure hint.
     */
    public enum FaceAnimationType {
        /**
         * animation type
         */
        FACE_ANIMATION_TYPE_RUNNING,
        FACE_ANIMATION_SUCCESS,
        FACE_ANIMATION_FAIL
    }

    /**
     * layout
     */
    private RelativeLayout layout;

    /**
     * messageView
     */
    private HwTextView messageView;

    /**
     * titleView
     */
    private HwTextView titleView;

    /**
     * faceView
     */
    private FaceView faceView;

    /**
     * cancelButton
     */
    private HwButton cancelButton;

    /**
     * orientation
     */
    private int orientation;

    /**
     * authFailed
     */
    private boolean authFailed;

    /**
     * context
     */
    private Context context;

    /**
     * parentLayout
     */
    private RelativeLayout parentLayout;

    /**
     * animState
     */
    private int animState;

    /**
     * gestureDetector
     */
    private GestureDetector gestureDetector;

    /**
     * Given to FaceView.setState; when the face animation finishes, onAnimationEnd decides whether
     * to hide the panel.
     */
    private FaceViewAnimUtils.FaceDectectAnimListener animListener
        = () -> onAnimationEnd();

    /**
     * initialization
     */
    public FaceAuthenticationView(RelativeLayout parentLayout, Context context) {
        // Portrait is only recorded here; no layout is adjusted until setOrientation is called.
        orientation = Configuration.ORIENTATION_PORTRAIT;
        authFailed = false;
        this.parentLayout = parentLayout;
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Every lookup is on parentLayout, so it must contain these ids; a missing cancel button
        // or face view fails below when listeners are attached.
        layout = (RelativeLayout) parentLayout.findViewById(R.id.face_authentication_layout);
        messageView = (HwTextView) parentLayout.findViewById(R.id.authenticate_message);
        titleView = (HwTextView) parentLayout.findViewById(R.id.authenticate_title);
        faceView = (FaceView) parentLayout.findViewById(R.id.face_authenticate_imageview);
        cancelButton = (HwButton) parentLayout.findViewById(R.id.face_authenticate_cancel);
        cancelButton.setOnClickListener((view) -> {
            AaLog.info(TAG, "mCancelButton do");
            // Marks CoAuth as not running before locking the phone.
            CoAuthManagerProxy.getInstance().setCoAuthRunning(false);
            CoAuthManagerProxy.getInstance().lockPhone();
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                AaLog.info(TAG, "onDoubleTap click");
                // authFailed is true only while the last showAnimation call was a failure, so a
                // double-tap retries only in that state. The return value has no effect, since
                // onTouch always reports the event consumed.
                if (authFailed) {
                        CoAuthManagerProxy.getInstance().startCoAuth(
                            CoAuthManagerProxy.AuthType.FACE);
                        AaLog.info(TAG, "to fail auth again");
                    }
                return false;
            }
        });
        // The four views share one detector; the cancel button is not among them, so its click
        // listener still receives clicks.
        setTouchListener(layout);
        setTouchListener(faceView);
        setTouchListener(messageView);
        setTouchListener(titleView);
        // setColor reloads every FaceView drawable in the white set.
        faceView.setColor(FaceView.FACE_WRITE_COLOR);
    }

    private void onAnimationEnd() {
        AaLog.info(TAG, "onAnimEnd: Face auth animation is finishing.");
        // All face animations are stopped first, whatever state just ended.
        faceView.reset();

        if (layout != null) {
            // 消失
            if (animState == FaceView.FACE_DETECTED_ANIM) {
                layout.setVisibility(View.GONE);
                StateManager.getInstance().setLoading(false);
            }
        }
    }

    private boolean onTouch(View v, MotionEvent event) {
        // Always returns true, consuming every touch on these views whether or not a double-tap
        // was recognised.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void setBlurBackground() {
        // Measured size is 0 before the first layout pass, which would give an empty rect; after
        // layout, for example, 1080 by 2340 gives Rect(0, 0, 1080, 2340).
        int width = parentLayout.getMeasuredWidth();
        int height = parentLayout.getMeasuredHeight();
        Rect rect = new Rect(0, 0, width, height);
        Object wallpaperservice = context.getSystemService(Context.WALLPAPER_SERVICE);
        // If the service is not a WallpaperManager, the panel background is left unchanged.
        if (wallpaperservice instanceof WallpaperManager) {
            Bitmap bitmap = WallpaperManagerEx.getBlurBitmap(
                (WallpaperManager) wallpaperservice, rect);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
            layout.setBackground(bitmapDrawable);
        }
    }

    private void setTouchListener(View view) {
        view.setOnTouchListener((original, event) -> onTouch(original, event));
    }

    private void adjustLayoutForOrientation(boolean islandscape) {
        // Only the cancel button's bottom margin changes, using the landscape or portrait
        // dimension; its other margins are kept.
        ViewGroup.LayoutParams layoutParams = cancelButton.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            // 根据方向加载不同的底部高度
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin,
                islandscape ? context.getResources().getDimensionPixelSize(R.dimen.face_cancel_land_bottom_margin)
                    : context.getResources().getDimensionPixelSize(R.dimen.face_cancel_portrait_bottom_margin));
            cancelButton.setLayoutParams(params); // 取消按钮底部高度
        }

        // Builds square params, both sides face_view_height_dimen. In landscape they replace the
        // face view's params entirely, dropping earlier rules and centring it in the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            context.getResources().getDimensionPixelOffset(R.dimen.face_view_height_dimen),
            context.getResources().getDimensionPixelOffset(R.dimen.face_view_height_dimen));
        if (islandscape) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            faceView.setLayoutParams(params);
        } else {
            // Portrait edits the face view's existing params in place: centred horizontally,
            // aligned to the parent bottom, with the portrait bottom margin.
            ViewGroup.LayoutParams layoutParam = faceView.getLayoutParams();
            if (layoutParam instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeP = (RelativeLayout.LayoutParams) layoutParam;
                relativeP.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeP.setMargins(relativeP.leftMargin, relativeP.topMargin, relativeP.rightMargin,
                    context.getResources().getDimensionPixelSize(R.dimen.face_view_portrait_bottom_margin));
                faceView.setLayoutParams(relativeP);
            } else {
                AaLog.error(TAG, "faceView is not in RelativeLayout");
            }
        }
    }

    /**
     * hide
     */
    public void hide() {
        // Unlike the SUCCESS path in showAnimation, hide also cancels the running CoAuth.
        layout.setVisibility(View.GONE);
        CoAuthManagerProxy.getInstance().cancelCoAuth();
        StateManager.getInstance().setLoading(false);
    }

    /**
     * stopAnimIfRunning
     */
    public void stopAnimIfRunning() {
        // A reset is done only while an animation is running.
        if (faceView.isAnimating()) {
            faceView.reset();
        }
    }

    /**
     * setOrientation
     *
     * @param screenOrientation Configuration
     */
    public void setOrientation(int screenOrientation) {
        orientation = screenOrientation;
        // The value is stored even when invalid; anything but landscape or portrait, such as
        // ORIENTATION_UNDEFINED, is only logged and leaves the layout unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustLayoutForOrientation(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjustLayoutForOrientation(false);
        } else {
            AaLog.error(TAG, "invalid orientation :" + orientation);
        }
    }

    /**
     * setCoAuthBackground
     *
     */
    public void setCoAuthBackground() {
        AaLog.info(TAG, "set coauth background");
        // The device image from OnehopSdkAdapter takes precedence; the blurred wallpaper is used
        // only when none is available.
        Optional<Bitmap> bitmap = OnehopSdkAdapter.getInstance().getDeviceBitmap();
        if (bitmap.isPresent()) {
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap.get());
            layout.setBackground(bd);
        } else {
            setBlurBackground();
        }
    }

    /**
     * showAnimation
     *
     * @param type animation type
     */
    public void showAnimation(FaceAnimationType type) {
        if (layout == null) {
            AaLog.error(TAG, "mFacAuthenticationLayout is null");
            return;
        }

        // The background and loading flag are set only when the panel turns visible, so repeated
        // calls while it is shown do not reload the background.
        if (layout.getVisibility() != View.VISIBLE) {
            setCoAuthBackground();
            layout.setVisibility(View.VISIBLE);
            StateManager.getInstance().setLoading(true);
        }

        String hintMessage;
        // Cleared on every call, so only the failure branch leaves it true for a double-tap retry.
        authFailed = false;
        if (faceView != null) {
            switch (type) {
                case FACE_ANIMATION_TYPE_RUNNING:
                    animState = FaceView.FACE_IDLE_ANIM;
                    hintMessage = context.getResources().getString(R.string.face_authenticate_connecting);
                    break; // will continue
                case FACE_ANIMATION_SUCCESS:
                    // Success hides the panel and returns without touching the face view or the
                    // hint text, and without cancelling CoAuth.
                    layout.setVisibility(View.GONE);
                    StateManager.getInstance().setLoading(false);
                    AaLog.info(TAG, "face detection success");
                    return;
                default:
                    authFailed = true;
                    animState = FaceView.FACE_DETECTING_ANIM;
                    hintMessage = context.getResources().getString(R.string.face_authenticate_connect_fail_notify);
                    break;
            }
            // FaceView.setState drops requests while animating, so any running animation is
            // stopped first to make the new state take effect.
            if (faceView.isAnimating()) {
                faceView.reset();
            }
            messageView.setText(hintMessage);
            // Passes animListener so the end of this animation reaches onAnimationEnd.
            faceView.setState(animState, animListener);
        }
    }
}
