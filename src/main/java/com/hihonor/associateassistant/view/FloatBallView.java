/*
 * Draws a draggable floating ball in its own window that snaps to the left or right screen edge
 * and dims after a period without touches. Touches on the control button reach onTouch, which
 * cancels any pending dim and passes single-finger events to handleTouch. Down and move events
 * update the icon and delegate to the base drag handling, while an up event either counts as a
 * click or starts a snap. Both snapToEdge and showAt end in playMoveAnimation: its update callback
 * writes each animated x and y into layoutParams, and its end callback chooses the edge styling,
 * stores the final position in touchDownPosition and schedules the dim. init must run first,
 * because it inflates the layout and computes the pixel sizes the other methods read.
 */
package com.hihonor.associateassistant.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import androidx.annotation.Px;

import com.hihonor.android.widget.ImageView;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.associateassistant.manager.windows.ManagerMsgSender;
import com.hihonor.associateassistant.manager.windows.UiMessage;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.associateassistant.utils.AaMagicCommonUtil;
import com.hihonor.associateassistant.utils.DisplayUtils;
import com.hihonor.onehopassistantsdk.bdreport.BigDataReportUtil;
import com.hihonor.onehopassistantsdk.bdreport.ScreenOperReportEntry;

import java.util.Optional;

public class FloatBallView extends BaseView {
    private static final String TAG = "FloatBallView";

    private boolean isHidden = false;
    private int ballHeight = 0;
    private int ballWidth = 0;

    private int ballPadding = 0;
    private int edgeMargin = 0;

    private RelativeLayout packupLayout;

    private ImageView packupControlButton;

    private ImageView packupBackground;

    private boolean isMoved = false;

    private float downRawX;

    private float downRawY;

    /**
     * Handles the delayed dim message that is scheduled when a snap finishes. Code 101 is the same
     * value onTouch removes, so a single-finger touch within the delay cancels the dim.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                AaLog.warn(TAG, "Going to hide float ball.");
                isHidden = true;
                // Dims the whole ball to 30% opacity over 500 ms. Down and move events set the
                // alpha back to 1 and clear isHidden.
                packupLayout.animate().alpha(0.3f).setDuration(500).setListener(null);
            }
        }
    };

    public FloatBallView(Context context) {
        this(context, null);
    }

    public FloatBallView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    private int getSnapX(int touchPXWidth) {
        return calcSnapX(touchPXWidth);
    }

    /**
     * Adds the finger's travel since the down event, measured from the raw point in moveData, to
     * the window x held in touchDownPosition. For example, a down at raw 500 with the window at
     * 900 and a current raw x of 300 gives 900 + (300 - 500) = 700. The float difference is
     * truncated toward zero.
     */
    private int rawToWindowX(float rawX) {
        int touchWidth = Float.valueOf(rawX - moveData.getEndX()).intValue();
        return touchDownPosition.x + touchWidth;
    }

    /**
     * Same conversion as rawToWindowX, applied to the vertical axis.
     */
    private int rawToWindowY(float rawY) {
        int touchHeight = Float.valueOf(rawY - moveData.getEndY()).intValue();
        return touchDownPosition.y + touchHeight;
    }

    private void onActionDown(MotionEvent motionEvent) {
        // The raw down point is stored before the base drag handling runs, so later moves and the
        // up event measure their travel from it.
        moveData.setEndX(motionEvent.getRawX());
        moveData.setEndY(motionEvent.getRawY());
        packupLayout.setAlpha(1.0f);
        isHidden = false;
        handleActionDown(motionEvent);
        // Dropping the padding lets the long-press icon fill the button; handleTouch puts the
        // padding back on up.
        packupControlButton.setPadding(0, 0, 0, 0);
        if (StateManager.getInstance().isActive()) {
            packupControlButton.setImageResource(R.drawable.expand_long_click);
        } else {
            packupControlButton.setImageResource(R.drawable.expand_long_click_grey);
        }
        // Resource 0 clears the edge background that was shown after the last snap.
        packupBackground.setImageResource(0);
    }

