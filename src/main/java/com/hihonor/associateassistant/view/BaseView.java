package com.hihonor.associateassistant.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.model.AaEvent;
import com.hihonor.associateassistant.model.MoveDataContainer;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.associateassistant.utils.ViewCommonUtil;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Display Base View
 *
 */
public abstract class BaseView extends ViewGroup implements View.OnLongClickListener, View.OnClickListener,
        View.OnTouchListener {
    /**
     * log tag
     */
    protected String tag = "BaseView";

    /**
     * Point with touch down
     */
    protected Point touchDownPosition = new Point(0, 0);

    /**
     * Extended layout parameters
     */
    protected WindowManagerEx.LayoutParamsEx layoutParamsEx;

    /**
     * Drag and snap state; the move handlers keep the last raw touch point in it,
     * and use the end fields as the raw touch-down point.
     */
    protected MoveDataContainer moveData = new MoveDataContainer();

    /**
     * Status bar height
     */
    protected int statusBarHeight;

    /**
     * Window layout parameters
     */
    protected WindowManager.LayoutParams layoutParams;

    /**
     * context
     */
    protected Context context;

    /**
     * Display window manager
     */
    protected WindowManager windowManager;

    /**
     * Display view
     */
    protected View contentView;

    /**
     * Handler message sender
     */
    protected ManagerMsgSender msgSender;

    /**
     * Is showing
     */
    protected boolean showing = false;

    /**
     * View width unit (px)
     */
    protected int viewWidthPx;

    /**
     * View height unit (px)
     */
    protected int viewHeightPx;

    /**
     * Animation flag
     */
    private AtomicBoolean animating = new AtomicBoolean(false);

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.context = context;
    }

    /**
     * This constructor and the three-argument one both pass their own context upward and keep it,
     * so every constructor leaves context set.
     */
    public BaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Called from show and showAt only while contentView is null, before initContentView, so each
     * view is built once and reused until release clears it.
     */
    protected abstract void createContentView();
    protected abstract void initContentView();

    /**
     * Empty because the real layout happens inside the window given by contentView; this ViewGroup
     * never positions children itself.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Update the drag position and record the latest raw touch coordinates
     *
     * @param cellX The x coordinate to be moved to
     * @param cellY The y coordinate to be moved to
     * @param motion Touch event
     */
    protected void updateDragPosition(int cellX, int cellY, MotionEvent motion) {
        // A null event leaves both moveData and the window position untouched.
        if (motion == null) {
            AaLog.error(tag, "motionEvent is null");
            return;
        }

        moveData.setCellX(cellX);
        moveData.setCellY(cellY);

        // Writes only the cached layout params; the window itself moves when updateWindowLayout
        // runs afterward, as onTouch does.
        layoutParams.x = moveData.getCellX();
        layoutParams.y = moveData.getCellY();

        // The raw coordinates are kept as the last touch point.
        moveData.setLastTouchX(motion.getRawX());
        moveData.setLastTouchY(motion.getRawY());
    }

    /**
     * Runs for each animation frame and applies whichever of x and y the animator supplies, so a
     * property that is missing keeps its current value.
     */
    private void onMoveAnimationUpdate(ValueAnimator value) {
        Optional<Integer> xValueIntegerOptional = getAnimatedIntValue(value, "x");
        if (xValueIntegerOptional.isPresent()) {
            layoutParams.x = xValueIntegerOptional.get();
        }

        Optional<Integer> yValueIntegerOptional = getAnimatedIntValue(value, "y");
        if (yValueIntegerOptional.isPresent()) {
            layoutParams.y = yValueIntegerOptional.get();
        }

        // Does nothing while the window is not showing, so an animation after hide only changes
        // the params.
        updateWindowLayout();
    }

    /**
     * Get the int value of the current animation
     *
     * @param value Animated value
     * @param propertyName Attribute name
     *
     * @return Attribute value
     */
    protected Optional<Integer> getAnimatedIntValue(ValueAnimator value, String propertyName) {
        if (value == null || propertyName == null) {
            AaLog.error(tag, "valueAnimator is null or key is null");
            return Optional.empty();
        }

        Object valueInteger = value.getAnimatedValue(propertyName);
        // A non-Integer value, including null for a name the animator does not know, gives an
        // empty result rather than a cast error.
        if (valueInteger instanceof Integer) {
            return Optional.of((Integer) valueInteger);
        } else {
            return Optional.empty();
        }
    }

    protected void handleActionDown(MotionEvent motionEvent) {
        if (motionEvent == null) {
            AaLog.error(tag, "motionEvent is null on handleActionDown");
            return;
        }
        // The raw touch-down point is the drag origin; handleActionMove measures deltas from it
        // and snapToEdge compares the release point with it.
        moveData.setEndX(motionEvent.getRawX());
        moveData.setEndY(motionEvent.getRawY());

        moveData.setLastTouchX(motionEvent.getRawX());
        moveData.setLastTouchY(motionEvent.getRawY());

        // Records the window origin at touch-down; each move adds the finger delta to this fixed
        // point rather than to the moving position, so errors do not build up.
        touchDownPosition.set(layoutParams.x, layoutParams.y);
    }

    protected void handleActionMove(MotionEvent motionEvent) {
        if (motionEvent == null) {
            AaLog.error(tag, "motionEvent is null not need to move");
            return;
        }
        // Start fields here hold the finger delta since touch-down. For example, down at raw (100,
        // 200) and now at (130, 180) gives a delta of (30, -20).
        moveData.setStartX(motionEvent.getRawX() - moveData.getEndX());
        moveData.setStartY(motionEvent.getRawY() - moveData.getEndY());

        // Float.intValue truncates toward zero, so fractional deltas are dropped. For example,
        // window at (50, 400) plus a delta of (30.7, -20.4) gives (80, 379).
        updateDragPosition(Float.valueOf(touchDownPosition.x + moveData.getStartX()).intValue(),
                Float.valueOf(touchDownPosition.y + moveData.getStartY()).intValue(), motionEvent);
    }

    /**
     * Keep the window inside the screen bounds after a drag
     *
     * @param offsetX Raw x coordinate of the release
     * @param offsetY Raw y coordinate of the release
     */
    protected void snapToEdge(float offsetX, float offsetY) {
        // The start is the position after the drag, captured before any clamping so the animation
        // begins where the finger left the window.
        int startX = layoutParams.x;
        int startY = layoutParams.y;

        int endX = startX;
        int endY = startY;

        // The test uses the window's horizontal centre, so the window is pulled back once more
        // than half of it has passed the left edge.
        if (ViewCommonUtil.isLeftOfScreen(startX + layoutParams.width / 2)) {
            endX = ViewCommonUtil.phoneDeviceNameWidthQuarter - layoutParams.width / 2;
        }

        // Tested against endX, so a value already moved by the left check is checked again on the
        // right.
        if (ViewCommonUtil.isOutOfRight(endX + layoutParams.width / 2, Environment.getScreenWidth())) {
            endX = Environment.getScreenWidth()
                    - layoutParams.width / 2 - ViewCommonUtil.phoneDeviceNameWidthQuarter;
        }

        if (ViewCommonUtil.isAboveTop(startY, statusBarHeight)) {
            endY = statusBarHeight - ViewCommonUtil.topMargin - DisplayUtils.getDefaultMarginPx();
        }

        int screenHeight = Environment.getScreenHeight();
        if (ViewCommonUtil.isOutOfBottom(endY, screenHeight)) {
            // The bottom limit leaves room for the navigation bar, one label layout height and the
            // default margin.
            endY = screenHeight - AaMagicCommonUtil.getNavigationBarHeight()
                    - Environment.getContext().getResources().getDimensionPixelSize(R.dimen.label_layout_height)
                    - DisplayUtils.getDefaultMarginPx();
        }

        moveData.setOffsetX(offsetX);
        moveData.setOffsetY(offsetY);

        // The gesture counts as a real move only if the release is more than getMode pixels from
        // the touch-down point on either axis; the result is stored as the enabled flag.
        boolean isReachMinMoveDistance = Math.abs(moveData.getOffsetX() - moveData.getEndX())
                > moveData.getMode() || Math.abs(moveData.getOffsetY() - moveData.getEndY()) > moveData.getMode();
        moveData.setEnabled(isReachMinMoveDistance);

        AaLog.debug(tag, "startX: {}, , endX: {}, startY: {}, endY: {}", startX, endX, startY, endY);

        // The animation is skipped when no clamping was needed, so there is no zero-length
        // animation and no new animator.
        if (startX != endX || startY != endY) {
            playMoveAnimation(startX, startY, endX, endY);
        }
        // The final position is set at once so that saveWindowPosition stores the target; the
        // animation still updates the params frame by frame from start to end.
        layoutParams.x = endX;
        layoutParams.y = endY;
    }

    /**
     * Play the move animation
     *
     * @param startX x-axis start position
     * @param startY y-axis start position
     * @param endX x-axis end position
     * @param endY y-axis end position
     */
    private void playMoveAnimation(int startX, int startY, int endX, int endY) {
        AaLog.debug(tag, "Going to play move animation from ({},{}) to ({}, {})", startX, startY, endX, endY);
        PropertyValuesHolder x = PropertyValuesHolder.ofInt("x", startX, endX);
        PropertyValuesHolder y = PropertyValuesHolder.ofInt("y", startY, endY);
        // A new animator replaces any earlier one in moveData; the end callback below clears it
        // only if it is still the stored one.
        moveData.setAnimator(ObjectAnimator.ofPropertyValuesHolder(x, y));

        moveData.getAnimator().addUpdateListener(value -> {
            this.onMoveAnimationUpdate(value);
        });
        // Passes no end callback; runMoveAnimator still clears the animator and the animating flag
        // when the animation ends.
        runMoveAnimator(null);
    }

    /**
     * Run control bar slide animation
     *
     * @param runnable Callback invoked when the animation ends
     */
    protected void runMoveAnimator(Consumer<Animator> runnable) {
        // The interpolator is created once and shared by all later move animations.
        if (moveData.getInterpolator() == null) {
            moveData.setInterpolator(new DecelerateInterpolator());
        }
        moveData.getAnimator().setInterpolator(moveData.getInterpolator());
        moveData.getAnimator().addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Guards against the animator having been replaced or cleared before this end
                    // callback fires.
                    if (moveData == null || moveData.getAnimator() == null) {
                        return;
                    }
                    // Listeners are removed before the animator is dropped so that a finished
                    // animator keeps no reference to this view.
                    moveData.getAnimator().removeAllUpdateListeners();
                    moveData.getAnimator().removeAllListeners();
                    moveData.setAnimator(null);
                    if (runnable != null) {
                        runnable.accept(animation);
                    }
                } finally {
                    // Cleared in finally so that an exception in the callback cannot leave
                    // isAnimating stuck at true.
                    animating.set(false);
                }
            }
        });
        // Set before start so that isAnimating is already true during the first frame.
        animating.set(true);
        moveData.getAnimator().setDuration(moveData.getDuration()).start();
    }

    protected boolean isAnimating() {
        return animating.get();
    }

    /**
     * Initialize WindowManager
     *
     * @param msgSender The sender instance of handler
     */
    public void init(ManagerMsgSender msgSender) {
        // Must run before show, showAt, or any touch or layout method, since all of them use
        // layoutParams and windowManager without a null check.
        windowManager = Environment.getWindowManager();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // The overlay takes no focus and lets touches outside it pass through to the windows
        // below, so the app underneath stays usable while the window floats.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

        // With TOP | START gravity, x and y are offsets from the top-left corner, which is the
        // frame that every position calculation here uses.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.RGBA_8888;

        layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.addHwFlags(128);
        layoutParamsEx.setTrustedOverlay(layoutParams);
        this.msgSender = msgSender;

        // The status bar height is also shared through StateManager.
        this.statusBarHeight = AaMagicCommonUtil.getStatusBarHeight();
        StateManager.getInstance().setStatusBarHeight(statusBarHeight);
    }

    /**
     * Get root view
     *
     * @return View object
     */
    @Override
    public View getRootView() {
        return contentView;
    }

    public int getViewHeight() {
        // The window is larger than the content by the default margin on each side;
        // updateLayoutParams and setWindowPosition size it the same way.
        return viewHeightPx + DisplayUtils.getDefaultMarginPx() * 2;
    }

    public int getViewWidth() {
        AaLog.info(tag, "width:{},height:{}", viewWidthPx, viewHeightPx);
        return viewWidthPx + DisplayUtils.getDefaultMarginPx() * 2;
    }

    /**
     * Get the x coordinate of the window to display
     *
     * @return x coordinate of the window to display
     */
    public int getxPosition() {
        // Places the window at the right edge, inset by the right margin and the default margin.
        return Environment.getScreenWidth() - viewWidthPx - ViewCommonUtil.defaultRightMargin
                - DisplayUtils.getDefaultMarginPx();
    }

    /**
     * Get the y coordinate of the window to display
     *
     * @return y coordinate of the window to display
     */
    public int getyPosition() {
        // In landscape the window sits near the top; otherwise it is centred vertically, shifted
        // up by the margin.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return AaMagicCommonUtil.getStatusBarHeight() - DisplayUtils.getDefaultMarginPx();
        }
        return Environment.getScreenHeight() / 2 - viewHeightPx / 2
                - DisplayUtils.getDefaultMarginPx();
    }

    /**
     * Check if showing
     *
     * @return true is showing
     */
    public boolean isShowing() {
        AaLog.info(tag, "isShowOn:" + showing);
        return showing;
    }

    /**
     * Update layout parameter
     */
    protected void updateLayoutParams() {
        // The position comes from StateManager, which saveWindowPosition updates after each touch,
        // so show restores the last place the window was dragged to.
        layoutParams.x = StateManager.getInstance().getPosX();
        layoutParams.y = StateManager.getInstance().getPosY();
        layoutParams.width = viewWidthPx + DisplayUtils.getDefaultMarginPx() * 2;
        layoutParams.height = viewHeightPx + DisplayUtils.getDefaultMarginPx() * 2;
    }

    /**
     * Set the position when displayed in the window
     *
     * @param x The x coordinate of the control bar displayed in the window
     * @param y The y coordinate where the control bar is displayed in the window
     */
    protected void setWindowPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = viewWidthPx + DisplayUtils.getDefaultMarginPx() * 2;
        layoutParams.height = viewHeightPx + DisplayUtils.getDefaultMarginPx() * 2;
    }

    /**
     * Update window parameters
     */
    public void updateWindowLayout() {
        // updateViewLayout on a view that was never added would fail, so it is called only while
        // the window is showing.
        if (showing) {
            try {
                windowManager.updateViewLayout(contentView, layoutParams);
            } catch (WindowManager.BadTokenException e) {
                AaLog.error(tag, "update mBaseView : " + contentView + " occur BadTokenException");
            } catch (IllegalArgumentException e) {
                AaLog.error(tag, "update mBaseView : " + contentView + " occur IllegalArgumentException");
            }
        }
    }

    /**
     * Save the current window coordinates
     */
    protected void saveWindowPosition() {
        StateManager.getInstance().setViewInfo(layoutParams.x, layoutParams.y,
                layoutParams.width, layoutParams.height);
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Destroy view
     */
    public void release() {
        // hide runs before contentView is cleared so that the view that was actually added is the
        // one removed.
        hide();
        contentView = null;
    }

    /**
     * onTouch callback
     *
     * @param view View object triggered by touch event
     * @param motionEvent Touch event
     * @return Move state
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == null || motionEvent == null) {
            AaLog.error(tag, "view is null or motionEvent is null");
            return false;
        }
        // The single-pointer path handles the whole gesture and returns false, so the touch is not
        // consumed here.
        if (motionEvent.findPointerIndex(0) == 0
                && motionEvent.getPointerCount() == 1) {
            AaLog.debug(tag, "BaseView onTouch.");
            handleTouchEvent(motionEvent);
            updateWindowLayout();
            saveWindowPosition();
            return false;
        }

        // Only multi-touch reaches this point; on release the window is still snapped and saved so
        // it cannot be left off screen.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            snapToEdge(motionEvent.getRawX(), motionEvent.getRawY());
            updateWindowLayout();
            saveWindowPosition();
        }

        return super.onTouchEvent(motionEvent);
    }

    /**
     * Handle touch events
     *
     * @param motionEvent Touch event
     */
    private void handleTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            AaLog.error(tag, "motionEvent is null");
            return;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(motionEvent);
                // Once the user drags, the position counts as custom.
                StateManager.getInstance().setCustomPosition(true);
                break;
            case MotionEvent.ACTION_UP:
                snapToEdge(motionEvent.getRawX(), motionEvent.getRawY());
                break;
            default:
                break;
        }
    }

    /**
     * Pop up window
     */
    public void show() {
        if (showing) {
            return;
        }

        try {
            updateLayoutParams();
            if (contentView == null) {
                createContentView();
                initContentView();
            }
            // If addView throws, showing stays false, so a later call can try again.
            windowManager.addView(contentView, layoutParams);
            showing = true;
        } catch (WindowManager.BadTokenException e) {
            AaLog.error(tag, "mBaseView : " + contentView + " , BadTokenException");
        } catch (IllegalArgumentException e) {
            AaLog.error(tag, "mBaseView : " + contentView + " fail : IllegalArgumentException");
        }
    }

    public void showAt(int x, int y) {
        if (showing) {
            return;
        }

        try {
            setWindowPosition(x, y);
            if (contentView == null) {
                createContentView();
                initContentView();
            }
            windowManager.addView(contentView, layoutParams);
            showing = true;
        } catch (WindowManager.BadTokenException e) {
            AaLog.error(tag, "paint mBaseView : " + contentView + " BadTokenException");
        } catch (IllegalArgumentException e) {
            AaLog.error(tag, "paint mBaseView : " + contentView + " fail : IllegalArgumentException");
        }
    }

    /**
     * Hidden window
     */
    public void hide() {
        if (showing) {
            try {
                windowManager.removeView(contentView);
            } catch (WindowManager.BadTokenException e) {
                AaLog.error(tag, "remove mBaseView : " + contentView + " BadTokenException");
            } catch (IllegalArgumentException e) {
                AaLog.error(tag, "remove mBaseView : " + contentView + ", IllegalArgumentException");
            }
            // The flag is cleared even when removal fails, so a later show adds the view again.
            showing = false;
        }
    }

    /**
     * Remove handler messages
     *
     * @param msgId Message type
     */
    void removeHandlerMessage(int msgId) {
        AaLog.debug(tag, "removeHandlerMsg msgId:{}", msgId);
        if (msgSender != null) {
            msgSender.removeMessage(msgId);
        }
    }

    /**
     * Refresh display layout parameters
     */
    public void refreshLayout() {
        updateLayoutParams();
        updateWindowLayout();
    }

    /**
     * Sending events
     *
     * @param event event object
     */
    protected void sendEvent(AaEvent event) {
        if (msgSender != null) {
            msgSender.postEvent(event);
        }
    }

    /**
     * Sending a message
     *
     * @param msgFlag Message type
     */
    protected void sendMessage(int msgFlag) {
        if (msgSender != null) {
            msgSender.sendEmptyMessage(msgFlag);
        }
    }

    /**
     * Sending a message
     *
     * @param msgFlag Message type
     * @param objectData Message data
     * @param <T> Data type
     */
    protected  <T> void sendMessageWithData(int msgFlag, T objectData) {
        if (msgSender != null) {
            msgSender.sendMessage(msgFlag, objectData);
        }
    }

    /**
     * Sending a message after a few milliseconds delay
     *
     * @param msgFlag Message type
     * @param data Message data
     * @param delayMillis Delay in milliseconds
     */
    void sendDelayedMessage(int msgFlag, String data, long delayMillis) {
        if (msgSender != null) {
            msgSender.sendMessageDelayed(msgFlag, data, delayMillis);
        }
    }

    public void makeVisible() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
