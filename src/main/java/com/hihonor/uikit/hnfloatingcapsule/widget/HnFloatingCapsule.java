package com.hihonor.uikit.hnfloatingcapsule.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.uikit.hnfloatingcapsule.anim.AnimationProperties;
import com.hihonor.uikit.hnfloatingcapsule.anim.CapsuleAnimatorManager;
import com.hihonor.uikit.hnfloatingcapsule.anim.CapsuleDeleteAnimatorManager;
import com.hihonor.uikit.hnfloatingcapsule.anim.CapsuleState;
import com.hihonor.uikit.hnfloatingcapsule.view.CapsuleDeleteView;
import com.hihonor.uikit.hnfloatingwindow.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwcommon.widget.Collapsable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;

/**
 * Floating Capsule's manager
 */
public class HnFloatingCapsule {
    private static final String TAG = "UikitHnFloatingCapsule";

    /**
     * Default wait in milliseconds before an automatic state step; messageDelay and
     * otherMessageDelay both start from it.
     */
    private static final int TIME_DELAY = 5000;

    /**
     * Handler message codes. MSG_NEXT_STATE carries the target state in arg1 and the side in arg2,
     * and MSG_DELETE_VIEW_GONE hides the delete window after a delay.
     */
    private static final int MSG_NEXT_STATE = 0;

    private static final int MSG_DELETE_VIEW_GONE = 1;

    /**
     * Capsule state values. They are stored in currentState and defaultState and reported through
     * OnCapsuleListener.onStateChanged, and setDefaultState accepts them as plain ints.
     */
    private static final int WHOLE_STATE = 0;

    private static final int HALF_STATE = 1;

    private static final int HIDE_STATE = 2;

    /**
     * Fallback in milliseconds after which setAnimatingWithDelay clears isAnimating, even if no
     * animation listener has cleared it yet.
     */
    private static final long DEFAULT_MOTION_DURATION = 350L;

    /**
     * Starting y as a fraction of the real screen height, used by showWithPosition; on a 2400 px
     * tall screen the capsule starts at y = 1008.
     */
    private static final float OFFSET_Y = 0.42F;

    // 30 and 60 degrees in radians
    private static final double THIRTY_DEGREES = 0.5235987755982988;

    /**
     * Used by executeActionUp. tan(60°) is about 1.732, so a release may change side only when
     * |offsetX| × 1.732 exceeds |offsetY|, that is, when the drag lies within 60 degrees of
     * horizontal.
     */
    private static final double SIXTY_DEGREES = 1.0471975511965976;

    /**
     * Secure setting that reads 1 when gesture navigation is on. In that case the content observer
     * and refreshGestureNavigation pass 0 to updateIndex instead of the navigation bar width.
     */
    private static final String GESTURE_NAVIGATION = "secure_gesture_navigation";

    /**
     * Window title given to the delete-bucket window.
     */
    private static final String DELETE_VIEW_NAME = "CapsuleDelete";

    /**
     * Animation names passed to getAnimationProperties for the show and dismiss animations.
     */
    private static final String APPEAR_ANIM = "appear";

    private static final String DISAPPEAR_ANIM = "disappear";

    /**
     * Class names resolved by reflection for window flags, blur and system property access.
     * Nothing here links against them at compile time.
     */
    private static final String WINDOW_MANAGER_EX = "com.hihonor.android.view.WindowManagerEx";

    private static final String LAYOUT_PARAMS_EX = "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx";

    private static final String VIEW_EX = "com.hihonor.android.view.ViewEx";

    private static final String SYSTEM_PROPERTY_EX = "com.hihonor.android.os.SystemPropertiesEx";

    /**
     * System property. A non-empty value makes showInternal apply the curved_side_offset dimension
     * to the animator manager.
     */
    private static final String CURVED_SIDE_DISP_PROP = "msc.config.curved_side_disp";

    /**
     * Settings consulted by isMultiHdrStatusOn; blur is skipped when that check returns true.
     */
    private static final String MEMC_SWITCH = "hn_memc_switch";

    private static final String APS_DISPLAY_RESOLUTION = "aps_display_resolution";

    /**
     * Interface token and service name for the direct binder query in isMultiHdrStatusOn; the
     * service is looked up through ServiceManager by reflection.
     */
    private static final String SURFACE_FLINGER_INTERFACE_TOKEN = "android.ui.ISurfaceComposer";

    private static final String SURFACE_FLINGER = "SurfaceFlinger";

    private static final String SVC_MANAGER_CLS = "android.os.ServiceManager";

    /**
     * Tag value the content view itself must carry, or setContentView rejects the view.
     */
    private static final String CAN_BE_ADD_IN_FLOATING_CAPSULE = "canBeAddInFloatingCapsule";

    /**
     * Tags looked up inside the content view: the blur target, the view whose width is pinned
     * after showing, and the title and body text views.
     */
    private static final String ROOT_VIEW_FOR_BLUR = "rootViewForBlur";

    private static final String VIEW_FOR_FIX_WIDTH = "viewForFixWidth";

    private static final String TITLE = "title";

    private static final String CONTENT = "content";

    /**
     * Bit passed to addHwFlags on the extended layout params when blur is applied.
     */
    private static final int HW_FLAG_BLUR_ENABLED = 0x2000000;

    /**
     * Bit toggled in the hidden privateFlags field by setParamsNoSystemTranslationAnim.
     */
    private static final int PARAM_NO_SYSTEM_TRANSLATION_ANIM = 0x40;

    /**
     * Bits written into the hnPrivateFlags field. IS_USE_APP_ANIM is toggled together with the bit
     * above, and IS_HN_CAPSULE_FLAG is set once on the capsule window params at construction.
     */
    private static final int IS_USE_APP_ANIM = 0x10;

    private static final int IS_HN_CAPSULE_FLAG = 8;

    /**
     * Per-instance log tag that appends hashCode, so log lines from several capsules can be told
     * apart; TAG is used by the nested container and by some error paths.
     */
    private final String logTag;

    private WindowManager windowManager;

    /**
     * Root window view that wraps the content. setContentView creates it, showInternal adds it to
     * the window manager, and release sets it to null if it was attached.
     */
    private CapsuleContainer parentView;

    /**
     * View tagged rootViewForBlur. It receives the blur and corner radius calls, and if it
     * implements Collapsable it is collapsed on outside touches.
     */
    private View blurView;

    private View titleView;

    private View bodyView;

    /**
     * After the first animated show completes, createStateEndListener fixes this view's layout
     * width to its measured width.
     */
    private View fixWidthView;

    private WindowManager.LayoutParams parentLayoutParams;

    private WindowManager.LayoutParams deleteLayoutParams;

    /**
     * Delay for the half-to-hide step (otherMessageDelay) and for every other step (messageDelay);
     * sendNextStateMessage chooses between them.
     */
    private int messageDelay = TIME_DELAY;

    private int otherMessageDelay = TIME_DELAY;

    /**
     * Shared guard read by the container and by most transitions. It is set before each animation
     * and cleared by that animation's listener or by the 350 ms fallback, whichever runs first.
     */
    private boolean isAnimating = false;

    /**
     * Reused buffer for getRealMetrics on releases before Android R.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private int currentState;

    /**
     * Display rotation as returned by Display.getRotation, refreshed on show and on configuration
     * change; the container compares it with the new rotation to detect quarter turns.
     */
    private int rotation;

    /**
     * Measured size of the container, first read in postAppear. While either value is 0,
     * capsuleToBorder, sendNextStateMessage and capsuleDisappear skip their animation.
     */
    private int parentWidth;

    private int parentHeight;

    /**
     * Real display size in pixels, including system bars, refreshed by updateRealScreenSize.
     */
    private int screenWidth;

    private int screenHeight;

    /**
     * State entered when the capsule appears. The constructor seeds it from the capsule type, and
     * only postAppear reads it, so a change takes effect at the next show.
     */
    private int defaultState;

    private int cornerRadius;

    /**
     * Offset dimension passed in every CapsuleInfo; the animator manager decides how it is
     * applied.
     */
    private int halfHideOffset;

    private OnCapsuleDragListener dragListener;

    private OnCapsuleListener capsuleListener;

    private CapsuleAnimatorManager animatorManager;

    private CapsuleDeleteAnimatorManager deleteAnimatorManager;

    private CapsuleDeleteView deleteView;

    private CapsuleType capsuleType = CapsuleType.NORMAL;

    /**
     * Cached status bar height. getFixedPosition reads the height again from resources instead of
     * using this field.
     */
    private int statusBarHeight;

    /**
     * Platform navigation bar width, passed to updateIndex unless gesture navigation is on.
     */
    private int navigationBarWidth;

    /**
     * Size unit of the delete area. The delete window is three times this tall, and the bucket
     * geometry is derived from it.
     */
    private int fastDeleteWidth;

    /**
     * setBlurHwFlags does nothing unless this is true.
     */
    private boolean isBlurEnabled = false;

    /**
     * Lid state of the delete bucket. CLOSE means the ball is not over the bucket; on release, any
     * other value triggers deletion.
     */
    private CapsuleDeleteAnimatorManager.BucketLidState bucketLidState;

    private Context context;

    private View contentView;

    /**
     * Reflection classes, loaded lazily and cached. setBlurCornerRadiusScale returns early until
     * setBlurHwFlags has loaded viewExClass.
     */
    private Class<?> viewExClass;

    private Class<?> layoutParamsExClass;

    private Class<?> windowManagerExClass;

    /**
     * Handler on the main looper, so delayed state steps and delete window hiding always run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXT_STATE:
                    // An arg2 of 0 means the left flag, matching the encoding in
                    // sendNextStateMessage. isForce is false here, so a drag or ball state blocks
                    // the step.
                    changeToNextState(msg.arg1, msg.arg2 == 0, false);
                    break;
                case MSG_DELETE_VIEW_GONE:
                    if (parentView != null) {
                        parentView.runDeleteViewAnimator(CapsuleDeleteAnimatorManager
                                .DeleteAnimatorType.DELETE_VIEW_GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reacts to gesture navigation being toggled by updating the animator's index with 0 or the
     * navigation bar width. The layout is recomputed and applied at once only when updateIndex
     * returns true and the capsule is attached.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            boolean b = Settings.Secure.getInt(context.getContentResolver(), GESTURE_NAVIGATION, 0) == 1;
            if (animatorManager.updateIndex((b ? 0 : navigationBarWidth)) && parentView != null
                    && parentView.isAttachedToWindow()) {
                // The -1 passed in place of a screen height means the dimensions are not swapped;
                // updateCapsuleConfiguration swaps them only for quarter-turn rotations.
                CapsuleState capsuleState = animatorManager.updateCapsuleLayout(new CapsuleAnimatorManager
                        .CapsuleInfo(animatorManager.getAnimatorState(currentState, parentView.isLeftSide),
                        parentWidth, parentHeight, halfHideOffset), screenWidth, -1, statusBarHeight,
                        rotation);
                if (capsuleState != null) {
                    capsuleState.applyFinalState(HnFloatingCapsule.this);
                }
            }
        }
    };

    /**
     * A null context is logged and the constructor returns, leaving the window manager, the params
     * and the delete view unset. The window manager and fastDeleteWidth are read before
     * initDeleteWindowParams because it sizes the delete window from them.
     */
    public HnFloatingCapsule(Context context, CapsuleType capsuleType) {
        this.logTag = "UikitHnFloatingCapsule" + " " + hashCode();
        if (context == null) {
            HnLogger.error(logTag,"context can not be null");
            return;
        }
        this.context = context;
        this.capsuleType = capsuleType;
        setDefaultState(getDefaultState());

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        halfHideOffset = (int) context.getResources().getDimension(R.dimen.capsule_half_hide_offset);
        statusBarHeight = getStatusBarHeight(context);
        navigationBarWidth = getNavigationBarWidth(context);
        fastDeleteWidth = this.context.getResources().getDimensionPixelSize(R.dimen.fast_delete_width);
        initParentLayoutParams();
        inflateDeleteView();
        initDeleteWindowParams();
    }