    /**
     * Returns true for every event except an up that is treated as a click. Null arguments are
     * logged and reported as consumed.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        if (v == null || event == null) {
            AaLog.error(TAG, "view or motionEvent is null");
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                packupLayout.setAlpha(1.0f);
                isHidden = false;
                packupBackground.setImageResource(0);
                handleActionMove(event);
                return true;
            case MotionEvent.ACTION_UP:
                break;
            default:
                return true;
        }
        float endX = event.getRawX();
        float endY = event.getRawY();
        boolean isConsume = true;
        // An up within 10 px of the down point on both axes is a click, for example a down at
        // (500, 800) and an up at (506, 795). A larger offset on either axis is a drag: it stores
        // the up point in moveData and snaps from there.
        if (Math.abs(endX - moveData.getEndX()) < 10.0f &&
                Math.abs(endY - moveData.getEndY()) < 10.0f) {
            AaLog.debug(TAG, "Go on click.");
            onClick(v);
            // Returning false leaves the event unconsumed by this listener, after onClick has
            // already been called directly.
            isConsume = false;
        } else {
            // Nothing in this class clears isMoved, so after the first drag getEndPositionY takes
            // y from the stored offset instead of centring the ball.
            isMoved = true;
            moveData.setOffsetX(endX);
            moveData.setOffsetY(endY);
            snapToEdge(endX, endY);
        }

        packupControlButton.setPadding(ballPadding, ballPadding, ballPadding, ballPadding);
        if (StateManager.getInstance().isActive()) {
            packupControlButton.setImageResource(R.drawable.expand);
        } else {
            packupControlButton.setImageResource(R.drawable.expand_grey);
        }
        packupBackground.setImageResource(0);
        return isConsume;
    }

    /**
     * Runs when the last finger of a multi-finger gesture lifts. It puts back the normal padding
     * and icon, then snaps from the last recorded single-finger position.
     */
    private void restoreBallState() {
        packupControlButton.setPadding(ballPadding, ballPadding, ballPadding, ballPadding);
        packupControlButton.setImageResource(R.drawable.expand);
        packupBackground.setImageResource(0);
        snapToEdge(downRawX, downRawY);
    }

