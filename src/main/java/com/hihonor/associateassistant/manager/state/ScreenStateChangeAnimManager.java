/*
 * Coordinates a masking overlay shown during phone screen changes with the phone-info changes that
 * arrive during it. A Handler set through setHandler receives integer codes from this class: 3, 4
 * and queued change types for info changes, 6 to start a screen mark, 8 with a bitmap, 5 as a
 * timeout, and 7 to remove the mask. onScreenShotResult or onScreenShotCancelled is expected to be
 * called back afterwards. While mIsAnimationPlaying is set, incoming changes wait in a queue, and
 * flushPendingChanges sends them in arrival order. showScreenChangeAnim must run first, because it
 * inflates the mask that attachMaskingLayout and exitScreenChangeAnim need.
 */
package com.hihonor.associateassistant.manager.state;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.CommonUtils;
import com.hihonor.associateassistant.utils.QrUtils;
import com.hihonor.associateassistant.views.PhoneScreenBaseView;

import java.util.LinkedList;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenStateChangeAnimManager {
    /**
     * Log lines from this class carry PhoneScreenBaseView's simple name as their tag.
     */
    private static final String TAG = PhoneScreenBaseView.class.getSimpleName();
    private static ScreenStateChangeAnimManager instance;
    /**
     * This view and the mask are inflated together on the first showScreenChangeAnim and kept for
     * the singleton's lifetime, bound to that first layout's Context.
     */
    private ImageView mScreenShotImage;

    private Handler mScreenStateChangeHandler;

    /**
     * Each entry pairs a change code with the device info to send. Only flushPendingChanges
     * removes entries, and the queue has no locking.
     */
    private Queue<ChangePhoneInfos> mChangePhoneInfoQueue = new LinkedList<>();

    private View mScreenChangeMaskingLayout;

    /**
     * Set by showScreenChangeAnim. Cleared by a screenshot result or cancellation, by any flush,
     * or by mAnimationRunnable after 2000 ms, whichever comes first. While it is set, changes stay
     * queued and exitScreenChangeAnim does nothing.
     */
    private AtomicBoolean mIsAnimationPlaying = new AtomicBoolean(false);
    /**
     * Created once and reused so that removeCallbacks can cancel the previous pending reset before
     * a new one is posted.
     */
    private Runnable mAnimationRunnable;

    private ScreenStateChangeAnimManager() {
    }

    public static synchronized ScreenStateChangeAnimManager getInstance() {
        if (instance == null) {
            instance = new ScreenStateChangeAnimManager();
        }
        return instance;
    }

    /**
     * Sends code 8 with the bitmap 200 ms later; if there is no handler, the bitmap is not sent.
     */
    private void sendBitmapDelayed(Bitmap bitmap) {
        if (mScreenStateChangeHandler == null) {
            AaLog.error(TAG, "mScreenStateChangeHandler == null");
            return;
        }
        Message message = mScreenStateChangeHandler.obtainMessage(8);
        message.obj = bitmap;
        mScreenStateChangeHandler.sendMessageDelayed(message, 200);
    }

    /**
     * Every path that ends an animation comes through here, so clearing the flag first makes later
     * changes go out directly instead of being queued. Entries drain in FIFO order, each with its
     * own code. Entries with null info are dropped, and with no handler the queue is still
     * emptied, so those changes are lost.
     */
    private void flushPendingChanges() {
        mIsAnimationPlaying.set(false);
        while (!mChangePhoneInfoQueue.isEmpty()) {
            ChangePhoneInfos changePhoneInfo = mChangePhoneInfoQueue.poll();
            if (changePhoneInfo != null && changePhoneInfo.getPhoneInfo() != null) {
                if (mScreenStateChangeHandler != null) {
                    mScreenStateChangeHandler.sendMessage(mScreenStateChangeHandler.obtainMessage(
                            changePhoneInfo.getChangeType(),
                            changePhoneInfo.getPhoneInfo()));
                }
            }

        }
    }

    /**
     * Keeps at most one code 5 pending and restarts its countdown on each call; cancelExitAnim
     * removes it.
     */
    private void scheduleAnimTimeout() {
        if (mScreenStateChangeHandler == null) {
            AaLog.error(TAG, "mScreenStateChangeHandler == null");
            return;
        }

        // 移除旧的超时消息（如果有）
        mScreenStateChangeHandler.removeMessages(5);
        // 发送新的超时检查消息，间隔 2 秒
        mScreenStateChangeHandler.sendMessageDelayed(
                mScreenStateChangeHandler.obtainMessage(5), 2000);
    }

    /**
     * Only deviceInfo is queued and sent; phoneInfo is used only to detect rotation. The change is
     * queued before any check, so even when the rotation branch returns early, a later flush still
     * sends it. Example: with no animation and no rotation, code 3 goes out with deviceInfo, then
     * the queued entry follows with messageType.
     */
    public void queuePhoneInfoChange(
            int messageType,
            PhoneInfoLiveData.PhoneInfo phoneInfo,
            PhoneInfoLiveData.PhoneInfo deviceInfo) {
        if (phoneInfo == null || deviceInfo == null) {
            AaLog.error(TAG, "phoneInfo == null or deviceInfo == null");
            return;
        }
        ChangePhoneInfos changePhoneInfo = new ChangePhoneInfos(messageType, deviceInfo);

        // 添加到队列
        mChangePhoneInfoQueue.offer(changePhoneInfo);

        // 检查方向是否变化
        if (isRotationChanged(phoneInfo, deviceInfo)) {
            if (mScreenStateChangeHandler != null) {
                // On rotation, code 4 is sent and the queued changes keep waiting, even if no
                // animation is playing.
                mScreenStateChangeHandler.sendMessage(mScreenStateChangeHandler.obtainMessage(4, deviceInfo));
            }
            return;
        }
        // While an animation is playing the change stays queued; the screenshot result or its
        // cancellation flushes it. Otherwise code 3 is sent and every queued change with it.
        if (!mIsAnimationPlaying.get()) {
            if (mScreenStateChangeHandler != null) {
                mScreenStateChangeHandler.sendMessage(mScreenStateChangeHandler.obtainMessage(3, deviceInfo));
            }
            flushPendingChanges();
        }
    }

    /**
     * Does nothing before the mask exists, while an animation is playing, or when the mask's
     * Context is not an Activity. Otherwise it plays the hide animation and asks the handler for
     * code 7 when it ends, or at once if no animation was loaded.
     */
    public void exitScreenChangeAnim() {
        AaLog.info(TAG, "method exitScreenChangeAnim enter...");
        if (mScreenChangeMaskingLayout != null) {
            if (mIsAnimationPlaying.get()) {
                AaLog.info(TAG, "is screenshot, no need exit screen layout...");
                return;
            }
            if (!(mScreenChangeMaskingLayout.getContext() instanceof Activity)) {
                return;
            }
            Activity mActivity = (Activity) mScreenChangeMaskingLayout.getContext();
            Animation mHideScreenChangeAnim = AnimationUtils.loadAnimation(
                    mActivity,
                    R.anim.switch_full_screen_status_anim);
            if (mHideScreenChangeAnim != null) {
                mHideScreenChangeAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        AaLog.info(TAG, "anim start....");
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // skip hiding if a new screen change animation has started meanwhile
                        AaLog.info(TAG, "anim end...");
                        if (mIsAnimationPlaying.get() == false
                                && mScreenStateChangeHandler != null) {
                            mScreenStateChangeHandler.sendMessage(mScreenStateChangeHandler.obtainMessage(7));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        AaLog.info(TAG, "anim repeat");
                    }
                });
                mScreenChangeMaskingLayout.startAnimation(mHideScreenChangeAnim);
            } else {
                if (mScreenStateChangeHandler != null) {
                    mScreenStateChangeHandler.sendMessage(mScreenStateChangeHandler.obtainMessage(7));
                }
            }
        } else {
            AaLog.info(TAG, "is screenshot, no need exit screen layout...");
        }
    }

    public void setHandler(Handler handler) {
        mScreenStateChangeHandler = handler;
    }

    /**
     * Removes every child, including the mask if it was attached here.
     */
    public void clearLayout(RelativeLayout relativeLayout) {
        if (relativeLayout == null) {
            return;
        }
        relativeLayout.removeAllViews();
    }

    /**
     * Reports no change only when both orientations match and either the cached device mode
     * already equals them or StateManager is projecting. Example: phone 1, device 1, cache 0, not
     * projecting returns true and caches 1; the same call again returns false. Phone 0 with device
     * 1 returns true whatever the cache holds.
     */
    public boolean isRotationChanged(
            PhoneInfoLiveData.PhoneInfo phoneInfo,
            PhoneInfoLiveData.PhoneInfo deviceInfo) {
        if (phoneInfo == null || deviceInfo == null) {
            AaLog.error(TAG, "phoneInfo == null || deviceInfo == null");
            return false;
        }
        int mDeviceRotationCache = CommonUtils.getDeviceMode();
        if (phoneInfo.getOrientation() == deviceInfo.getOrientation()
                && (mDeviceRotationCache == deviceInfo.getOrientation()
                || StateManager.getInstance().isProjecting())) {
            return false;
        }
        CommonUtils.setDeviceMode(deviceInfo.getOrientation());
        AaLog.info(TAG, "rotation on changed...  " + phoneInfo.getOrientation());
        return true;
    }

    /**
     * Runs the exit path first, then drops any pending code 5 timeout, even when the exit returned
     * early because an animation was playing.
     */
    public void cancelExitAnim() {
        exitScreenChangeAnim();
        if (mScreenStateChangeHandler == null) {
            AaLog.error(TAG, "mAnimTimeouthandler is null");
            return;
        }
        // 移除旧的超时消息（如果有）
        mScreenStateChangeHandler.removeMessages(5);
    }

    /**
     * The flag is cleared before anything else. With a null callback it flushes and returns.
     * Otherwise the finally block always runs the callback and flushes, even after the early
     * returns for a null or recycled bitmap or missing views. With resultCode 0 the image shows a
     * blurred copy and code 8 carries the original; if blurring fails, the original is shown and
     * no code 8 is sent. Any other code sends code 8 and leaves the image as it was. The timeout
     * is scheduled only when the bitmap and views were usable.
     */
    public void onScreenShotResult(int resultCode, Bitmap bitmap, ShowScreenMarkCallback showScreenMarkCallback) {
        AaLog.info(TAG, "screenShotResultComplete...");

        mIsAnimationPlaying.set(false);
        if (showScreenMarkCallback == null) {
            AaLog.error(TAG, "callback == null, return");
            flushPendingChanges();
            return;
        }

        try {
            if (bitmap == null || bitmap.isRecycled()) {
                AaLog.error(TAG, "mScreenShotBitmap is null or mScreenShotBitmap is recycled, return");
                return;
            }

            if (mScreenChangeMaskingLayout == null || mScreenShotImage == null) {
                AaLog.error(TAG, "screenChangMaskingLayout is null or mScreenShotImage is null, return");
                return;
            }
            AaLog.info(TAG, "copyResult is {}", resultCode);
            if (resultCode == 0) {
                Optional<Bitmap> resultOpt = QrUtils.blurBitmap(
                        mScreenChangeMaskingLayout.getContext(),
                        bitmap, 25, 0.1f
                );
                if (resultOpt.isPresent()) {
                    Bitmap resultBitmap = resultOpt.get();
                    mScreenShotImage.setImageBitmap(resultBitmap);
                    sendBitmapDelayed(bitmap);
                } else {
                    AaLog.warn(TAG, "resultOpt not present");
                    // blur fail, use old bitmap
                    mScreenShotImage.setImageBitmap(bitmap);
                }
            } else {
                sendBitmapDelayed(bitmap);
            }

            scheduleAnimTimeout();
        } finally {
            showScreenMarkCallback.onScreenMarked();
            flushPendingChanges();
        }
    }

    /**
     * Ends the same way as a result but without a screenshot: the flag is cleared, a non-null
     * callback runs, and the queued changes are flushed.
     */
    public void onScreenShotCancelled(ShowScreenMarkCallback showScreenMarkCallback) {
        mIsAnimationPlaying.set(false);
        if (showScreenMarkCallback != null) {
            showScreenMarkCallback.onScreenMarked();
        }
        flushPendingChanges();
    }

    /**
     * With a null layout or callback, no animation starts and the queued changes flush at once.
     * Otherwise any running mask animation is cancelled, the flag is set, code 6 goes out with the
     * callback, and a flag reset is posted 2000 ms later in case no result arrives. Without a
     * handler, the flag stays unset and nothing is sent.
     */
    public void showScreenChangeAnim(RelativeLayout relativeLayout, ShowScreenMarkCallback callback) {
        AaLog.debug(TAG, "showScreenChangeAnim...");
        if (relativeLayout == null || callback == null) {
            ScreenStateChangeAnimManager.getInstance().flushPendingChanges();
            return;
        }

        if (mScreenChangeMaskingLayout == null) {
            mScreenChangeMaskingLayout = LayoutInflater.from(relativeLayout.getContext())
                    .inflate(R.layout.screen_change_masking_layout, relativeLayout, false);
            mScreenShotImage = mScreenChangeMaskingLayout.findViewById(R.id.screen_shot_image);
        }

        if (mScreenChangeMaskingLayout.getAnimation() != null) {
            mScreenChangeMaskingLayout.getAnimation().cancel();
        }
        mScreenChangeMaskingLayout.clearAnimation();
        if (mScreenStateChangeHandler != null) {
            if (mAnimationRunnable == null) {
                mAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mIsAnimationPlaying.set(false);
                    }
                };
            }
            // Cancelling the earlier reset stops a previous animation's timer from clearing the
            // flag for this one.
            mScreenStateChangeHandler.removeCallbacks(mAnimationRunnable);
            mIsAnimationPlaying.set(true);

            mScreenStateChangeHandler.sendMessage(mScreenStateChangeHandler.obtainMessage(6, callback));
            mScreenStateChangeHandler.postDelayed(mAnimationRunnable, 2000);
        }
    }

    /**
     * Needs the mask created by showScreenChangeAnim. It empties the target, then empties the
     * mask's current parent, because a View that has a parent cannot be added elsewhere; this also
     * removes that parent's other children. If the mask has no parent yet, only an error is logged
     * and the mask is still added.
     */
    public void attachMaskingLayout(RelativeLayout relativeLayout) {
        if (relativeLayout == null || mScreenChangeMaskingLayout == null) {
            AaLog.error(TAG, "maskingLayout == null or mScreenChangeMaskingLayout == null");
            return;
        }
        relativeLayout.removeAllViews();

        ViewParent viewParent = mScreenChangeMaskingLayout.getParent();
        if (viewParent instanceof RelativeLayout) {
            ((RelativeLayout) viewParent).removeAllViews();
        } else {
            AaLog.error(TAG, "viewParent not instanceof RelativeLayout");
        }
        // add mask layout on relativeLayout
        relativeLayout.addView(mScreenChangeMaskingLayout);
    }

    /**
     * onScreenMarked is called by onScreenShotResult whenever its callback is non-null, and by
     * onScreenShotCancelled.
     */
    public interface ShowScreenMarkCallback {
        /**
         * 封装显示完成截屏后的调用
         */
        void onScreenMarked();
    }

    /**
     * Pairs the code a change is later sent with and the info passed as that message's object.
     */
    private static class ChangePhoneInfos {
        private int changeType;
        private PhoneInfoLiveData.PhoneInfo phoneInfo;

        ChangePhoneInfos(int changeType, PhoneInfoLiveData.PhoneInfo phoneInfo) {
            this.changeType = changeType;
            this.phoneInfo = phoneInfo;
        }

        public PhoneInfoLiveData.PhoneInfo getPhoneInfo() {
            return phoneInfo;
        }

        public int getChangeType() {
            return changeType;
        }
    }
}