    /**
     * Looks up the platform dimen by name and returns 0 when the resource does not exist or the
     * context is null; getStatusBarHeight works the same way.
     */
    private int getNavigationBarWidth(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        return resourceId != 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId != 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * On Android R and later, the maximum window metrics give the full display bounds; older
     * releases use getRealMetrics, which also includes system bars. Without a window manager, the
     * previous values stay.
     */
    private void updateRealScreenSize() {
        if (windowManager == null) {
            HnLogger.info(logTag,"getRealScreenWidthAndHeight: mWindowManager = null");
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            screenWidth = windowManager.getMaximumWindowMetrics().getBounds().width();
            screenHeight = windowManager.getMaximumWindowMetrics().getBounds().height();
        } else {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
    }

    /**
     * The layout root must be a CapsuleDeleteView. Otherwise the error is logged and deleteView
     * keeps its previous value.
     */
    private void inflateDeleteView() {
        View v = LayoutInflater.from(context).inflate(R.layout.capsule_delete_window, null);
        if (v instanceof CapsuleDeleteView) {
            deleteView = (CapsuleDeleteView) v;
        } else {
            HnLogger.error(logTag,"Inflate Delete View window layout error!");
        }
    }

    /**
     * START|TOP gravity makes x and y plain offsets from the top-left corner, which all later
     * position math relies on. windowAnimations 0 stops the system from animating the window.
     * Touch and layout flags are added later in setParentWindowParams.
     */
    private void initParentLayoutParams() {
        parentLayoutParams = new WindowManager.LayoutParams();
        parentLayoutParams.gravity = Gravity.START | Gravity.TOP;
        parentLayoutParams.x = 0;
        parentLayoutParams.y = 0;

        parentLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        parentLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        parentLayoutParams.windowAnimations = 0;
        parentLayoutParams.format = PixelFormat.TRANSLUCENT;
        parentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        setHnCapsulePrivateFlag(parentLayoutParams);
    }

    /**
     * The delete window is a full-width strip at the bottom of the screen, 3 × fastDeleteWidth
     * tall; with a 2400 px screen and fastDeleteWidth 100, it sits at y 2100 with height 300. It
     * is neither focusable nor touchable, so touches pass through to the capsule above it.
     */
    private void initDeleteWindowParams() {
        deleteLayoutParams = new WindowManager.LayoutParams();
        deleteLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        deleteLayoutParams.format = PixelFormat.RGBA_8888;
        deleteLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        deleteLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
        deleteLayoutParams.setTitle(DELETE_VIEW_NAME);
        deleteLayoutParams.gravity = Gravity.START | Gravity.TOP;
        deleteLayoutParams.x = 0;
        // Before R, or without a window manager, the resource display metrics are used instead.
        // This is also where the screen size fields get their first values.
        if (windowManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            screenWidth = windowManager.getMaximumWindowMetrics().getBounds().width();
            screenHeight = windowManager.getMaximumWindowMetrics().getBounds().height();
        } else {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        deleteLayoutParams.width = screenWidth;
        deleteLayoutParams.y = screenHeight - fastDeleteWidth * 3;
        deleteLayoutParams.height = fastDeleteWidth * 3;
    }

    /**
     * Recomputes the same bottom strip from the current screen size; the window is updated only
     * when the delete view is attached.
     */
    private void updateDeleteViewLayout() {
        deleteLayoutParams.x = 0;
        deleteLayoutParams.width = screenWidth;
        deleteLayoutParams.y = screenHeight - fastDeleteWidth * 3;
        deleteLayoutParams.height = fastDeleteWidth * 3;
        if (deleteView != null && deleteView.isAttachedToWindow() && windowManager != null) {
            windowManager.updateViewLayout(deleteView, deleteLayoutParams);
        }
    }

    /**
     * ONLY_HALF and NO_WHOLE start half shown, ONLY_HIDE starts hidden, and every other type
     * starts whole.
     */
    private int getDefaultState() {
        switch (capsuleType) {
            case ONLY_HALF:
            case NO_WHOLE:
                return HALF_STATE;
            case ONLY_HIDE:
                return HIDE_STATE;
            default:
                return WHOLE_STATE;
        }
    }

    /**
     * Posted to the container so it runs after the first layout pass, when the measured size is
     * known. getFixedPosition corrects the y, the window is placed at its edge, the state is
     * applied at once, and only the content view slides in. With isLeft true the window goes to x
     * = screenWidth − parentWidth: for a 1080 px screen and a 300 px capsule that is 780, and the
     * content starts at x 300 and moves to 0.
     */
    private void postAppear(final int y, final boolean isAnim, final boolean isLeft) {
        parentView.post(new Runnable() {
            @Override
            public void run() {
                if (parentView == null) {
                    HnLogger.info(logTag,"run: mParentView = null");
                    return;
                }
                parentWidth = parentView.getMeasuredWidth();
                parentHeight = parentView.getMeasuredHeight();
                float originY = getFixedPosition(isLeft, y);
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) parentView.getLayoutParams();
                if (isLeft) {
                    params.x = screenWidth - parentWidth;
                    setViewX(parentWidth);
                } else {
                    params.x = 0;
                    setViewX(-parentWidth);
                }
                params.y = (int) originY;
                // The capsule always appears in defaultState, whatever state it had before.
                currentState = defaultState;
                if (animatorManager == null) {
                    HnLogger.error(TAG, "capsuleAppear : AnimatorManager is empty");
                    return;
                }
                CapsuleState capsuleState = animatorManager.getCapsuleState(new CapsuleAnimatorManager
                        .CapsuleInfo(animatorManager.getAnimatorState(currentState, isLeft),
                        parentWidth, parentHeight, halfHideOffset), screenWidth, rotation);
                capsuleState.setStartY(originY);
                AnimationProperties animProperties = animatorManager.getAnimationProperties(context, APPEAR_ANIM);
                isAnimating = true;
                setAnimatingWithDelay();
                animProperties.setListener(createStateEndListener(isLeft, true, currentState));
                capsuleState.applyFinalState(HnFloatingCapsule.this);
                // Without animation, the end listener is never attached to an animator.
                // onCapsuleShown is called directly, and no automatic state step is scheduled from
                // here.
                if (isAnim && contentView != null) {
                    ValueAnimator appearAnim = createPositionAnimator(0F, animProperties);
                    appearAnim.start();
                } else {
                    setViewX(0);
                    if (capsuleListener != null) {
                        capsuleListener.onCapsuleShown();
                    }
                }
            }
        });
    }

    /**
     * Clears isAnimating after DEFAULT_MOTION_DURATION; for animations that run longer than this,
     * the flag drops before they finish.
     */
    private void setAnimatingWithDelay()  {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimating = false;
            }
        }, DEFAULT_MOTION_DURATION);
    }

    /**
     * Builds the end listener shared by state animations. It commits targetState and notifies the
     * listener only when it differs from currentState, then schedules the next automatic step for
     * the given side. For the show animation it also reports onCapsuleShown and pins fixWidthView
     * to its measured width.
     */
    private AnimatorListenerAdapter createStateEndListener(
            final boolean left, final boolean shouldNotifyShown, final int targetState) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (currentState != targetState) {
                    currentState = targetState;
                    if (capsuleListener != null) {
                        capsuleListener.onStateChanged(currentState);
                    }
                }
                sendNextStateMessage(left);
                if (shouldNotifyShown && capsuleListener != null) {
                    capsuleListener.onCapsuleShown();
                    if (fixWidthView != null) {
                        fixWidthView.getLayoutParams().width = fixWidthView.getMeasuredWidth();
                        fixWidthView.requestLayout();
                    }
                }
            }
        };
    }

    /**
     * Animates the content view's x from its current value to endPos, using the duration,
     * interpolator and listener from the properties, so the appear end listener fires when the
     * slide ends. contentView must be non-null.
     */
    private ValueAnimator createPositionAnimator(float endPos, AnimationProperties animProperties) {
        ValueAnimator positionAnimator = ValueAnimator.ofFloat(contentView.getX(), endPos);
        positionAnimator.setDuration(animProperties.getDuration());
        positionAnimator.setInterpolator(animProperties.getInterpolator());
        positionAnimator.addListener(animProperties.getListener());
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newViewPosition = (Float) animation.getAnimatedValue();
                setViewX(newViewPosition);
            }
        });
        return positionAnimator;
    }

    /**
     * Returns the capsule to an edge after a ball drag or a fast release. It is skipped while a
     * drag is still running or before the capsule has been measured. Through adjustStateForType, a
     * hidden capsule of type NORMAL or NO_WHOLE comes back half shown.
     */
    private void capsuleToBorder(final boolean isLeft, float y) {
        if (parentView != null && parentView.isBeginDrag) {
            HnLogger.info(logTag,"capsuleToBorder: mParentView = " + parentView);
            return;
        }
        if (parentWidth == 0 || parentHeight == 0 || parentView == null) {
            return;
        }
        adjustStateForType();
        if (animatorManager == null) {
            HnLogger.error(TAG, "capsuleToBorder : AnimatorManager is empty");
            return;
        }
        final CapsuleState capsuleState = animatorManager.getCapsuleState(new CapsuleAnimatorManager
                .CapsuleInfo(animatorManager.getAnimatorState(currentState, isLeft),
                        parentWidth, parentHeight, halfHideOffset), screenWidth, rotation);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) parentView.getLayoutParams();
        // In ball state the window's current y is used, otherwise the y passed in; both go through
        // getFixedPosition so the capsule avoids other floating windows.
        capsuleState.setStartY(getFixedPosition(isLeft, parentView.isBallState ? params.y : y));
        AnimationProperties animProperties = animatorManager.getAnimationProperties(context,
                animatorManager.getFlingAnimName(currentState, !parentView.isBallState));
        // For visible states, the content is held at the target width and scaling is turned off;
        // translation is disabled for every state.
        if (currentState != HIDE_STATE) {
            capsuleState.setContentWidth(capsuleState.getTargetWidth());
            animProperties.setScaleEnabled(false);
        }
        animProperties.setTranslateEnabled(false);
        animProperties.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling is routed to the end handler, so the delete window, the ball flag and
                // the state timer are always reset.
                onAnimationEnd(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (parentView == null) {
                    HnLogger.info(logTag,"onAnimationEnd: mParentView = null");
                    return;
                }
                // The delete window is hidden immediately here, and the lid tracking in the delete
                // animator is reset for the next drag.
                parentView.runDeleteViewAnimator(CapsuleDeleteAnimatorManager.DeleteAnimatorType.DELETE_VIEW_GONE);
                deleteAnimatorManager.resetState();
                capsuleState.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                capsuleState.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                parentView.isBallState = false;
                // Reuses the state-end listener to notify listeners and schedule the next
                // automatic step for this side.
                createStateEndListener(isLeft, false, currentState).onAnimationEnd(null);
                isAnimating = false;
                if (dragListener != null) {
                    dragListener.onBorderReached();
                }
            }
        });
        isAnimating = true;
        setAnimatingWithDelay();
        capsuleState.startAnimation(HnFloatingCapsule.this, animProperties);
    }

    /**
     * Sorts the list in place by top, ascending, with a selection sort. It then keeps only rects
     * on the capsule's side and drops rects whose vertical span lies inside another's. With b
     * true, a rect is kept when left + right ≥ screenWidth, i.e. its centre is in the right half:
     * on a 1080 px screen, 900..1060 sums to 1960 and is kept. Of two rects with the same vertical
     * span, only one survives.
     */
    private void sortAndFilterRects(List<Rect> sortedRects, boolean b) {
        if (sortedRects == null){
            HnLogger.info(logTag,"getSortedAndSameEdgeRects: rects = null");
            return;
        }
        for (int i = 0; i < sortedRects.size(); i++) {
            int minTopIndex = i;
            for (int j = i; j < sortedRects.size(); j++) {
                if (sortedRects.get(j).top < sortedRects.get(minTopIndex).top) {
                    minTopIndex = j;
                }
            }
            Rect temp = sortedRects.get(minTopIndex);
            sortedRects.set(minTopIndex, sortedRects.get(i));
            sortedRects.set(i, temp);
        }
        for (int i = sortedRects.size() - 1; i >= 0; i--) {
            Rect r = sortedRects.get(i);
            if (b && r.left + r.right < screenWidth ||
                    !b && r.left + r.right > screenWidth) {
                sortedRects.remove(i);
            }
        }
        for (int i = sortedRects.size() - 1; i >= 0; i--) {
            Rect r1 = sortedRects.get(i);
            for (int j = sortedRects.size() - 1; j >= 0; j--) {
                if (i != j && r1.top >= sortedRects.get(j).top && r1.bottom <= sortedRects.get(j).bottom) {
                    sortedRects.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Records position in positionsToAdjust[0] and returns its distance when it is closer to
     * currentY than minGap; otherwise returns minGap unchanged. With currentY 500, position 420
     * and a minGap of 1000, it stores 420 and returns 80.
     */
    private float findClosestPosition(float[] positionsToAdjust, float currentY, float position, float minGap) {
        if (Math.abs(position - currentY) < minGap) {
            positionsToAdjust[0] = position;
            return Math.abs(position - currentY);
        }
        return minGap;
    }

    /**
     * Adjusts a target y so the capsule avoids other floating windows on the same side. The y is
     * first clamped by getSafeY; then the system list of window bounds is fetched, this capsule's
     * own rect is removed, and the rest are sorted and filtered. When the view is not attached,
     * the y is returned unclamped.
     */
    private float getFixedPosition(boolean isLeft, float currentY) {
        if (parentView == null || !parentView.isAttachedToWindow()) {
            return currentY;
        }
        List<Rect> sortedRects = getCapsuleRects();
        // Reads the status bar height again from resources, into a local that shadows the field.
        int statusBarHeight = getStatusBarHeight(context);
        float finalFlingY = getSafeY(currentY, statusBarHeight);
        HnLogger.info(logTag,"getFixedPosition: rects = " + sortedRects + " statusBarHeight = " + statusBarHeight
                + " currentY = "
                + currentY + " originPosition = " + finalFlingY);
        if (sortedRects == null) {
            return finalFlingY;
        }
        Rect currentRect = getCurrentCapsuleRect();
        // List.remove matches with Rect.equals, so only an entry with exactly this container's
        // on-screen bounds is removed.
        sortedRects.remove(currentRect);
        sortAndFilterRects(sortedRects, isLeft);
        HnLogger.info(logTag,"getFixedPosition: currentCapsuleRect = " + currentRect + " sortAndSameEdgeRects = "
                + sortedRects + " parentHeight = " + parentHeight);
        // If no rect remains, or the capsule fits fully above the first one, the clamped y is
        // kept: with height 200 and y 300, a first top of 600 gives 500 ≤ 600.
        if (sortedRects.size() < 1 ||
                parentHeight + finalFlingY <= sortedRects.get(0).top) {
            return finalFlingY;
        }
        final float[] positionsToAdjust = {finalFlingY};
        // round writes the nearest free slot into the array, and that slot is used only when the
        // clamped y overlaps one of the rects.
        boolean needToFix = round(sortedRects, statusBarHeight, finalFlingY, positionsToAdjust);
        HnLogger.info(logTag,"getFixedPosition: needToFix = " + needToFix + " closestPosition = " + positionsToAdjust[0]);
        return needToFix ? positionsToAdjust[0] : finalFlingY;
    }

    /**
     * Looks for the free gap closest to the origin position between the other capsules.
     *
     * @return whether the origin position overlaps another capsule
     */
    private boolean round(List<Rect> sortedRects, int statusBarHeight, float originPosition, float[] positionsToAdjust) {
        // lastTop tracks the bottom of the previous rect, starting at the status bar, to test
        // whether the capsule fits in the gap above each rect.
        float height = parentHeight;
        int lastTop = statusBarHeight;
        float minGap = Integer.MAX_VALUE;
        boolean needToFix = false;
        for (int i = 0; i < sortedRects.size(); i++) {
            Rect rect = sortedRects.get(i);
            // Any rect that intersects [originPosition, originPosition + height) marks the
            // position as needing a fix.
            if (height + originPosition > rect.top && originPosition < rect.bottom) {
                needToFix = true;
            }
            // The slot directly above a rect is a candidate when the capsule fits between the
            // previous bottom and this top.
            if (lastTop + height <= rect.top) {
                minGap = findClosestPosition(positionsToAdjust, originPosition, rect.top - height, minGap);
            }
            lastTop = rect.bottom;
            // The slot directly below a rect is a candidate when the capsule fits before the next
            // rect, or, for the last rect, before screenHeight − statusBarHeight. Example: status
            // bar 100, height 200, origin 550, one rect 500..700, screen 2400. Above gives 300 at
            // distance 250 and below gives 700 at distance 150, so 700 wins.
            if (i < sortedRects.size() - 1) {
                if (rect.bottom + height <= sortedRects.get(i + 1).top) {
                    minGap = findClosestPosition(positionsToAdjust, originPosition, rect.bottom, minGap);
                }
            } else if (rect.bottom + height <= screenHeight - statusBarHeight) {
                minGap = findClosestPosition(positionsToAdjust, originPosition, rect.bottom, minGap);
            }
        }
        return needToFix;
    }

    /**
     * Asks the platform's window manager extension for the bounds of floating windows through a
     * reflective static call. It returns null when the class is missing or the result is not a
     * List, and the caller mutates the returned list.
     */
    private List<Rect> getCapsuleRects() {
        List<Rect> rects = null;
        try {
            if (windowManagerExClass == null) {
                windowManagerExClass = Class.forName("com.hihonor.android.app.WindowManagerEx");
            }
            Object rectObject = HwReflectUtil.invokeMethod(null, "getFloatWindowBallBounds",
                    null, null, windowManagerExClass);
            if (rectObject instanceof List) {
                rects = (List<Rect>) rectObject;
            }
        } catch (ClassNotFoundException | ClassCastException ex) {
            HnLogger.error(logTag,"getCapsuleRects error: " + ex);
        }
        return rects;
    }

    /**
     * On-screen bounds of the container, in the same coordinates as the rects from
     * getCapsuleRects.
     */
    private Rect getCurrentCapsuleRect() {
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        return new Rect(location[0], location[1],
                location[0] + parentView.getWidth(), location[1] + parentView.getHeight());
    }

    /**
     * Animates from the current state to nextState, starting at the window's present y. The step
     * is cancelled, in this order, by a running animation, a drag or ball state unless isForce is
     * set, an expanded capsule, an unchanged state, or a released animator manager. isForce is
     * true only for a swipe-triggered collapse.
     */
    private void changeToNextState(int nextState, boolean isLeft, boolean isForce) {
        if (isAnimating) {
            HnLogger.info(logTag,"can't change to next state cause is animating");
            return;
        }
        if (parentView != null && (parentView.isBeginDrag || parentView.isBallState) && !isForce) {
            HnLogger.info(logTag,"can't change to next state cause is being drag or parent view is null, mParentView = "
                    + parentView + ",isForce = " + isForce);
            return;
        }
        if (parentView != null && parentView.isExpand) {
            HnLogger.info(logTag,"can't change to next state cause capsule is expand");
            return;
        }
        if (currentState == nextState) {
            HnLogger.info(logTag,"can't change to next state cause is same state");
            return;
        }
        if (animatorManager == null) {
            HnLogger.error(TAG, "changeToNextState : AnimatorManager is empty");
            return;
        }
        CapsuleState capsuleState = animatorManager.getCapsuleState(new CapsuleAnimatorManager
                .CapsuleInfo(animatorManager.getAnimatorState(nextState, isLeft),
                parentWidth, parentHeight, halfHideOffset), screenWidth, rotation);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) parentView.getLayoutParams();
        capsuleState.setStartY(params.y);
        AnimationProperties heightProperties = animatorManager.getAnimationProperties(context,
                animatorManager.getHideAnimName(currentState, nextState, isLeft));
        isAnimating = true;
        setAnimatingWithDelay();
        heightProperties.setListener(createStateEndListener(isLeft, false, nextState));
        capsuleState.startAnimation(this, heightProperties);
        // Entering half state asks the container to refresh hot areas, which only has an effect
        // when a screen reader is on.
        if (nextState == HALF_STATE) {
            parentView.refreshHotArea();
        }
    }

    /**
     * True when the secure screen reader setting is 1; false for a null context.
     */
    public static boolean isScreenReaderEnabled(Context context) {
        return context != null && Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_screenreader_enabled", 0) == 1;
    }

    /**
     * Root layout of the capsule window that turns touches into capsule behaviour: press scaling,
     * dragging into a ball, swiping toward the edge to collapse, flinging to a border and dropping
     * on the delete bucket. It reaches the manager only through a weak reference, and it falls
     * back to plain LinearLayout handling once that reference is gone or no animator manager
     * exists.
     */
    private static class CapsuleContainer extends LinearLayout {
        /**
         * True while the content has grown taller than the measured capsule. onSizeChanged sets
         * and clears it, and while it is set, state steps, the ball state and swipes are blocked.
         */
        private boolean isExpand = false;

        /**
         * Side the capsule rests on. True places the window at x = screenWidth − parentWidth and
         * is chosen when a release ends in the right half, so true corresponds to the right edge.
         */
        private boolean isLeftSide = true;

        private Collapsable collapsable;

        private final WindowManager windowManager;

        /**
         * Movement beyond this on either axis turns a touch into a drag.
         */
        private int touchSlop;

        /**
         * Horizontal travel in pixels that collapses a swipe even when its velocity is below
         * minFlingVelocity.
         */
        private int moveCollapseThreshold;

        /**
         * One reusable rect covering the view, handed to setSystemGestureExclusionRects in
         * onLayout.
         */
        private final List<Rect> exclusionRects = Collections.singletonList(new Rect());

        /**
         * touchX and touchY follow the latest raw position; startRawX and startRawY keep the down
         * position for offsets.
         */
        private float touchX = 0;

        private float touchY = 0;

        private float startRawX = 0;

        private float startRawY = 0;

        /**
         * Down time in wall-clock milliseconds; a drag that is not a swipe turns into a ball 200
         * ms after it.
         */
        private long downTime;

        private WeakReference<HnFloatingCapsule> capsuleRef;

        private VelocityTracker velocityTracker;

        private float minFlingVelocity;

        private float maxFlingVelocity;

        /**
         * isSwiping is recomputed on each move while the gesture is undecided. isGestureDone is
         * set once a swipe has collapsed the capsule, so the rest of the gesture is ignored.
         */
        private boolean isSwiping;

        private boolean isGestureDone;

        /**
         * Set once movement passes touch slop; from then on, events are intercepted and consumed
         * here. Cleared on release.
         */
        private boolean isBeginDrag = false;

        /**
         * True once the ball animation ends or is cancelled; cleared when the capsule reaches a
         * border.
         */
        private boolean isBallState = false;

        /**
         * Ball-shaped state, built lazily from the capsule size on the first ball change and
         * reused afterwards; its start position follows the finger.
         */
        private CapsuleState ballState;

        /**
         * Current press feedback animator; any running one is cancelled before a new one starts.
         */
        private ValueAnimator scaleAnimator;

        private DisplayMetrics displayMetrics = new DisplayMetrics();

        /**
         * Own copy of the real screen size, refreshed in onConfigurationChanged and used for side
         * and bucket checks.
         */
        private int screenWidth;

        private int screenHeight;

        private SpringInterpolator springInterpolator =
                new SpringInterpolator(410F, 38F,
                        0.1f, 1, 0.01f);

        public CapsuleContainer(Context context) {
            this(context, null);
        }

        public CapsuleContainer(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * Layout direction is forced to left-to-right whatever the locale. Fling velocities and
         * touch slop come from ViewConfiguration, scaled for the display.
         */
        public CapsuleContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            moveCollapseThreshold = getResources()
                    .getDimensionPixelSize(R.dimen.move_collapse_threshold);
            minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                screenWidth = windowManager.getMaximumWindowMetrics().getBounds().width();
                screenHeight = windowManager.getMaximumWindowMetrics().getBounds().height();
            } else {
                windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
        }

        /**
         * Only the first call sets the reference; later calls keep the original capsule.
         */
        public void setCapsule(HnFloatingCapsule capsule) {
            if (capsuleRef == null) {
                capsuleRef = new WeakReference<HnFloatingCapsule>(capsule);
            }
        }

        /**
         * Runs before interception for every event. On down it cancels any pending state step,
         * starts the press shrink, and makes the window focusable and able to take input method
         * focus. On up or cancel it scales back, reschedules the automatic step and restores
         * FLAG_NOT_FOCUSABLE. An expanded capsule skips the scaling and scheduling but still
         * toggles focus.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule != null && capsule.animatorManager != null) {
                WindowManager.LayoutParams params =
                        (WindowManager.LayoutParams) getLayoutParams();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (isNotExpanded()) {
                            scaleUp();
                            HnFloatingCapsule capsule2 = capsuleRef.get();
                            if (capsule2 != null) {
                                capsule2.sendNextStateMessage(isLeftSide);
                            }
                        }
                        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        params.flags &= ~WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                        windowManager.updateViewLayout(this, params);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (isNotExpanded()) {
                            HnFloatingCapsule capsule1 = capsuleRef.get();
                            if (capsule1 != null) {
                                capsule1.cancelPendingNextState();
                            }
                            scaleDown();
                        }
                        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                        params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                        windowManager.updateViewLayout(this, params);
                        break;
                    default:
                        break;
                }
                return super.dispatchTouchEvent(ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        /**
         * Records the start of each gesture and claims it for dragging once movement passes touch
         * slop. While the capsule is animating, the whole gesture is taken from the down event, so
         * children receive no clicks. adjustBucketLidState with false resets the lid to CLOSE at
         * each down.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule != null && capsule.animatorManager != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        isSwiping = false;
                        isGestureDone = false;
                        touchX = ev.getRawX();
                        touchY = ev.getRawY();
                        startRawX = ev.getRawX();
                        startRawY = ev.getRawY();
                        adjustBucketLidState(ev, false);
                        HnFloatingCapsule capsule1 = capsuleRef.get();
                        if (capsule1 != null && capsule1.isAnimating) {
                            HnLogger.info(capsule1.logTag, "onInterceptTouchEvent DOWN, mIsAnimating = true, intercept all event");
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(ev.getRawX() - touchX) > touchSlop || Math.abs(ev.getRawY() - touchY) > touchSlop) {
                            if (isNotExpanded()) {
                                isBeginDrag = true;
                                return true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
                // Returns isBeginDrag, so a gesture that has already started a drag keeps being
                // intercepted.
                return isBeginDrag;
            }
            return super.onInterceptTouchEvent(ev);
        }

        /**
         * Handles the gesture after interception. The velocity tracker is obtained lazily and
         * recycled on release. ACTION_OUTSIDE arrives only when setContentView has set
         * FLAG_WATCH_OUTSIDE_TOUCH, and it collapses an expanded Collapsable.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule != null && capsule.animatorManager != null) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();
                        isSwiping = false;
                        isGestureDone = false;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        if (collapsable != null && collapsable.isExpanded()) {
                            collapsable.collapse();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                        handleActionUp(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handleMove(event);
                        break;
                    default:
                        break;
                }
                return isBeginDrag;
            }
            return super.onTouchEvent(event);
        }

        /**
         * Ends a drag in one of three ways. In ball state, or while the ball animation runs, the
         * side comes from the x velocity in pixels per 16 ms, or from which half the finger is in
         * if that velocity is 30 or less: a velocity of 45 picks true, and so does a slow release
         * at x 700 on a 1080 px screen. Any other non-swipe release goes to executeActionUp. A
         * swipe collapses when its velocity per second exceeds minFlingVelocity or it moved more
         * than moveCollapseThreshold.
         */
        private void handleActionUp(MotionEvent event) {
            if (!isBeginDrag) {
                velocityTracker.recycle();
                velocityTracker = null;
                return;
            }
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                velocityTracker.recycle();
                velocityTracker = null;
                return;
            }
            isBeginDrag = false;
            if (!isSwiping && !isGestureDone) {
                if (isBallState || (ballState != null && capsule.isAnimating)) {
                    velocityTracker.computeCurrentVelocity(16);
                    if (Math.abs(velocityTracker.getXVelocity()) > 30F) {
                        isLeftSide = velocityTracker.getXVelocity() > 0;
                    } else {
                        isLeftSide = touchX > screenWidth >> 1;
                    }
                    executeBallStateActionUp(isLeftSide);
                    if (capsule.dragListener != null) {
                        capsule.dragListener.onDragStart();
                    }
                } else {
                    executeActionUp(event.getRawX() - startRawX, event.getRawY() - startRawY);
                }
            }
            if (isSwiping && !isGestureDone) {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (Math.abs(velocityTracker.getXVelocity()) > minFlingVelocity ||
                        Math.abs(event.getRawX() - startRawX) > moveCollapseThreshold) {
                    collapseToNextState();
                }
            }
            // If the lid is still closed, the handler hides the delete window 500 ms later;
            // runDeleteViewAnimator removes this message if the ball reappears first.
            if (capsule.deleteView != null && capsule.deleteView.getVisibility() == View.VISIBLE
                    && capsule.bucketLidState == CapsuleDeleteAnimatorManager.BucketLidState.CLOSE) {
                Message message = capsule.handler.obtainMessage();
                message.what = MSG_DELETE_VIEW_GONE;
                capsule.handler.sendMessageDelayed(message, 500L);
            }
            velocityTracker.recycle();
            velocityTracker = null;
        }

        /**
         * Forces the automatic next state at once, bypassing the drag guard, and marks the gesture
         * as done.
         */
        private void collapseToNextState() {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                HnLogger.info(TAG,"collapseToNextState: capsule = null");
                return;
            }
            int nextStateType = capsule.animatorManager
                    .resolveStateType(capsule.currentState, capsule.capsuleType);
            capsule.changeToNextState(nextStateType, isLeftSide, true);
            isSwiping = false;
            isGestureDone = true;
        }

        /**
         * Updates the drag. After 200 ms without a swipe, the delete window appears and the
         * capsule turns into a ball. The ball's start position is centred on the finger, using
         * half its target height on both axes. The window follows the finger and the lid updates
         * only once isBallState is true, after the ball animation has ended.
         */
        private void handleMove(MotionEvent event) {
            if (!isBeginDrag) {
                return;
            }
            if (!isGestureDone) {
                isSwiping = isSwipeTowardEdge(isLeftSide,
                        event.getRawX() - startRawX, event.getRawY() - startRawY);
            }
            if (!isSwiping && !isGestureDone && !isBallState &&
                    System.currentTimeMillis() - downTime > 200L) {
                runDeleteViewAnimator(CapsuleDeleteAnimatorManager.DeleteAnimatorType.DELETE_VIEW_APPEAR);
                changeToBallState();
                refreshHotArea();
            }
            touchX = event.getRawX();
            touchY = event.getRawY();
            if (ballState != null) {
                ballState.setStartX(touchX - (ballState.getTargetHeight() >> 1));
                ballState.setStartY(touchY - (ballState.getTargetHeight() >> 1));
            }
            if (isBallState) {
                adjustBucketLidState(event, true);
                updateLayout(0, 0, true);
            }
        }

        /**
         * Decides whether a move is a swipe toward the resting edge. Types with a single state, a
         * hidden capsule, a ball, an expanded capsule or a running animation never swipe. The move
         * must lie within 30° of horizontal: with offX 100, |offY| may be at most about 57.7. It
         * must also point outward, toward positive x when isLeft is true.
         */
        private boolean isSwipeTowardEdge(boolean isLeft, float offX, float offY) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null || capsule.isAnimating || isExpand
                    || capsule.capsuleType == CapsuleType.ONLY_HALF
                    || capsule.capsuleType == CapsuleType.ONLY_HIDE
                    || capsule.capsuleType == CapsuleType.ONLY_WHOLE) {
                return false;
            }
            if (capsule.currentState == HIDE_STATE) {
                return false;
            }
            if (isBallState) {
                return false;
            }
            if (Math.abs(offX) * Math.tan(THIRTY_DEGREES) < Math.abs(offY)) {
                return false;
            }
            return isLeft ? offX > 0 : offX < 0;
        }

        /**
         * Appearing cancels any pending delayed hide and animates only if the delete view is not
         * already visible; hiding is immediate.
         */
        private void runDeleteViewAnimator(
                final CapsuleDeleteAnimatorManager.DeleteAnimatorType whichViewAnim) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null || capsule.deleteView == null) {
                HnLogger.info(TAG,"runDeleteViewAnimator: capsule = " + capsule);
                return;
            }
            switch (whichViewAnim) {
                case DELETE_VIEW_APPEAR:
                    capsule.handler.removeMessages(MSG_DELETE_VIEW_GONE);
                    if (capsule.deleteView.getVisibility() != View.VISIBLE) {
                        capsule.deleteView.setVisibility(View.VISIBLE);
                        capsule.playDeleteAppear();
                    }
                    break;
                case DELETE_VIEW_GONE:
                    capsule.deleteView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        /**
         * With inDeleteArea false, the lid is reset to CLOSE without animation. Otherwise the lid
         * state is derived from the raw touch position, the capsule is dimmed to 0.4 alpha while
         * over the bucket, and the lid animation plays only when the state changes.
         */
        private void adjustBucketLidState(MotionEvent event, boolean inDeleteArea) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                HnLogger.info(TAG,"adjustBucketLidState: capsule = null");
                return;
            }
            if (!inDeleteArea) {
                capsule.bucketLidState = CapsuleDeleteAnimatorManager.BucketLidState.CLOSE;
            } else {
                CapsuleDeleteAnimatorManager.BucketLidState newState = capsule.deleteAnimatorManager
                        .getBucketState(event.getRawX(), event.getRawY(), screenWidth, screenHeight, capsule.fastDeleteWidth);
                if (newState == CapsuleDeleteAnimatorManager.BucketLidState.CLOSE) {
                    this.setAlpha(1.0F);
                } else {
                    this.setAlpha(0.4F);
                }
                if (newState != capsule.bucketLidState) {
                    capsule.deleteAnimatorManager.playLidAnimation(capsule.deleteView, newState).start();
                    capsule.bucketLidState = newState;
                }
            }
        }

        /**
         * Finishes a ball drag. With the lid closed, it clears the no-system-translation flags and
         * sends the capsule to the border, with y chosen so the capsule's centre sits at the
         * finger. With any other lid state, it plays the delete animation together with a move
         * into the bucket, then releases the capsule and reports onCapsuleDeleted.
         */
        private void executeBallStateActionUp(boolean isLeft) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                HnLogger.info(TAG,"executeBallStateActionUp: capsule = null");
                return;
            }
            if (ballState != null) {
                ballState.cancelAnimation();
            }
            if (capsule.bucketLidState == CapsuleDeleteAnimatorManager.BucketLidState.CLOSE) {
                capsule.setParamsNoSystemTranslationAnim((WindowManager.LayoutParams) getLayoutParams(), false);
                capsule.capsuleToBorder(isLeft, touchY - (capsule.parentHeight >> 1));
            } else {
                AnimatorSet gestureAnim = capsule.deleteAnimatorManager.playDeleteAnimation(
                        capsule.deleteView,
                        this,
                        capsule.bucketLidState == CapsuleDeleteAnimatorManager.BucketLidState.LEFT);
                Animator animator = createMoveToAnimator(capsule);
                gestureAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // release sets the delete animator manager to null, so if the capsule was
                        // already released during the animation, nothing more is done.
                        if (capsule.deleteAnimatorManager == null) {
                            HnLogger.info(TAG,"onAnimationEnd: capsule.mCapsuleDeleteAnimatorManager = null");
                            return;
                        }
                        capsule.deleteAnimatorManager.resetState();
                        runDeleteViewAnimator(CapsuleDeleteAnimatorManager.DeleteAnimatorType.DELETE_VIEW_GONE);
                        capsule.release();
                        if (capsule.capsuleListener != null) {
                            capsule.capsuleListener.onCapsuleDeleted();
                        }

                        super.onAnimationEnd(animation);
                    }
                });
                gestureAnim.playTogether(animator);
                gestureAnim.start();
            }
        }

        /**
         * Moves the window in proportion to the animated fraction, from its current x and y to the
         * bucket centre minus half the ball size, over 250 ms. With a start of (780, 1000) and an
         * end of (490, 2200), a fraction of 0.5 puts the window at (635, 1600).
         */
        private Animator createMoveToAnimator(HnFloatingCapsule capsule) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            final int startX = params.x;
            final int startY = params.y;

            Rect bucketRect = capsule.deleteAnimatorManager.getBucketRect(screenWidth,
                    capsule.screenHeight, capsule.fastDeleteWidth);
            final int endX = bucketRect.centerX() - (ballState.getTargetWidth() >> 1);
            final int endY = bucketRect.centerY() - (ballState.getTargetHeight() >> 1);
            ValueAnimator positionAnimator = ValueAnimator.ofFloat(0F, 1F);
            positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int newX = (int) (startX + (endX - startX) * animator.getAnimatedFraction());
                    int newY = (int) (startY + (endY - startY) * animator.getAnimatedFraction());
                    updateLayout(newX, newY, false);
                }
            });
            positionAnimator.setInterpolator(capsule.deleteAnimatorManager.getFastOutLinearInterpolator());
            positionAnimator.setDuration(250);
            return positionAnimator;
        }

        /**
         * Shrinks the capsule into a ball under the finger; skipped while animating or expanded.
         * isAnimating is set here without the 350 ms fallback, so only this listener clears it.
         * The no-system-translation flags are set on the window params before the window starts
         * following the finger.
         */
        private void changeToBallState() {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                HnLogger.info(TAG,"changeToBallState: capsule = null");
                return;
            }
            if (capsule.isAnimating || isExpand) {
                HnLogger.info(TAG,"changeToBallState: capsule.mIsAnimating = " + capsule.isAnimating
                        + ",mIsExpand = " + isExpand);
                return;
            }
            if (capsule.dragListener != null) {
                capsule.dragListener.onBallStateEntered();
            }
            if (ballState == null) {
                ballState = capsule.animatorManager.getCapsuleState(
                        new CapsuleAnimatorManager.CapsuleInfo(
                                CapsuleAnimatorManager.CapsuleAnimatorState.CAPSULE_BALL,
                                capsule.parentWidth, capsule.parentHeight, capsule.halfHideOffset),
                        screenWidth, capsule.rotation);
            }
            capsule.setParamsNoSystemTranslationAnim((WindowManager.LayoutParams) getLayoutParams(), true);
            ballState.setStartX(touchX - (ballState.getTargetHeight() >> 1));
            ballState.setStartY(touchY - (ballState.getTargetHeight() >> 1));

            capsule.isAnimating = true;
            AnimationProperties properties = capsule.animatorManager.getAnimationProperties(getContext(),
                    capsule.animatorManager.getBallAnimName(capsule.currentState));

            properties.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    capsule.isAnimating = false;
                    isBallState = true;
                    // On cancel, all listeners are removed, so the end callback does not run as
                    // well.
                    animation.removeAllListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isBallState = true;
                    capsule.isAnimating = false;
                }
            });
            ballState.startAnimation(capsule, properties);
        }

        private boolean isNotExpanded() {
            return !isExpand;
        }

        /**
         * With isFollow, the window is centred on the last touch point using the ball's target
         * size; otherwise x and y are used as absolute positions. Does nothing when detached, and
         * isFollow needs ballState to exist.
         */
        private void updateLayout(int translateX, int translateY, boolean isFollow) {
            if (!isAttachedToWindow()) {
                HnLogger.info(TAG,"updateLayout: !isAttachedToWindow()");
                return;
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            if (isFollow) {
                params.x = (int) (touchX - (ballState.getTargetWidth() >> 1));
                params.y = (int) (touchY - (ballState.getTargetHeight() >> 1));
            } else {
                params.x = translateX;
                params.y = translateY;
            }
            windowManager.updateViewLayout(this, params);
        }

        /**
         * Refreshes the screen size and lets the manager re-lay out the capsule. A quarter turn
         * swaps width and height, and rotation values differ by 1 or 3 for it: 0 to 1 gives 1 and
         * 0 to 3 gives 3. 1 to 3 gives 2, a half turn, so there is no swap.
         */
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                HnLogger.info(TAG,"onConfigurationChanged: capsule = null");
                return;
            }
            Display defaultDisplay = windowManager.getDefaultDisplay();
            int newRotation = defaultDisplay.getRotation();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                screenWidth = windowManager.getMaximumWindowMetrics().getBounds().width();
                screenHeight = windowManager.getMaximumWindowMetrics().getBounds().height();
            } else {
                defaultDisplay.getRealMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
            int i = Math.abs(capsule.rotation - newRotation);
            boolean isRotate = i == 1 || i == 3;
            capsule.updateCapsuleConfiguration(isRotate);
        }

        /**
         * Handles a release that is not a ball drag. Only a fast release, above 30 px per 16 ms on
         * either axis, moves the capsule to a border. The side changes only when the path lies
         * within 60° of horizontal: offsets of 100 and 150 give 173 > 150, so the x velocity
         * decides the side, while offsets of 100 and 200 keep the old side.
         */
        private void executeActionUp(float offsetX, float offsetY) {
            HnFloatingCapsule capsule = capsuleRef.get();
            if (capsule == null) {
                HnLogger.info(TAG,"executeActionUp: capsule = null");
                return;
            }
            velocityTracker.computeCurrentVelocity(16);
            if (Math.abs(velocityTracker.getXVelocity()) > 30F
                    || Math.abs(velocityTracker.getYVelocity()) > 30F) {
                double tanValue = Math.tan(SIXTY_DEGREES);
                if (Math.abs(offsetX) * tanValue > Math.abs(offsetY)) {
                    isLeftSide = velocityTracker.getXVelocity() > 0;
                }
                capsule.capsuleToBorder(isLeftSide, touchY - (capsule.parentHeight >> 1));
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.Q)
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The exclusion rect spans from the view's origin to right and bottom, so system edge
            // gestures do not take touches inside the capsule.
            super.onLayout(changed, left, top, right, bottom);
            exclusionRects.get(0).set(0, 0, right, bottom);
            setSystemGestureExclusionRects(exclusionRects);
        }

        /**
         * Detects expansion from size changes. Growing above the measured capsule height marks the
         * capsule expanded, cancels the pending step and clears FLAG_LAYOUT_NO_LIMITS. Shrinking
         * back to that height or below restores the flag and restarts the timer. Changes during a
         * drag, during an animation or before measurement are ignored.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            HnFloatingCapsule capsule = capsuleRef.get();
            if (isBeginDrag || capsule == null || capsule.parentHeight == 0 || capsule.isAnimating) {
                HnLogger.info(TAG,"onSizeChanged: mIsBeginDrag = " + isBeginDrag + ",capsule = " + capsule
                        + " capsule.mParentHeight == 0 || capsule.mIsAnimating");
                return;
            }
            if (h > oldh && h > capsule.parentHeight && !this.isExpand) {
                HnLogger.info(capsule.logTag, "capsule view be expanded");
                capsule.cancelPendingNextState();
                this.isExpand = true;
                WindowManager.LayoutParams params =
                        (WindowManager.LayoutParams) getLayoutParams();
                capsule.setExpandFlag(params, false);
                windowManager.updateViewLayout(this, params);
            }
            if (h < oldh && h <= capsule.parentHeight && this.isExpand) {
                HnLogger.info(capsule.logTag, "capsule view be collapsed");
                this.isExpand = false;
                WindowManager.LayoutParams params =
                        (WindowManager.LayoutParams) getLayoutParams();
                capsule.setExpandFlag(params, true);
                windowManager.updateViewLayout(this, params);
                capsule.sendNextStateMessage(isLeftSide);
            }
        }

        /**
         * Springs the content back to scale 1 over 250 ms from whatever scale it has, scaling the
         * blur corners along with it. The scale is derived from the animated fraction: starting at
         * 0.9, a fraction of 0.5 gives 0.95.
         */
        private void scaleUp() {
            if (scaleAnimator != null && scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
                scaleAnimator = null;
            }
            View contentView = getChildAt(0);
            if (contentView == null) {
                HnLogger.info(TAG, "scaleUp: contentView = null");
                return;
            }
            contentView.setPivotX(contentView.getMeasuredWidth() / 2F);
            contentView.setPivotY(contentView.getMeasuredHeight() / 2F);
            final float startScale = contentView.getScaleX();
            scaleAnimator = ValueAnimator.ofFloat(startScale, 1F);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    float value = startScale + (1 - startScale) * fraction;
                    contentView.setScaleX(value);
                    contentView.setScaleY(value);
                    HnFloatingCapsule capsule = capsuleRef.get();
                    if (capsule != null) {
                        capsule.setBlurCornerRadiusScale(value);
                    }
                }
            });
            scaleAnimator.setDuration(250L);
            scaleAnimator.setInterpolator(springInterpolator);
            scaleAnimator.start();
        }

        /**
         * Shrinks the content about its centre from 1 to 0.9 as press feedback, always starting
         * from 1 even if an earlier animation left it smaller.
         */
        private void scaleDown() {
            if (scaleAnimator != null && scaleAnimator.isRunning()) {
                scaleAnimator.cancel();
                scaleAnimator = null;
            }
            View contentView = getChildAt(0);
            if (contentView == null) {
                HnLogger.info(TAG, "scaleDown: contentView = null");
                return;
            }
            contentView.setPivotX(contentView.getMeasuredWidth() / 2F);
            contentView.setPivotY(contentView.getMeasuredHeight() / 2F);
            scaleAnimator = ValueAnimator.ofFloat(1F, 0.9f);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    float value = 1F + (0.9f - 1F) * fraction;
                    contentView.setScaleX(value);
                    contentView.setScaleY(value);
                    HnFloatingCapsule capsule = capsuleRef.get();
                    if (capsule != null) {
                        capsule.setBlurCornerRadiusScale(value);
                    }
                }
            });
            scaleAnimator.setDuration(250L);
            scaleAnimator.setInterpolator(springInterpolator);
            scaleAnimator.start();
        }

        private void setCollapsable(Collapsable collapsable) {
            this.collapsable = collapsable;
        }

        /**
         * Does nothing unless a screen reader is enabled and both text views exist. Then the
         * title, the body and the view tagged expand_hot_area are hidden and shown again.
         */
        private void refreshHotArea() {
            if (capsuleRef != null && capsuleRef.get() != null
                    && capsuleRef.get().titleView != null && capsuleRef.get().bodyView != null) {
                if (!isScreenReaderEnabled(capsuleRef.get().context)) {
                    return;
                }
                capsuleRef.get().titleView.setVisibility(GONE);
                capsuleRef.get().bodyView.setVisibility(GONE);
                capsuleRef.get().titleView.setVisibility(VISIBLE);
                capsuleRef.get().bodyView.setVisibility(VISIBLE);
                View hotArea = capsuleRef.get().contentView.findViewWithTag("expand_hot_area");
                if (hotArea != null) {
                    hotArea.setVisibility(View.GONE);
                    hotArea.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts the delete window's appear animation; it is called only after the view has been made
     * visible.
     */
    private void playDeleteAppear() {
        Animator deleteAnimator = deleteAnimatorManager.createAppearAnimator(deleteView);
        deleteAnimator.start();
    }

    /**
     * Moves only the content view inside the window, which lets it slide in while the window stays
     * put.
     */
    private void setViewX(float newX) {
        if (contentView != null) {
            contentView.setX(newX);
        }
    }

    /**
     * Prepares the capsule window before it is added. It uses wrap-content size, is not
     * touch-modal (so touches outside go to other windows), is not focusable until touched, and
     * ignores layout limits. x starts outside the screen (screenWidth or -50000), and postAppear
     * replaces it once the size is known. Blur flags are applied last.
     */
    private void setParentWindowParams(boolean isLeft) {
        parentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        parentLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (isLeft) {
            parentLayoutParams.x = screenWidth;
        } else {
            parentLayoutParams.x = -50000;
        }
        setBlurHwFlags(parentLayoutParams);
    }

    /**
     * Returns true only if a state step was pending and has been removed.
     */
    private boolean cancelPendingNextState() {
        if (handler != null && handler.hasMessages(MSG_NEXT_STATE)) {
            handler.removeMessages(MSG_NEXT_STATE);
            return true;
        }
        return false;
    }

    /**
     * Slides the capsule out toward the edge it rests on and returns true, or refuses with false
     * while animating, in ball state or expanded. An unmeasured capsule is released at once
     * without animation. The listener passed by dismiss releases the capsule when the animation
     * ends.
     */
    private boolean capsuleDisappear(AnimatorListenerAdapter listener) {
        if (isAnimating || parentView.isBallState || parentView.isExpand) {
            HnLogger.warning(logTag, "capsuleDisappear: mIsAnimating = " + isAnimating
                    + ",mParentView.mIsBallState = "
                    + parentView.isBallState + ",mParentView.mIsExpand = " + parentView.isExpand);
            return false;
        }
        if (parentWidth == 0 || parentHeight == 0) {
            HnLogger.info(logTag,"capsuleDisappear mParentWidth or mParentHeight == 0, do not do anim");
            release();
            return true;
        }
        cancelPendingNextState();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) parentView.getLayoutParams();
        boolean isLeft = parentView.isLeftSide;
        CapsuleState capsuleState = animatorManager.getCapsuleState(
                new CapsuleAnimatorManager.CapsuleInfo(isLeft ? CapsuleAnimatorManager.CapsuleAnimatorState.CAPSULE_RIGHT_DISAPPEAR :
                        CapsuleAnimatorManager.CapsuleAnimatorState.CAPSULE_LEFT_DISAPPEAR,
                        parentWidth, parentHeight, halfHideOffset),
                screenWidth, rotation);
        capsuleState.setStartY(params.y);
        AnimationProperties animationProperties = animatorManager.getAnimationProperties(context, DISAPPEAR_ANIM);
        animationProperties.setListener(listener);
        capsuleState.startAnimation(this, animationProperties);
        return true;
    }

    /**
     * Schedules the next automatic state step, replacing any pending one. Nothing is scheduled
     * while the capsule is expanded, animating, in ball state or unmeasured, or when
     * resolveStateType returns the current state. arg2 is 0 for the left flag. The half-to-hide
     * step waits otherMessageDelay and every other step waits messageDelay; both are 5000 ms by
     * default.
     */
    private void sendNextStateMessage(boolean isLeft) {
        if (parentView == null || this.parentView.isExpand) {
            HnLogger.info(logTag,"sendNextStateMessage: mParentView = " + parentView);
            return;
        }
        int nextState = animatorManager.resolveStateType(currentState, capsuleType);
        if (nextState == currentState) {
            HnLogger.info(logTag,"sendNextStateMessage: nextState == mCurrentState");
            return;
        }
        if (parentWidth == 0 || parentHeight == 0) {
            HnLogger.info(logTag,"sendNextStateMessage: mParentWidth = " + parentWidth +",mParentHeight = " + parentHeight );
            return;
        }

        if (isAnimating || this.parentView.isBallState) {
            HnLogger.info(logTag,"sendNextStateMessage: mIsAnimating = " + isAnimating + ",mParentView.mIsBallState = " + this.parentView.isBallState);
            return;
        }
        handler.removeMessages(MSG_NEXT_STATE);
        final Message message = handler.obtainMessage();
        message.what = MSG_NEXT_STATE;
        message.arg1 = nextState;
        message.arg2 = isLeft ? 0 : 1;
        int delay;
        if (currentState == HALF_STATE && nextState == HIDE_STATE) {
            delay = otherMessageDelay;
        } else {
            delay = messageDelay;
        }
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Keeps the capsule between the status bar and an equal margin above the bottom. With a 2400
     * px screen, a 100 px status bar and a 200 px capsule, y 50 becomes 100 and y 2250 becomes
     * 2100.
     */
    private float getSafeY(float originY, int statusBarHeight) {
        float finalFlingY = originY;
        if (originY < statusBarHeight) {
            finalFlingY = statusBarHeight;
        } else if (finalFlingY + parentHeight > screenHeight - statusBarHeight) {
            finalFlingY = screenHeight - statusBarHeight -  parentHeight;
        }
        return finalFlingY;
    }

    /**
     * Reads the hnPrivateFlags field by reflection and sets or clears IS_USE_APP_ANIM; if the
     * field is not an Integer, the params are left unchanged.
     */
    private void setParamsNoSystemTranslationAnimByHonor(WindowManager.LayoutParams params,
                                                         boolean isNoSystemTranslationAnim) {
        Object privateFlagsObject = HwReflectUtil.getFieldValue(params, "hnPrivateFlags",
                WindowManager.LayoutParams.class);
        if (!(privateFlagsObject instanceof Integer)) {
            HnLogger.info(logTag,"setParamsNoSystemTranslationAnimByHonor: !(object instanceof Integer)");
            return;
        }
        int oldPrivateFlags = (int) privateFlagsObject;
        if (isNoSystemTranslationAnim) {
            HwReflectUtil.setFieldValue("hnPrivateFlags", params,
                    oldPrivateFlags | IS_USE_APP_ANIM, WindowManager.LayoutParams.class);
        } else {
            HwReflectUtil.setFieldValue("hnPrivateFlags", params,
                    oldPrivateFlags & ~IS_USE_APP_ANIM, WindowManager.LayoutParams.class);
        }
    }

    /**
     * Sets IS_HN_CAPSULE_FLAG in the hnPrivateFlags field of the given params, and leaves them
     * unchanged when the field cannot be read as an Integer.
     */
    private void setHnCapsulePrivateFlag(WindowManager.LayoutParams layoutParams) {
        Object privateFlagsObject =
                HwReflectUtil.getFieldValue(layoutParams, "hnPrivateFlags",
                        WindowManager.LayoutParams.class);
        if (!(privateFlagsObject instanceof Integer)) {
            HnLogger.info(logTag,"setHnCapsulePrivateFlag: !(object instanceof Integer)");
            return;
        }
        int oldPrivateFlags = (int) privateFlagsObject;
        HwReflectUtil.setFieldValue("hnPrivateFlags", layoutParams,
                oldPrivateFlags | IS_HN_CAPSULE_FLAG, WindowManager.LayoutParams.class);
    }

    /**
     * Applies window blur through reflection, only when blur is enabled, a blur view exists and
     * isMultiHdrStatusOn returns false. When the platform reports blur support, the params are
     * wrapped in LayoutParamsEx to add the blur flag and a style (6 in dark mode, otherwise 2).
     * The blur view gets blur and its corner radius and loses its background, and enabling the
     * mask colour is posted to that view. Reflection failures are logged.
     */
    private void setBlurHwFlags(WindowManager.LayoutParams layoutParams) {
        if (!isBlurEnabled || blurView == null || isMultiHdrStatusOn()) {
            HnLogger.info(logTag,"setBlurHwFlags: mIsBlurEnabled = " + isBlurEnabled + ",mBlurView = " + blurView);
            return;
        }
        boolean isDarkMode = (context.getResources()
                .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        int themeType = 2;
        try {
            Object hwFlag = HwReflectUtil.invokeMethod(null, "getBlurFeatureEnabled",
                    null, null, WINDOW_MANAGER_EX);
            if (hwFlag instanceof Boolean && (boolean) hwFlag) {
                if (isDarkMode) {
                    themeType = 6;
                }
                if (layoutParamsExClass == null) {
                    layoutParamsExClass = Class.forName(LAYOUT_PARAMS_EX);
                }
                Constructor<?> paramsExConstructor =
                        layoutParamsExClass.getConstructor(WindowManager.LayoutParams.class);
                paramsExConstructor.setAccessible(true);
                Object paramsExInstance =
                        paramsExConstructor.newInstance(layoutParams);
                HwReflectUtil.invokeMethod(paramsExInstance, "addHwFlags", new Class[]{int.class},
                        new Object[]{HW_FLAG_BLUR_ENABLED},
                        layoutParamsExClass);
                HwReflectUtil.invokeMethod(paramsExInstance, "setBlurStyle", new Class[]{int.class},
                        new Object[]{themeType}, layoutParamsExClass);
                // This is where viewExClass is first loaded; setBlurCornerRadiusScale depends on
                // it.
                if (viewExClass == null) {
                    viewExClass = Class.forName(VIEW_EX);
                }
                HwReflectUtil.invokeMethod(null, "setBlurEnabled", new Class[]{View.class, boolean.class},
                        new Object[]{blurView, true}, viewExClass);
                HwReflectUtil.invokeMethod(null, "setBlurCornerRadius", new Class[]{View.class, int.class, int.class},
                        new Object[]{blurView, cornerRadius, cornerRadius}, viewExClass);
                blurView.setBackground(null);
                blurView.post(new Runnable() {
                    @Override
                    public void run() {
                        HwReflectUtil.invokeMethod(null,
                                "setMaskColorEnabled", new Class[] {View.class, boolean.class},
                                        new Object[] {blurView, true}, WINDOW_MANAGER_EX);
                    }
                });
            }
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            HnLogger.error(logTag,"add blur failed: " + e);
        }
    }

    /**
     * true sets FLAG_LAYOUT_NO_LIMITS and false clears it. An expanded capsule has the flag
     * cleared, so its window is kept within the screen.
     */
    private void setExpandFlag(WindowManager.LayoutParams layoutParams, boolean add) {
        if (add) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Queries only when the MEMC setting is 1 and the resolution setting equals 3. It then asks
     * the compositor through a raw binder transaction and returns true when the reply's int is 1.
     * Both parcels are recycled in finally.
     */
    private boolean isMultiHdrStatusOn() {
        boolean isMemcSwitchOn =
                Settings.System.getInt(context.getContentResolver(),
                        MEMC_SWITCH, 0) == 1;
        int apsDisplayResolution = Settings.Global.getInt(context.getContentResolver(),
                APS_DISPLAY_RESOLUTION, 0);
        boolean isMultiHdrOn = isMemcSwitchOn && apsDisplayResolution == 3;
        if (isMultiHdrOn) {
            HnLogger.info(logTag,"isMultiHdrStatusOn begin");
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int memcStatus;
            try {
                data.writeInterfaceToken(SURFACE_FLINGER_INTERFACE_TOKEN);
                Object binderObject =
                        HwReflectUtil.invokeMethod(null, "getService",
                                new Class[]{String.class}, new Object[]
                                        {SURFACE_FLINGER}, SVC_MANAGER_CLS);
                if (binderObject instanceof IBinder) {
                    IBinder getBinder = (IBinder) binderObject;
                    // asks SurfaceFlinger for the dual MEMC status
                    if (!getBinder.transact(7102, data, reply, 0)) {
                        HnLogger.error(logTag,"isMultiHdrStatusOn error!");
                    }
                } else {
                    HnLogger.error(logTag,"getService error!");
                }
            } catch (RemoteException e) {
                HnLogger.error(logTag,"isMultiHdrStatusOn RemoteException on notify screen rotation animation end");
            } finally {
                memcStatus = reply.readInt();
                HnLogger.info(logTag,"isMultiHdrStatusOn PWDualMEMC: " + memcStatus);
                if (data != null) {
                    data.recycle();
                }
                reply.recycle();
            }
            return memcStatus == 1;
        }
        return false;
    }

    /**
     * True when the property reads back as a non-empty string; the empty-string default and any
     * non-String result both give false.
     */
    private boolean isCurvedSideDisplay() {
        Object displayObject = HwReflectUtil.invokeMethod(null, "get",
                new Class[]{String.class, String.class}, new Object[]{CURVED_SIDE_DISP_PROP, ""},
                SYSTEM_PROPERTY_EX);
        return displayObject instanceof String && !((String) displayObject).isEmpty();
    }

    /**
     * Changes only a hidden capsule: NORMAL and NO_WHOLE come back half shown, NO_HALF stays
     * hidden, and the other types keep their state.
     */
    private void adjustStateForType() {
        if (currentState == HIDE_STATE) {
            switch (capsuleType) {
                case NORMAL:
                case NO_WHOLE:
                    currentState = HALF_STATE;
                    break;
                case NO_HALF:
                    currentState = HIDE_STATE;
                    break;
                case NO_HIDE:
                case ONLY_WHOLE:
                case ONLY_HALF:
                case ONLY_HIDE:
                default:
                    break;
            }
        }
    }

    /**
     * HnFloatingCapsule Drag Listener
     */
    public interface OnCapsuleDragListener {
        /**
         * when gesture perform
         *
         */
        void onDragStart();

        /**
         * when capsule move to ball state
         *
         */
        void onBallStateEntered();

        /**
         * when move to left or right border
         *
         */
        void onBorderReached();
    }

    /**
     * HnFloatingCapsule Listener
     */
    public interface OnCapsuleListener {
        /**
         * state changed
         *
         * @param state - HnFloatingCapsule's current state
         */
        void onStateChanged(int state);

        /**
         * HnFloatingCapsule delete
         *
         */
        void onCapsuleDeleted();

        /**
         * capsule shown
         *
         */
        void onCapsuleShown();
    }

    /**
     * HnFloatingCapsule Type
     * define which type of HnFloatingCapsule you want
     */
    public enum CapsuleType {
        /**
         * all states
         */
        NORMAL,
        /**
         * no whole state
         */
        NO_WHOLE,
        /**
         * no half state
         */
        NO_HALF,
        /**
         * no hide state
         */
        NO_HIDE,
        /**
         * only whole state
         */
        ONLY_WHOLE,
        /**
         * only half state
         */
        ONLY_HALF,
        /**
         * only hide state
         */
        ONLY_HIDE
    }

    /**
     * show capsule with animation
     */
    public void show() {
        // Same as showWithAnimation(true).
        showWithAnimation(true);
    }

    /**
     * show capsule with animation
     *
     * @param willAppearFromLeft side flag
     */
    public void showWithAnimation(boolean willAppearFromLeft) {
        showWithPosition(willAppearFromLeft, true);
    }

    /**
     * dismiss capsule
     *
     */
    public boolean dismiss() {
        // Returns true when nothing is attached. Otherwise the capsule animates out and is
        // released when the animation ends; false means the animation was refused and the capsule
        // stays.
        if (parentView == null || !parentView.isAttachedToWindow()) {
            HnLogger.info(logTag,"dismiss error: mParentView = " + parentView);
            return true;
        }
        HnLogger.info(logTag,"dismissed");
        return capsuleDisappear(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                release();
            }
        });
    }

    /**
     * capsule release memory
     *
     */
    public synchronized void release() {
        // Synchronized, so two calls run one after the other and the second finds the views
        // detached or null. It cancels the pending step, unregisters the settings observer,
        // detaches the content from the container, removes both windows immediately and drops the
        // animator managers. A new setContentView is needed before the capsule can be shown again.
        cancelPendingNextState();
        context.getContentResolver().unregisterContentObserver(contentObserver);
        if (parentView != null && parentView.isAttachedToWindow()) {
            parentView.removeView(contentView);
            if (windowManager != null) {
                windowManager.removeViewImmediate(parentView);
                HnLogger.info(logTag,"remove parent view");
            }
            parentView = null;
            contentView = null;
        }
        if (deleteView != null && deleteView.isAttachedToWindow()) {
            if (windowManager != null) {
                windowManager.removeViewImmediate(deleteView);
                HnLogger.info(logTag,"remove delete view");
            }
            deleteView = null;
        }
        animatorManager = null;
        deleteAnimatorManager = null;
    }

    /**
     * set default state
     *
     * @param defaultState default state
     */
    public void setDefaultState(int defaultState) {
        // Read in postAppear, so it applies to the next show; values other than the three state
        // constants are passed to the animator manager unchecked.
        this.defaultState = defaultState;
    }

    /**
     * set text alpha
     *
     * @param alpha text alpha
     */
    public void setTextAlpha(float alpha) {
        // Sets the alpha on the title and body views, wherever they exist.
        if (titleView != null) {
            titleView.setAlpha(alpha);
        }
        if (bodyView != null) {
            bodyView.setAlpha(alpha);
        }
    }

    /**
     * get window manager
     *
     * @return window manager
     */
    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * show capsule with position
     *
     * @param willAppearFromLeft appear side flag
     * @param isAnimation        with animation flag
     */
    public void showWithPosition(boolean willAppearFromLeft, boolean isAnimation) {
        // Refreshes the screen size first, so the starting y (42% of the current real height)
        // matches the present orientation.
        updateRealScreenSize();
        showInternal((int) (screenHeight * OFFSET_Y), willAppearFromLeft, isAnimation);
    }

    /**
     * get parent view
     *
     * @return parent view
     */
    public ViewGroup getParentView() {
        return parentView;
    }

    /**
     * get fix width view
     *
     * @return fix width view
     */
    public View getFixWidthView() {
        return fixWidthView;
    }

    /**
     * get text view alpha
     *
     * @return alpha
     */
    public float getTitleAlpha() {
        return titleView != null ? titleView.getAlpha() : 1F;
    }

    /**
     * get the content text view, the view tagged "content"
     *
     * @return content text view, or null
     */
    public View getContentTextView() {
        return bodyView;
    }

    /**
     * set HnFloatingCapsule view
     *
     * @param view                   - content view
     * @param defaultCornerRadiusDim -the corner radius (in pixels)
     */
    public void setContentView(View view, int defaultCornerRadiusDim) {
        // Accepts only a view tagged canBeAddInFloatingCapsule. The blur, fixed-width, title and
        // body views are found by tag, the container is created on first use, and any previous
        // content view is replaced.
        if (view == null) {
            HnLogger.error(logTag,"setContentView : view can not be null");
            return;
        }
        if (!CAN_BE_ADD_IN_FLOATING_CAPSULE.equals(view.getTag())) {
            HnLogger.error(logTag,"setContentView : this view can not be add in floating capsule");
            return;
        }
        this.cornerRadius = defaultCornerRadiusDim;
        blurView = view.findViewWithTag(ROOT_VIEW_FOR_BLUR);
        fixWidthView = view.findViewWithTag(VIEW_FOR_FIX_WIDTH);
        if (parentView == null) {
            parentView = new CapsuleContainer(this.context);
            parentView.setCapsule(this);
        }
        if (contentView != null) {
            parentView.removeView(contentView);
        }
        contentView = view;
        contentView.setClickable(true);
        titleView = contentView.findViewWithTag(TITLE);
        bodyView = contentView.findViewWithTag(CONTENT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        contentView.setLayoutParams(layoutParams);
        parentView.addView(contentView);
        if (blurView instanceof Collapsable) {
            Collapsable collapsable = (Collapsable) blurView;
            parentView.setCollapsable(collapsable);
            // A Collapsable blur view also enables outside-touch events. This must happen before
            // show, because the flag is only added to the stored window params.
            parentLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
    }

    /**
     * show HnFloatingCapsule
     *
     * @param y        start point
     * @param isLeft   start side flag
     * @param isAnim   show with animation flag
     */
    public void showInternal(final int y, final boolean isLeft, final boolean isAnim) {
        // Adds both windows and starts the appear. It returns early when the content view was
        // never set or the capsule is already shown. Each show creates fresh animator managers,
        // re-reads the screen size and rotation, re-adds the delete window, registers the gesture
        // navigation observer and posts the appear step.
        if (windowManager == null) {
            HnLogger.warning(logTag,"show: mWindowManager == null");
            return;
        }
        if (parentView == null || parentView.isAttachedToWindow()) {
            HnLogger.warning(logTag,"show: mParentView == null || mParentView.isAttachedToWindow()");
            return;
        }

        animatorManager = new CapsuleAnimatorManager();
        if (isCurvedSideDisplay()) {
            animatorManager.setOffset(context.getResources().getDimensionPixelOffset(R.dimen.curved_side_offset));
        }
        deleteAnimatorManager = new CapsuleDeleteAnimatorManager(context);
        updateRealScreenSize();
        rotation = windowManager.getDefaultDisplay().getRotation();
        if (deleteView == null) {
            inflateDeleteView();
        }
        if (deleteView != null && deleteView.isAttachedToWindow()) {
            // A delete window still attached from an earlier show is removed first, so it can be
            // added again with new params.
            windowManager.removeView(deleteView);
        }
        updateDeleteViewLayout();
        if (windowManager != null) {
            windowManager.addView(deleteView, deleteLayoutParams);
        }
        setParentWindowParams(isLeft);
        parentLayoutParams.y = y;
        // The content is shifted far out of view until postAppear positions it.
        setViewX(-50000);
        if (windowManager != null) {
            windowManager.addView(parentView, parentLayoutParams);
        }
        parentView.isLeftSide = isLeft;
        refreshGestureNavigation();
        context.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(GESTURE_NAVIGATION), false, contentObserver);
        postAppear(y, isAnim, isLeft);
        HnLogger.info(logTag,"capsule show end");
    }

    /**
     * Applies the same index rule as the content observer, without the relayout.
     */
    private void refreshGestureNavigation() {
        boolean b = Settings.Secure.getInt(context.getContentResolver(), GESTURE_NAVIGATION, 0)
                == 1;
        animatorManager.updateIndex((b ? 0 : navigationBarWidth));
    }

    /**
     * setBlurCornerRadiusScale
     *
     * @param scale scale of container
     */
    public void setBlurCornerRadiusScale(float scale) {
        // Scales the blur corner radius along with the press animation; a radius of 40 at scale
        // 0.9 becomes 36. Runs only after setBlurHwFlags has loaded viewExClass and while the
        // capsule is attached.
        if (viewExClass == null || blurView == null || parentView == null
                || !parentView.isAttachedToWindow()) {
            HnLogger.info(logTag,"setBlurCornerRadiusScale: mClazzViewEx = " + viewExClass +
                    ",mBlurView = " + blurView + ",mParentView = " + parentView);
            return;
        }
        HwReflectUtil.invokeMethod(null, "setBlurCornerRadius",
                new Class[]{View.class, int.class, int.class},
                new Object[]{blurView, (int)(cornerRadius * scale), (int)(cornerRadius * scale)},
                viewExClass);
    }

    /**
     * setCapsuleListener
     *
     * @param listener HnFloatingCapsule listener
     */
    public void setCapsuleListener(OnCapsuleListener listener) {
        capsuleListener = listener;
    }

    /**
     * set no system translation anim feature
     */
    public void setParamsNoSystemTranslationAnim(WindowManager.LayoutParams layoutParams,
                                                 boolean isNoSystemTranslationAnim) {
        // Sets or clears PARAM_NO_SYSTEM_TRANSLATION_ANIM in the hidden privateFlags field,
        // skipping that part if the field cannot be read, and then applies the matching
        // hnPrivateFlags bit.
        HnLogger.info(logTag,"setParamsNoSystemTranslationAnim isNoAnim = " + isNoSystemTranslationAnim);
        Object privateFlagsObject = HwReflectUtil.getFieldValue(layoutParams,
                "privateFlags", WindowManager.LayoutParams.class);
        if (privateFlagsObject instanceof Integer) {
            int oldPrivateFlags = (int) privateFlagsObject;
            if (isNoSystemTranslationAnim) {
                HwReflectUtil.setFieldValue("privateFlags", layoutParams,
                        oldPrivateFlags | PARAM_NO_SYSTEM_TRANSLATION_ANIM, WindowManager.LayoutParams.class);
            } else {
                HwReflectUtil.setFieldValue("privateFlags", layoutParams,
                        oldPrivateFlags & ~PARAM_NO_SYSTEM_TRANSLATION_ANIM, WindowManager.LayoutParams.class);
            }
        }
        setParamsNoSystemTranslationAnimByHonor(layoutParams, isNoSystemTranslationAnim);
    }

    /**
     * Re-lays out the capsule after a configuration change. The current animation is ended under
     * the manager's lock, and the layout is recomputed, with screenHeight passed only on a quarter
     * turn. The resulting y is clamped with getSafeY, and the delete strip is resized.
     */
    private void updateCapsuleConfiguration(boolean isSwitchWidthHeight) {
        if (parentView == null) {
            HnLogger.info(logTag,"updateCapsuleConfiguration: mParentView = null");
            return;
        }
        boolean isLeft = parentView.isLeftSide;
        updateRealScreenSize();
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        if (animatorManager != null) {
            synchronized (animatorManager) {
                if (animatorManager != null && animatorManager.getCurrentState() != null) {
                    animatorManager.getCurrentState().endAnimation();
                }
            }
        }
        if (animatorManager == null) {
            return;
        }
        CapsuleState capsuleState =
                animatorManager.updateCapsuleLayout(
                        new CapsuleAnimatorManager
                                .CapsuleInfo(animatorManager.getAnimatorState(currentState, isLeft),
                                parentWidth, parentHeight, halfHideOffset),
                                screenWidth,
                                isSwitchWidthHeight ? screenHeight : -1,
                                statusBarHeight,
                                rotation);
        if (capsuleState != null) {
            capsuleState.setStartY(getSafeY(capsuleState.getStartY(), statusBarHeight));
            capsuleState.applyFinalState(HnFloatingCapsule.this);
        }
        updateDeleteViewLayout();
    }
}