    /**
     * Uses a view animation with setFillAfter, so the drawn view keeps the final alpha after the
     * animation ends.
     */
    private void fadeView(View view, int duraction, float from, float to) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duraction);
        alphaAnimation.setFillAfter(true);
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * Without a drag the ball is centred: a 2400 px screen and a 168 px ball give (2400 - 168) / 2
     * = 1116. After a drag the ball is centred on the last up y, for example 2350 - 84 = 2266.
     * With a 126 px navigation bar that value is pulled up to 2400 - 126 - 168 = 2106.
     */
    private int getEndPositionY() {
        int endY;
        if (isMoved) {
            AaLog.debug(TAG, "mIsMoved is true.");
            endY = Float.valueOf(moveData.getOffsetY()).intValue() - (ballHeight / 2);
        } else {
            endY = (Environment.getScreenHeight() - ballHeight) / 2;
        }

        int navigationBarHeight = AaMagicCommonUtil.getNavigationBarHeight();
        if (endY + ballHeight >= Environment.getScreenHeight() - navigationBarHeight) {
            endY = Environment.getScreenHeight() - navigationBarHeight - ballHeight;
        }

        // The status bar limit is applied last, so when both limits cannot be met the top limit
        // wins.
        int statusBarHeight = AaMagicCommonUtil.getStatusBarHeight();
        if (endY < statusBarHeight) {
            endY = statusBarHeight;
        }

        return endY;
    }

    private int getEndX1() {
        int endX = Environment.getScreenWidth() - layoutParams.width;

        if (isMoved) {
            endX = Float.valueOf(moveData.getEndX()).intValue();
        }
        return endX;
    }

    /**
     * Compares the window's centre with the screen's centre, since startX * 2 + width >
     * screenWidth is the same test as startX + width / 2 > screenWidth / 2. With a 1080 px screen
     * and a 189 px window, x 450 gives 1089 and snaps to 891, while x 445 gives 1079 and snaps to
     * 0. A centre exactly on the middle goes left.
     */
    private int calcSnapX(int startX) {
        if (startX * 2 + layoutParams.width > Environment.getScreenWidth()) {
            return Environment.getScreenWidth() - layoutParams.width;
        } else {
            return 0;
        }
    }

    /**
     * Runs once per animation frame. A missing fx or fy value leaves that coordinate unchanged,
     * and updateWindowLayout pushes the new position to the window.
     */
    private void onMoveAnimationUpdate(ValueAnimator valueAnimator) {
        Optional<Integer> startX = getAnimatedIntValue(valueAnimator, "fx");
        if (startX.isPresent()) {
            layoutParams.x = startX.get();
        }
        Optional<Integer> startY = getAnimatedIntValue(valueAnimator, "fy");
        if (startY.isPresent()) {
            layoutParams.y = startY.get();
        }
        packupBackground.setImageResource(0);
        updateWindowLayout();
    }

    private void onMoveAnimationEnd(int endX, Animator onAnimationEnd) {
        // An endX of 0 is the left edge, which gets a left margin and the left background. Any
        // other value gets the right-edge styling.
        if (endX == 0) {
            setMargin(edgeMargin);
            packupBackground.setImageResource(R.drawable.expand_background_left);
        } else {
            setMargin(0);
            packupBackground.setImageResource(R.drawable.expand_background_right);
        }
        // The resting position becomes the new reference, so the next drag's rawToWindowX and
        // rawToWindowY offset from where the ball actually sits.
        touchDownPosition.set(layoutParams.x, layoutParams.y);
        fadeView(packupBackground, 150, 0.0f, 1.0f);

        // The dim is scheduled only while the ball is fully visible, and fires 8 s later unless a
        // touch removes the message first.
        if (!isHidden) {
            Message message = Message.obtain();
            message.what = 101;
            hideHandler.sendMessageDelayed(message, 8000);
        }
    }

    private void playMoveAnimation(int startX, int startY, int endX, int endY) {
        AaLog.debug(TAG, "Going to play move animation from ({}, {}) to ({}, {})", startX, startY, endX, endY);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofInt("fx", startX, endX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofInt("fy", startY, endY);
        // The animator has no target object; fx and fy are only read back in
        // onMoveAnimationUpdate. It is stored in moveData so runMoveAnimator can start it, and the
        // end callback captures endX to choose the edge styling.
        moveData.setAnimator(ObjectAnimator.ofPropertyValuesHolder(pvhX, pvhY));
        moveData.getAnimator().addUpdateListener(valueAnimator -> onMoveAnimationUpdate(valueAnimator));
        runMoveAnimator(onAnimationEnd -> onMoveAnimationEnd(endX, onAnimationEnd));
    }

    private void setMargin(@Px int margin) {
        ViewGroup.LayoutParams layoutParams = packupControlButton
                .getLayoutParams();
        // Only a RelativeLayout parent's params get the new left margin; any other params are left
        // as they are.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).leftMargin = margin;
        }
    }

    @Override
    public void initContentView() {
        // Needs init to have inflated the layout first, otherwise packupControlButton is still
        // null here.
        packupControlButton.setOnTouchListener(this);
        packupControlButton.setOnClickListener(this);
        packupControlButton.setOnLongClickListener(this);
    }

    public void greyOutOrHide() {
        // While the dragging flag is set, only the icon is greyed; otherwise the ball is hidden.
        if (StateManager.getInstance().isDragging()) {
            packupControlButton.setImageResource(R.drawable.expand_grey);
        } else {
            hide();
        }
    }

    public void updateExpandImage() {
        if (packupControlButton == null) {
            AaLog.info(TAG, "mPackupFloatBall is null");
            return;
        }
        if (StateManager.getInstance().isActive()) {
            packupControlButton.setImageResource(R.drawable.expand);
        } else {
            packupControlButton.setImageResource(R.drawable.expand_grey);
        }
    }

    /**
     * Within this class, showAt stores true and hide stores false.
     */
    public void saveExpandState(boolean isDrag) {
        StateManager.getInstance().setDragging(isDrag);
    }

    /**
     * Converts the raw start point to window coordinates and snaps x by the window's centre. The
     * end y comes from getEndPositionY, so startY only sets where the animation begins.
     */
    @Override
    protected void snapToEdge(float startX, float startY) {
        int windowX = rawToWindowX(startX);
        int endX = calcSnapX(windowX);
        int windowY = rawToWindowY(startY);
        int endY = getEndPositionY();
        playMoveAnimation(windowX, windowY, endX, endY);
    }

    @Override
    protected void saveWindowPosition() {
    }

    @Override
    public void init(ManagerMsgSender sender) {
        super.init(sender);
        // The dp sizes are converted with DisplayUtils and truncated to whole pixels.
        ballWidth = Float.valueOf(DisplayUtils.convertDpToPixel(63, context)).intValue();
        ballHeight = Float.valueOf(DisplayUtils.convertDpToPixel(56, context)).intValue();
        ballPadding = Float.valueOf(DisplayUtils.convertDpToPixel(8, context)).intValue();
        edgeMargin = Float.valueOf(DisplayUtils.convertDpToPixel(6, context)).intValue();

        View view = LayoutInflater.from(context).inflate(R.layout.float_ball_packup, null);
        // If the inflated root is not a RelativeLayout, the layout, button and background fields
        // all stay null.
        if (view instanceof RelativeLayout) {
            packupLayout = (RelativeLayout) view;
            packupControlButton = packupLayout.findViewById(R.id.packup_bar_control_button);
            packupBackground = packupLayout.findViewById(R.id.packup_bar_background);
        }
        // These are fixed pixel values; the window's actual width and height are set from
        // ballWidth and ballHeight in setWindowPosition.
        viewWidthPx = 180;
        viewHeightPx = 180;
    }

    @Override
    public void createContentView() {
        contentView = packupLayout;
    }

    @Override
    public int getViewWidth() {
        AaLog.info(tag, "width:{},height:{}", viewWidthPx, viewHeightPx);
        // Adds the default margin on both sides, for example 180 + 2 * 24 = 228 when that margin
        // is 24 px.
        return viewWidthPx + DisplayUtils.getDefaultMarginPx() * 2;
    }

    @Override
    protected void updateLayoutParams() {
        layoutParams.x = StateManager.getInstance().getPosX();
        layoutParams.y = StateManager.getInstance().getPosY();
    }

    @Override
    protected void setWindowPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        // Forces the window size to the ball size, replacing any width or height set earlier.
        layoutParams.width = ballWidth;
        layoutParams.height = ballHeight;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            AaLog.error(TAG, "onClick view is null");
            return;
        }
        AaLog.debug(TAG, "onClick...");
        if (v.getId() == R.id.packup_bar_control_button) {
            sendMessage(UiMessage.PACKUP_BAR_CONTROL_BUTTON_CLICK.getMessageType());
            BigDataReportUtil.reportScreenShow(ScreenOperReportEntry.ActionTypeEnum.SHOW_CLICK);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            AaLog.error(TAG, "view is null not need onLongClick");
            return false;
        }
        AaLog.debug(TAG, "onLongClick...");

        // For the control button, shows the long-press icon and pushes a layout update. The method
        // returns true for any non-null view, marking the long click as handled.
        if (view.getId() == R.id.packup_bar_control_button) {
            if (StateManager.getInstance().isActive()) {
                packupControlButton.setImageResource(R.drawable.expand_long_click);
            } else {
                packupControlButton.setImageResource(R.drawable.expand_long_click_grey);
            }
            updateWindowLayout();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent == null || v == null) {
            AaLog.error(TAG, "motionEvent is null or view is null");
            return false;
        }

        // True only when the sole pointer has id 0 and sits at index 0; any other pointer setup
        // takes the multi-finger branch.
        if (motionEvent.findPointerIndex(0) == 0 && motionEvent.getPointerCount() == 1) {
            hideHandler.removeMessages(101);
            // Handle single-finger touches
            boolean isConsume = handleTouch(v, motionEvent);
            updateWindowLayout();
            // These fields are updated after every single-finger event, so they hold the latest
            // position rather than only the down point.
            downRawX = motionEvent.getRawX();
            downRawY = motionEvent.getRawY();
            return isConsume;
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Restore the drawable when fingers leave the screen
                restoreBallState();
            }
            // Delegates to this view's own onTouchEvent, not to v's.
            return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Unlike snapToEdge, startX and startY are used directly as window coordinates. The dragging
     * flag is set before the ball animates from the given point to the snapped edge and the
     * clamped y.
     */
    @Override
    public void showAt(int startX, int startY) {
        super.showAt(startX, startY);
        saveExpandState(true);
        int endX = getSnapX(startX);
        int endY = getEndPositionY();
        playMoveAnimation(startX, startY, endX, endY);
    }

    @Override
    public void hide() {
        saveExpandState(false);
        super.hide();
    }

    /**
     * Runs after a rotation, once Environment holds the new screen size, so the old width and
     * height are the new screen height and width. Y is scaled by oldWidth/oldHeight. For example,
     * y 600 from a 1080x2400 portrait screen gives 600*1080/2400 = 270. X stays on the same edge,
     * where 0 means left.
     */
    @Override
    public void refreshLayout() {
        int oldWidth = Environment.getScreenHeight();
        int oldHeight = Environment.getScreenWidth();
        int getPosY = layoutParams.y * oldWidth / oldHeight;
        int getPosX = layoutParams.x == 0 ? 0 :
                (Environment.getScreenWidth() - layoutParams.width);
        setWindowPosition(getPosX, getPosY);
        updateWindowLayout();
    }
}
