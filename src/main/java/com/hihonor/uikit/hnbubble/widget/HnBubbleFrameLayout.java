/*
 * Sizes, positions and draws a rounded bubble whose arrow points at an anchor view or a fixed
 * point, keeping it inside window edges, safe insets and a decoration region. refreshLayout runs
 * one pass: updateDecoRegion reads the decoration region by reflection, and computeLayout gathers
 * anchor and window geometry, rotates the insets, picks the arrow direction and measures within
 * the space on the arrow side. applyLayout then balances the buttons, shifts the bubble and arrow
 * away from the edges, and starts or ends the show animation. Fields such as windowSize,
 * effectiveInsets, arrowDirection, arrowOffset and bubbleShiftX/Y carry results between these
 * steps, so their order matters. onDraw paints the combined body-and-arrow Path with an optional
 * shadow.
 */
package com.hihonor.uikit.hnbubble.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnanimscene.AnimScene;
import com.hihonor.hnanimscene.ParameterInvalidException;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnbubble.R;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwcolumnsystem.widget.HwDisplaySizeUtil;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

public class HnBubbleFrameLayout extends FrameLayout implements HnBubbleStyle {
    private static final String TAG = "HnBubbleFrameLayout";

    /**
     * Top edge of the rounded body in view coordinates. updateBubbleBounds sets it to arrowHeight
     * when the arrow points up and to 0 otherwise, so the arrow has room above it.
     */
    private int bubbleTop;

    private int skewVerticalTargetY1;

    /**
     * Compared with 256, 512 and 768 in adjustImageLayoutSpacing, adjustButtonWidths and
     * getColumnSuggestWidth to choose spacer, margin and column-width rules; any other value takes
     * the default branches.
     */
    private int layoutType;

    private int bubbleRight;

    private int skewVerticalTargetX2;

    private View topSpaceView;

    private SpringInterpolator springInterpolator;

    private int bubbleBottom;

    private int skewVerticalTargetY2;

    private View bottomSpaceView;

    /**
     * When true, computeWindowSize orders the screen sides as narrow width and tall height even
     * when isPortrait is false.
     */
    private boolean activityIsEmbedded;

    private int bubbleColor;

    private int skewVerticalTargetX3;

    private LinearLayout contentContainer;

    private int columnCount;

    private int skewVerticalTargetY3;

    private HwButton firstButton;

    private int columnGutter;

    private int skewVerticalTargetX4;

    private HwButton secondButton;

    private float screenAspectRatio;

    private int skewVerticalTargetY4;

    private LinearLayout buttonContainer;

    private int skewVerticalTargetX5;

    private int verticalMinWidth;

    private int arrowOffsetLimit;

    private int horizontalMinWidth;

    private int skewArrowThreshold;

    private int minHeight;

    private int columnWidth;

    private int horizontalArrowThreshold;

    /**
     * Resolved in updateAnchorInfo from layoutRtlSet/layoutRtl or from the container. When true,
     * each position method mirrors bubbleX from the window's right edge, while bubbleLtrX keeps
     * the left-to-right value.
     */
    private boolean isRtl;

    private int columnHeight;

    private int arrowWidth;

    private int themeMode;

    private float density;

    /**
     * Used only when customSafeInsets is set; computeEffectiveInsets then copies it into
     * effectiveInsets in place of the rotated display insets.
     */
    private Rect safeInsetsRect;

    private int shadowStartColor;

    private boolean columnEnabled;

    /**
     * Direction as requested, which may be AUTO, START or END. arrowDirection holds the concrete
     * LEFT, TOP, RIGHT or BOTTOM that drawing and positioning use.
     */
    private HnBubbleStyle.ArrowDirection presetArrowDirection;

    private AnimScene animScene;

    /**
     * Gap in pixels between the anchor edge (or point) and the arrow tip. Each position method
     * adds it on the arrow side, and measureBubble subtracts it from the room available.
     */
    private int arrowPointSpace;

    private int clickEffectColor;

    /**
     * Minimum distance kept between the bubble and the inset-reduced window edges, both when
     * limiting size in measureBubble and when shifting in computeBubbleShift and
     * adjustArrowOffsetToEdges.
     */
    private int bubbleEdgeSpace;

    private int shadowAlpha;

    private int bubbleRadius;

    /**
     * Horizontal displacement applied on top of the centred position so the bubble stays inside
     * the window; positive moves toward the end. resetSkewState clears it after every applyLayout.
     */
    private int bubbleShiftX;

    private int verticalControlX1;

    private int bubbleShiftY;

    private int verticalControlX2;

    /**
     * Display insets in left, top, right, bottom order. computeEffectiveInsets rotates them by
     * displayRotation into effectiveInsets, and updateSafeInsetsFromWindow may overwrite the top
     * and bottom entries.
     */
    private int[] safeInsets;

    private int verticalControlY2;

    /**
     * Insets actually applied in the current orientation, in left, top, right, bottom order; every
     * edge and space calculation reads these rather than safeInsets.
     */
    private int[] effectiveInsets;

    private int verticalControlX3;

    /**
     * Usable window size as {width, height}, set by computeWindowSize from the screen size,
     * orientation and cutout handling, or from the custom window size.
     */
    private int[] windowSize;

    private int verticalTargetX1;

    private boolean isPortrait;

    private int verticalTargetY1;

    private int screenWidth;

    private int screenHeight;

    private int displayRotation;

    /**
     * Anchor centre in window coordinates, or pointX when a point is used. Direction choice, skew
     * bands and horizontal placement are all measured from it.
     */
    private int anchorCenterX;

    private int verticalTargetX2;

    private int anchorCenterY;

    private int verticalTargetY2;

    private ValueAnimator showScaleAnimator;

    /**
     * Measured width captured by applyLayout. Positioning, path building and arrow limits use it
     * rather than getMeasuredWidth.
     */
    protected int bubbleWidth;

    private int verticalTargetX3;

    private ValueAnimator showAlphaAnimator;

    protected int bubbleHeight;

    private int verticalTargetY3;

    private ValueAnimator dismissScaleAnimator;

    /**
     * Final left coordinate of the bubble in the window, mirrored when isRtl; bubbleY is the
     * matching top coordinate.
     */
    protected int bubbleX;

    private int verticalTargetX4;

    private ValueAnimator dismissAlphaAnimator;

    protected int bubbleY;

    private int verticalTargetY4;

    private float fromAlpha;

    /**
     * Left coordinate the bubble would have in left-to-right layout, stored alongside bubbleX so
     * both forms are available after positioning.
     */
    protected int bubbleLtrX;

    private int verticalTargetX5;

    private float toAlpha;

    protected int shadowOffsetX;

    private int horizontalControlY1;

    private float fromScale;

    protected int shadowOffsetY;

    private int horizontalControlX2;

    private float toScale;

    protected int shadowElevation;

    private int horizontalControlY2;

    private int longDuration;

    protected FrameLayout container;

    private int horizontalControlX3;

    private Interpolator scaleExitInterpolator;

    protected View anchorView;

    private int horizontalControlY3;

    private Interpolator alphaExitInterpolator;

    protected boolean supportRtl;

    private int horizontalTargetX1;

    /**
     * Signed distance of the arrow from the centre of its edge, along that edge; 0 means centred.
     * getReferencePosition ignores it when it exceeds getArrowAvailableOffset.
     */
    private int arrowOffset;

    private HnBlurSwitch blurSwitch;

    private int horizontalTargetY1;

    /**
     * Requested arrow offset. The attribute default is Integer.MAX_VALUE, which always exceeds the
     * available offset, so computeBubblePosition falls through to adjustArrowOffsetToEdges unless
     * an offset was set.
     */
    private int arrowOffsetSetting;

    protected int dismissDuration;

    private int horizontalTargetX2;

    /**
     * When non-zero, computeBubblePosition replaces arrowOffsetSetting with this fraction of the
     * available offset; for example 0.5 with 114 px available gives 57 px.
     */
    private float arrowOffsetRatio;

    private boolean blurStatus;

    protected int showDuration;

    private int horizontalTargetY2;

    /**
     * True for TOP and BOTTOM arrows. It selects whether widths or heights, x or y shifts, and the
     * vertical or horizontal Bézier set are used.
     */
    private boolean isVerticalArrow;

    protected boolean layoutRtl;

    private int horizontalTargetX3;

    /**
     * When true, pointX and pointY stand in for the anchor rectangle in centre, edge and size
     * calculations.
     */
    private boolean usePoint;

    /**
     * The decoration fields hold raw reflection results as Object. getDecoMode and getDecoRegion
     * check their types and fall back to -1 or an empty Rect.
     */
    private Object decoMode;

    protected boolean portrait;

    private int horizontalTargetY3;

    private Object layoutParamsEx;

    protected boolean layoutRtlSet;

    private int horizontalTargetX4;

    private int shadowColor;

    private Object decoRegionEx;

    protected boolean portraitSet;

    private int horizontalTargetY4;

    private int shadowBaseType;

    private Object decoRegion;

    protected RectF anchorRect;

    private int horizontalTargetY5;

    private boolean arrowInCenter;

    private Object decoSafeInset;

    protected boolean shadowEnabled;

    private int skewVerticalControlX1;

    private WindowManager.LayoutParams windowAttributes;

    private int verticalArrowWidth;

    private int skewVerticalControlX2;

    private HwTextView titleView;

    private int horizontalArrowWidth;

    private int skewVerticalControlY2;

    private HwTextView messageView;

    private Object foldScreenManager;

    private int arrowHeight;

    private int skewVerticalControlX3;

    private HwImageView cancelButtonView;

    private int bubbleLeft;

    private int skewVerticalTargetX1;

    private HwImageView imageView;

    /**
     * When false, show and dismiss jump their animators to the end instead of running them.
     */
    protected boolean animEnabled = true;

    private boolean blurGradeSet = false;

    private HnBubbleStyle.ArrowDirection arrowDirection = HnBubbleStyle.ArrowDirection.BOTTOM;

    private int cutoutMode = 0;

    /**
     * -1 means no custom minimum; onMeasure then uses the arrow-dependent minimum width.
     */
    private int customMinWidth = -1;

    private int customMinHeight = -1;

    /**
     * -1 means the window size is derived from the screen. Any other value in either dimension
     * makes computeWindowSize use the custom size and computeEffectiveInsets zero all insets.
     */
    private int customWindowWidth = -1;

    private int customWindowHeight = -1;

    /**
     * Upper bound on width from the hnBubbleMaxWidth attribute; values of 0 or below are ignored
     * by limitWidth.
     */
    private int maxWidth = -1;

    private int defaultWidth = -1;

    /**
     * -1 until setPointPosition is called. positionSkewBubble tests pointY against -1 directly
     * rather than usePoint.
     */
    private int pointX = -1;

    private int pointY = -1;

    /**
     * Width cap for the side the bubble opens toward, recomputed by measureBubble on each pass. At
     * 0 or below, limitWidth does not apply it.
     */
    private int maxWidthLimit = -1;

    /**
     * Height cap recomputed by measureBubble from the room above or below the anchor. At 0 or
     * below, limitHeight falls back to the raw height.
     */
    private int maxHeightLimit = -1;

    private int bubbleOffsetX = 0;

    private int bubbleOffsetY = 0;

    /**
     * When true, computeWindowSize takes screenWidth and screenHeight as they are, without
     * reordering them by orientation.
     */
    private boolean configChangeRebuild = false;

    /**
     * Set when the anchor lies in a narrow band near a side edge; the arrow is then drawn next to
     * a body corner and positionSkewBubble takes over placement.
     */
    private boolean skewArrow = false;

    private boolean skewArrowAtStart = false;

    /**
     * When false, computeEffectiveInsets zeroes all insets unless custom safe insets were
     * supplied.
     */
    private boolean applySafeInsets = true;

    private boolean customSafeInsets = false;

    private PorterDuff.Mode colorBlendMode = PorterDuff.Mode.SRC_OVER;

    private Paint shadowPaint = new Paint(1);

    /**
     * -1 means no grade chosen yet; setViewBlurEnable then picks one from the night-mode bit.
     */
    private int blurGrade = -1;

    private float backgroundAlpha = 0.0F;

    /**
     * Latched by shouldAvoidTopDeco and cleared in adjustArrowOffsetToEdges once the anchor moves
     * under the decoration height inside the horizontal thresholds. While set, the top room is
     * reduced by the decoration height.
     */
    private boolean avoidTopDeco = false;

    private boolean avoidBottomDeco = false;

    /**
     * Result of the reflective isVerticalInwardFoldDevice call in initFoldScreenInfo. It stays
     * false when the manager class or the call is unavailable, which turns isDecoActive off.
     */
    private boolean verticalInwardFoldDevice = false;

    private Context bubbleContext;

    private float displayDensity;

    private Paint bubblePaint;

    private Path arrowPath;

    private Path bubblePath;

    private Path blurPath;

    private HwColumnSystem columnSystem;

    /**
     * Selects initCustomColumn, which uses columnWidth and columnHeight, over initDefaultColumn
     * when the column system is refreshed.
     */
    private boolean customColumn;

    /**
     * Uses the library's hnBubbleStyle attribute as the default style when inflated from XML.
     */
    public HnBubbleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBubbleStyle);
    }

    /**
     * Appends a right-pointing arrow to arrowPath, starting on the body's right edge at y =
     * position. It uses three quadratic curves joined by two lines, each point being bubbleRight
     * plus a horizontal x offset and position plus a y offset, and ends back on the edge at
     * position + horizontalTargetY5. The tip lies in the right padding that setArrowPadding
     * reserves.
     */
    private void drawRightArrow(int position) {
        arrowPath.moveTo(bubbleRight, position);
        Path path = arrowPath;
        int right = bubbleRight;
        path.quadTo(right, horizontalControlY1 + position, right + horizontalTargetX1, horizontalTargetY1 + position);
        arrowPath.lineTo(bubbleRight + horizontalTargetX2, horizontalTargetY2 + position);
        Path path1 = arrowPath;
        int right1 = bubbleRight;
        path1.quadTo(horizontalControlX2 + right1, horizontalControlY2 + position, right1 + horizontalTargetX3,
                horizontalTargetY3 + position);
        arrowPath.lineTo(bubbleRight + horizontalTargetX4, horizontalTargetY4 + position);
        Path path2 = arrowPath;
        int right2 = bubbleRight;
        path2.quadTo(horizontalControlX3 + right2, horizontalControlY3 + position, right2, position + horizontalTargetY5);
    }

    /**
     * Runs at the end of applyLayout so the skew decision and edge shifts of one pass do not carry
     * into the next; computeLayout and computeBubblePosition recompute them.
     */
    private void resetSkewState() {
        skewArrow = false;
        skewArrowAtStart = false;
        bubbleShiftX = 0;
        bubbleShiftY = 0;
    }

    private void initDefaultColumn(Context context) {
        columnSystem.setColumnType(16);
        columnSystem.t(context);
    }

    /**
     * Places the bubble above the anchor for a BOTTOM arrow. Example: anchorCenterX 500,
     * bubbleWidth 300 and no shift or offset give bubbleLtrX 350; in RTL with window width 1080,
     * bubbleX is 1080 - 500 - 150 = 430, the mirrored left edge of the 350..650 span.
     */
    private void positionAboveAnchor() {
        int centerX = anchorCenterX;
        int halfWidth = bubbleWidth / 2;
        int shiftX = bubbleShiftX;
        int offsetX = this.bubbleOffsetX;
        int ltrX = bubbleLtrX = centerX - halfWidth + shiftX + offsetX;
        if (isRtl) {
            bubbleX = windowSize[0] - centerX - halfWidth - shiftX + offsetX;
        } else {
            bubbleX = ltrX;
        }
        // Ends the bubble, arrow included, arrowPointSpace above the anchor top or point. The
        // pivot set next sits on the arrow so scale animations grow from it.
        bubbleY = (usePoint ? pointY : (int) anchorRect.top) - bubbleHeight + bubbleShiftY - arrowPointSpace
                + bubbleOffsetY;
        setPivotX(halfWidth + arrowOffset);
        setPivotY(bubbleHeight);
    }

    /**
     * Returns true, and latches avoidTopDeco, when the decoration region is active and the view
     * top is not above the decoration height. It also needs rotation 3 with the anchor top (less
     * the point space) at or below the decoration height, or rotation 2 with the anchor centre
     * there, and the anchor centre outside start..end.
     */
    private boolean shouldAvoidTopDeco(int start, int end) {
        if (isDecoActive() && getTop() >= getDecoHeight() && displayRotation == 3
                && anchorRect.top - arrowPointSpace >= getDecoHeight()) {
            int centerX = anchorCenterX;
            if (centerX < start || centerX > end) {
                avoidTopDeco = true;
                return true;
            }
        }
        if (isDecoActive() && getTop() >= getDecoHeight() && displayRotation == 2 && anchorCenterY >= getDecoHeight()) {
            int centerX = anchorCenterX;
            if (centerX < start || centerX > end) {
                avoidTopDeco = true;
                return true;
            }
        }
        return false;
    }

    // Centers the text content vertically next to a large image by sizing the spacer views.
    private void adjustImageLayoutSpacing() {
        if (layoutType == 512) {
            ImageView image = this.imageView;
            if (image != null && image.getVisibility() == 0) {
                int imageHeight = this.imageView.getMeasuredHeight();
                TextView title = this.titleView;
                int titleHeight = title != null && title.getVisibility() == 0
                        ? this.titleView.getMeasuredHeight()
                        + getResources().getDimensionPixelSize(R.dimen.hnbubble_text_vertical_margin) : 0;
                TextView message = this.messageView;
                int messageHeight = message != null && message.getVisibility() == 0
                        ? this.messageView.getMeasuredHeight() : 0;
                TextView button = firstButton;
                int buttonMargin;
                int buttonHeight;
                if (button != null && button.getVisibility() == 0) {
                    buttonMargin = getResources()
                            .getDimensionPixelSize(R.dimen.hnbubble_button_container_vertical_margin);
                    buttonHeight = firstButton.getMeasuredHeight() - buttonMargin * 2;
                } else {
                    buttonMargin = 0;
                    buttonHeight = 0;
                }
                int totalMargin = buttonMargin * 2;
                int contentHeight = titleHeight + messageHeight + buttonHeight + totalMargin;
                View topSpace;
                // Example: image 200, title 40 (margin included), message 60, and a button
                // measured at 56 with margin 8, giving buttonHeight 40 and totalMargin 16. Content
                // is 156, below 200, so the top spacer gets (200 - 156 + 16) / 2 = 30 and the
                // bottom spacer 30 - 16 = 14.
                if (contentHeight < imageHeight && (topSpace = topSpaceView) != null && bottomSpaceView != null) {
                    int spaceHeight = (imageHeight - contentHeight + totalMargin) / 2;
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpace.getLayoutParams();
                    layoutParams.height = spaceHeight;
                    topSpaceView.setVisibility(0);
                    topSpaceView.setLayoutParams(layoutParams);
                    LinearLayout.LayoutParams bottomLayoutParams =
                            (LinearLayout.LayoutParams) bottomSpaceView.getLayoutParams();
                    int bottomHeight = spaceHeight - totalMargin;
                    // Negative results clamp to 0 so the layout params never receive a negative
                    // height.
                    bottomLayoutParams.height = bottomHeight <= 0 ? 0 : bottomHeight;
                    bottomSpaceView.setVisibility(0);
                    bottomSpaceView.setLayoutParams(bottomLayoutParams);
                } else {
                    View spaceView = topSpaceView;
                    if (spaceView != null && bottomSpaceView != null) {
                        spaceView.setVisibility(8);
                        bottomSpaceView.setVisibility(8);
                    }
                }
                // Spacer heights change the content height, so the bubble is measured again before
                // applyLayout reads its size.
                measureBubble();
            }
        }
    }

    /**
     * Same point sequence as drawBottomArrow, but the y offsets are subtracted from bubbleTop so
     * the arrow rises into the top padding.
     */
    private void drawTopArrow(int position) {
        arrowPath.moveTo(position, bubbleTop);
        Path path = arrowPath;
        float controlX1 = verticalControlX1 + position;
        int top = bubbleTop;
        path.quadTo(controlX1, top, verticalTargetX1 + position, top - verticalTargetY1);
        arrowPath.lineTo(verticalTargetX2 + position, bubbleTop - verticalTargetY2);
        Path path1 = arrowPath;
        float controlX2 = verticalControlX2 + position;
        int top1 = bubbleTop;
        path1.quadTo(controlX2, top1 - verticalControlY2, verticalTargetX3 + position, top1 - verticalTargetY3);
        arrowPath.lineTo(verticalTargetX4 + position, bubbleTop - verticalTargetY4);
        Path path2 = arrowPath;
        float controlX3 = verticalControlX3 + position;
        float top2 = bubbleTop;
        path2.quadTo(controlX3, top2, position + verticalTargetX5, top2);
    }

    /**
     * Start-side skew test with the anchor treated as decoWidth further toward the start. It
     * applies in rotation 0 when the anchor centre lies in the bottom decoration band, or in
     * rotation 3 when isOverlappingDeco holds.
     */
    private boolean isInStartSkewRangeWithDeco(int upper, int lower) {
        if (isDecoActive() && displayRotation == 0 && anchorCenterY > screenHeight - getDecoHeight()
                && anchorCenterX - getDecoWidth() >= lower && anchorCenterX - getDecoWidth() <= upper) {
            return true;
        }
        return isDecoActive() && displayRotation == 3 && isOverlappingDeco()
                && anchorCenterX - getDecoWidth() >= lower && anchorCenterX - getDecoWidth() <= upper;
    }

    /**
     * Chooses the arrow for AUTO. Example with zero insets, width 1080, horizontalArrowThreshold
     * 40 and skewArrowThreshold 120: a centre at 20 gives a LEFT arrow, 80 a skew arrow at the
     * start, 500 a vertical arrow, 1000 a skew arrow at the end and 1060 a RIGHT arrow. Skew and
     * middle anchors continue below to choose TOP or BOTTOM.
     */
    private void computeAutoArrowDirection() {
        int skewThreshold = skewArrowThreshold;
        int[] insets = effectiveInsets;
        int startInset = insets[0];
        int startUpper = skewThreshold + startInset;
        int horizontalThreshold = horizontalArrowThreshold;
        int startLower = startInset + horizontalThreshold;
        int width = windowSize[0];
        int endInset = insets[2];
        int endLower = width - skewThreshold - endInset;
        int endUpper = width - horizontalThreshold - endInset;
        int centerX = anchorCenterX;
        if (centerX >= startLower && centerX <= startUpper || isInStartSkewRangeWithDeco(startUpper, startLower)) {
            this.skewArrow = true;
            skewArrowAtStart = true;
        } else {
            int currentCenterX = anchorCenterX;
            if (currentCenterX >= endLower && currentCenterX <= endUpper || isInEndSkewRangeWithDeco(endLower, endUpper)) {
                this.skewArrow = true;
                skewArrowAtStart = false;
            } else {
                if (anchorCenterX < startLower || isBeforeStartWithDeco(startLower)) {
                    setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.LEFT);
                    return;
                }
                if (anchorCenterX > endUpper || isAfterEndWithDeco(endUpper)) {
                    setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.RIGHT);
                    return;
                }
            }
        }
        // In tall windows, 480 dp or more, anchors in the top third get a TOP arrow with the
        // bubble below; the rest get BOTTOM.
        if (isLargeHeight(windowSize[1])) {
            if (anchorCenterY < windowSize[1] / 3) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.TOP);
            } else {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.BOTTOM);
            }
        } else {
            // isVerticalArrow still reflects the previous arrowDirection here, so a vertical
            // choice from an earlier pass is kept as the starting point.
            if (isVerticalArrow) {
                setArrowDirectionInternal(arrowDirection);
            } else {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.BOTTOM);
            }
            RectF rect = this.anchorRect;
            float topDistance = rect.top - effectiveInsets[1];
            float edgeSpace = bubbleEdgeSpace;
            float spaceAbove = topDistance - edgeSpace;
            float spaceBelow = windowSize[1] - rect.bottom - edgeSpace;
            // With the decoration active but not overlapped, the decoration height is taken off
            // the space below in rotations 0 and 1, and off the space above in rotations 2 and 3.
            if (!isOverlappingDeco() && isDecoActive()) {
                int rotation = displayRotation;
                if (rotation != 3 && rotation != 2) {
                    if (rotation == 0 || rotation == 1) {
                        spaceBelow = windowSize[1] - this.anchorRect.bottom - getDecoHeight() - bubbleEdgeSpace;
                    }
                } else {
                    spaceAbove = this.anchorRect.top - getDecoHeight() - bubbleEdgeSpace;
                }
            }
            // Starting from BOTTOM with room above, it switches to TOP only if the space below is
            // larger. Starting from TOP with room below, it picks whichever side is larger. In
            // every other case the direction set above stays.
            if (spaceAbove > 0.0F) {
                HnBubbleStyle.ArrowDirection direction = arrowDirection;
                HnBubbleStyle.ArrowDirection bottom = HnBubbleStyle.ArrowDirection.BOTTOM;
                if (direction == bottom) {
                    if (spaceAbove < spaceBelow) {
                        setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.TOP);
                        return;
                    }
                    setArrowDirectionInternal(bottom);
                    return;
                }
            }
            if (spaceBelow > 0.0F) {
                HnBubbleStyle.ArrowDirection direction = arrowDirection;
                HnBubbleStyle.ArrowDirection top = HnBubbleStyle.ArrowDirection.TOP;
                if (direction == top) {
                    if (spaceAbove < spaceBelow) {
                        setArrowDirectionInternal(top);
                    } else {
                        setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.BOTTOM);
                    }
                }
            }
        }
    }

    /**
     * Applies maxHeightLimit only when it is positive and smaller, then raises the result to
     * minHeight. Example: limit 800 and height 2000 give 800; a limit of -1 leaves 2000.
     */
    private int limitHeight(int height) {
        int heightLimit = this.maxHeightLimit;
        return Math.max(heightLimit > 0 && height > heightLimit ? heightLimit : height, minHeight);
    }

    /**
     * Maps START and END to physical sides: START is LEFT and END is RIGHT, swapped only when both
     * isRtl and supportRtl are true. Other preset directions leave arrowDirection unchanged.
     */
    private void resolveRelativeArrowDirection() {
        if (isRtl && supportRtl) {
            HnBubbleStyle.ArrowDirection direction = presetArrowDirection;
            if (direction == HnBubbleStyle.ArrowDirection.START) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.RIGHT);
            } else if (direction == HnBubbleStyle.ArrowDirection.END) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.LEFT);
            }
        } else {
            HnBubbleStyle.ArrowDirection direction = presetArrowDirection;
            if (direction == HnBubbleStyle.ArrowDirection.START) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.LEFT);
            } else if (direction == HnBubbleStyle.ArrowDirection.END) {
                setArrowDirectionInternal(HnBubbleStyle.ArrowDirection.RIGHT);
            }
        }
    }

    /**
     * Narrows the width in three steps: the column suggestion when it is non-negative and not
     * wider, then maxWidth, then maxWidthLimit. Example: 1080 with a column suggestion of 600,
     * maxWidth 500 and limit 700 gives 500.
     */
    private int limitWidth(int width) {
        int columnSuggestWidth = getColumnSuggestWidth();
        if (columnSuggestWidth >= 0 && columnSuggestWidth <= width) {
            width = columnSuggestWidth;
        }
        int max = maxWidth;
        if (max > 0 && width > max) {
            width = max;
        }
        int widthLimit = this.maxWidthLimit;
        return widthLimit > 0 && width > widthLimit ? widthLimit : width;
    }

    /**
     * Rebuilds the arrow for arrowDirection at the position from getReferencePosition, then merges
     * it into a fresh rounded-rectangle path of the body bounds. Directions other than the four
     * sides add no arrow. updateBubbleBounds must already have run, because every point is taken
     * from bubbleLeft, bubbleTop, bubbleRight and bubbleBottom.
     */
    private void updateBubblePath() {
        bubblePaint.setColor(bubbleColor);
        arrowPath.reset();
        int referencePosition = getReferencePosition();
        switch (arrowDirection) {
            case LEFT:
                drawLeftArrow(referencePosition);
                break;
            case TOP:
                drawTopArrow(referencePosition);
                break;
            case RIGHT:
                drawRightArrow(referencePosition);
                break;
            case BOTTOM:
                drawBottomArrow(referencePosition);
                break;
            default:
                break;
        }
        arrowPath.close();
        RectF rect = new RectF(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
        (bubblePath = HnCurvatureRoundUtils.buildRoundPath(bubbleContext, null, HnCurvatureRoundUtils.getRoundCorners(this), rect, bubbleRadius))
                .addPath(arrowPath);
    }

    /**
     * Compares against 480 dp rounded at the display density; at density 3 the threshold is 1440
     * px.
     */
    private boolean isLargeHeight(int height) {
        return height >= dpToPxRound(480, bubbleContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Skew arrows are drawn only on the top or bottom edge; any direction other than TOP gets the
     * bottom form.
     */
    private void updateSkewBubblePath() {
        bubblePaint.setColor(bubbleColor);
        arrowPath.reset();
        if (arrowDirection == HnBubbleStyle.ArrowDirection.TOP) {
            drawSkewTopArrow();
        } else {
            drawSkewBottomArrow();
        }
        arrowPath.close();
        RectF rect = new RectF(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom);
        (bubblePath = HnCurvatureRoundUtils.buildRoundPath(bubbleContext, null, HnCurvatureRoundUtils.getRoundCorners(this), rect, bubbleRadius))
                .addPath(arrowPath);
    }

    /**
     * Treats the anchor as decoWidth further toward the start, then tests whether it lies before
     * the start threshold. This applies in rotation 0 with the anchor in the bottom decoration
     * band, or in rotation 3 with the anchor above the decoration height.
     */
    private boolean isBeforeStartWithDeco(int lower) {
        if (isDecoActive() && displayRotation == 0 && anchorCenterY > screenHeight - getDecoHeight()
                && anchorCenterX - getDecoWidth() < lower) {
            return true;
        }
        return isDecoActive() && displayRotation == 3 && anchorCenterY < getDecoHeight()
                && anchorCenterX - getDecoWidth() <= lower;
    }

    /**
     * Places the bubble to the right of the anchor for a LEFT arrow, vertically centred on it.
     * Example: anchor right 200 and point space 8 give bubbleLtrX 208; in RTL with width 1080 and
     * bubble width 300, bubbleX = 1080 - 200 - 300 - 8 = 572. The pivot is on the left edge at the
     * arrow.
     */
    private void positionRightOfAnchor() {
        int anchorEdge;
        if (usePoint) {
            anchorEdge = pointX;
        } else {
            anchorEdge = (int) anchorRect.right;
        }
        int shiftX = bubbleShiftX;
        int pointSpace = arrowPointSpace;
        int offsetX = this.bubbleOffsetX;
        int ltrX = bubbleLtrX = anchorEdge + shiftX + pointSpace + offsetX;
        if (isRtl) {
            bubbleX = windowSize[0] - anchorEdge - bubbleWidth - shiftX - pointSpace + offsetX;
        } else {
            bubbleX = ltrX;
        }
        bubbleY = anchorCenterY - bubbleHeight / 2 + bubbleShiftY + bubbleOffsetY;
        setPivotX(0.0F);
        setPivotY(bubbleHeight / 2 + arrowOffset);
    }

    /**
     * The arrow base starts one radius in from the bottom corner: bubbleLeft + radius at the
     * start, or bubbleRight - radius at the end. At the end the x offsets are subtracted, so the
     * arrow is the mirror image of the start form.
     */
    private void drawSkewBottomArrow() {
        if (skewArrowAtStart) {
            int start = bubbleLeft + bubbleRadius;
            arrowPath.moveTo(start, bubbleBottom);
            Path path = arrowPath;
            float controlX1 = skewVerticalControlX1 + start;
            int bottom = bubbleBottom;
            path.quadTo(controlX1, bottom, skewVerticalTargetX1 + start, bottom + skewVerticalTargetY1);
            arrowPath.lineTo(skewVerticalTargetX2 + start, bubbleBottom + skewVerticalTargetY2);
            Path path1 = arrowPath;
            float controlX2 = skewVerticalControlX2 + start;
            int bottom1 = bubbleBottom;
            path1.quadTo(controlX2, skewVerticalControlY2 + bottom1, skewVerticalTargetX3 + start,
                    bottom1 + skewVerticalTargetY3);
            arrowPath.lineTo(skewVerticalTargetX4 + start, bubbleBottom + skewVerticalTargetY4);
            Path path2 = arrowPath;
            float controlX3 = skewVerticalControlX3 + start;
            float bottom2 = bubbleBottom;
            path2.quadTo(controlX3, bottom2, start + skewVerticalTargetX5, bottom2);
        } else {
            int end = bubbleRight - bubbleRadius;
            arrowPath.moveTo(end, bubbleBottom);
            Path path = arrowPath;
            float controlX1 = end - skewVerticalControlX1;
            int bottom = bubbleBottom;
            path.quadTo(controlX1, bottom, end - skewVerticalTargetX1, bottom + skewVerticalTargetY1);
            arrowPath.lineTo(end - skewVerticalTargetX2, bubbleBottom + skewVerticalTargetY2);
            Path path1 = arrowPath;
            float controlX2 = end - skewVerticalControlX2;
            int bottom1 = bubbleBottom;
            path1.quadTo(controlX2, skewVerticalControlY2 + bottom1, end - skewVerticalTargetX3,
                    bottom1 + skewVerticalTargetY3);
            arrowPath.lineTo(end - skewVerticalTargetX4, bubbleBottom + skewVerticalTargetY4);
            Path path2 = arrowPath;
            float controlX3 = end - skewVerticalControlX3;
            float bottom2 = bubbleBottom;
            path2.quadTo(controlX3, bottom2, end - skewVerticalTargetX5, bottom2);
        }
    }

    /**
     * Places the bubble to the left of the anchor for a RIGHT arrow: its right edge sits
     * arrowPointSpace before the anchor left or point. The pivot is on the right edge at the
     * arrow.
     */
    private void positionLeftOfAnchor() {
        int anchorEdge;
        if (usePoint) {
            anchorEdge = pointX;
        } else {
            anchorEdge = (int) anchorRect.left;
        }
        int width = bubbleWidth;
        int shiftX = bubbleShiftX;
        int pointSpace = arrowPointSpace;
        int offsetX = this.bubbleOffsetX;
        int ltrX = bubbleLtrX = anchorEdge - width + shiftX - pointSpace + offsetX;
        if (isRtl) {
            bubbleX = windowSize[0] - anchorEdge - shiftX + pointSpace + offsetX;
        } else {
            bubbleX = ltrX;
        }
        bubbleY = anchorCenterY - bubbleHeight / 2 + bubbleShiftY + bubbleOffsetY;
        setPivotX(width);
        setPivotY(bubbleHeight / 2 + arrowOffset);
    }

    /**
     * End-side counterpart of isBeforeStartWithDeco: the end threshold is pulled back by
     * decoWidth. This applies in rotation 1 with the anchor in the bottom decoration band, or in
     * rotation 2 with the anchor above the decoration height.
     */
    private boolean isAfterEndWithDeco(int upper) {
        if (isDecoActive() && displayRotation == 1 && anchorCenterY > screenHeight - getDecoHeight()
                && anchorCenterX >= upper - getDecoWidth()) {
            return true;
        }
        return isDecoActive() && displayRotation == 2 && anchorCenterY < getDecoHeight()
                && anchorCenterX >= upper - getDecoWidth();
    }

    /**
     * Mirror of positionAboveAnchor for a TOP arrow. The bubble top sits arrowPointSpace below the
     * anchor bottom or point, and the pivot is on the top edge at the arrow.
     */
    private void positionBelowAnchor() {
        int centerX = anchorCenterX;
        int halfWidth = bubbleWidth / 2;
        int shiftX = bubbleShiftX;
        int offsetX = this.bubbleOffsetX;
        int ltrX = bubbleLtrX = centerX - halfWidth + shiftX + offsetX;
        if (isRtl) {
            bubbleX = windowSize[0] - centerX - halfWidth - shiftX + offsetX;
        } else {
            bubbleX = ltrX;
        }
        bubbleY = (usePoint ? pointY : (int) anchorRect.bottom) + bubbleShiftY + arrowPointSpace + bubbleOffsetY;
        setPivotX(halfWidth + arrowOffset);
        setPivotY(0.0F);
    }

    /**
     * Top-edge version of drawSkewBottomArrow, with the y offsets subtracted from bubbleTop.
     */
    private void drawSkewTopArrow() {
        if (skewArrowAtStart) {
            int start = bubbleLeft + bubbleRadius;
            arrowPath.moveTo(start, bubbleTop);
            Path path = arrowPath;
            float controlX1 = skewVerticalControlX1 + start;
            int top = bubbleTop;
            path.quadTo(controlX1, top, skewVerticalTargetX1 + start, top - skewVerticalTargetY1);
            arrowPath.lineTo(skewVerticalTargetX2 + start, bubbleTop - skewVerticalTargetY2);
            Path path1 = arrowPath;
            float controlX2 = skewVerticalControlX2 + start;
            int top1 = bubbleTop;
            path1.quadTo(controlX2, top1 - skewVerticalControlY2, skewVerticalTargetX3 + start,
                    top1 - skewVerticalTargetY3);
            arrowPath.lineTo(skewVerticalTargetX4 + start, bubbleTop - skewVerticalTargetY4);
            Path path2 = arrowPath;
            float controlX3 = skewVerticalControlX3 + start;
            float top2 = bubbleTop;
            path2.quadTo(controlX3, top2, start + skewVerticalTargetX5, top2);
        } else {
            int end = bubbleRight - bubbleRadius;
            arrowPath.moveTo(end, bubbleTop);
            Path path = arrowPath;
            float controlX1 = end - skewVerticalControlX1;
            int top = bubbleTop;
            path.quadTo(controlX1, top, end - skewVerticalTargetX1, top - skewVerticalTargetY1);
            arrowPath.lineTo(end - skewVerticalTargetX2, bubbleTop - skewVerticalTargetY2);
            Path path1 = arrowPath;
            float controlX2 = end - skewVerticalControlX2;
            int top1 = bubbleTop;
            path1.quadTo(controlX2, top1 - skewVerticalControlY2, end - skewVerticalTargetX3,
                    top1 - skewVerticalTargetY3);
            arrowPath.lineTo(end - skewVerticalTargetX4, bubbleTop - skewVerticalTargetY4);
            Path path2 = arrowPath;
            float controlX3 = end - skewVerticalControlX3;
            float top2 = bubbleTop;
            path2.quadTo(controlX3, top2, end - skewVerticalTargetX5, top2);
        }
    }

    /**
     * Body bounds must exist before any path is built, so updateBubbleBounds runs first. A skew
     * bubble is placed and drawn directly and skips the offset logic. Otherwise an offset beyond
     * the available room hands control to adjustArrowOffsetToEdges. A smaller offset is applied
     * (negated in RTL for vertical arrows) and the edge shift derived from it.
     */
    @RequiresApi(api = 21)
    private void computeBubblePosition() {
        updateBubbleBounds();
        if (skewArrow) {
            positionSkewBubble();
            updateSkewBubblePath();
            return;
        }
        int arrowAvailableOffset = getArrowAvailableOffset();
        if (Float.compare(arrowOffsetRatio, 0.0F) != 0) {
            arrowOffsetSetting = (int) (arrowOffsetRatio * arrowAvailableOffset);
        }
        if (Math.abs(arrowOffsetSetting) > arrowAvailableOffset) {
            adjustArrowOffsetToEdges();
        } else {
            int offset;
            if (isRtl && supportRtl && isVerticalArrow) {
                offset = -arrowOffsetSetting;
            } else {
                offset = arrowOffsetSetting;
            }
            if (offset != 0) {
                setArrowOffsetInternal(offset);
                computeBubbleShift();
            } else {
                computeBubbleShift();
                setArrowOffsetInternal(offset - (isVerticalArrow ? bubbleShiftX : bubbleShiftY));
                arrowOffset = offset;
            }
        }
        switch (arrowDirection) {
            case LEFT:
                positionRightOfAnchor();
                break;
            case TOP:
                positionBelowAnchor();
                break;
            case RIGHT:
                positionLeftOfAnchor();
                break;
            case BOTTOM:
                positionAboveAnchor();
                break;
            default:
                break;
        }
    }

    /**
     * getParameters must run first, because the start and end values and the exit interpolators
     * come from the animation scene. Show animators share the spring interpolator and its
     * duration; dismiss animators run the same ranges in reverse over dismissDuration.
     */
    private void initAnimators() {
        getParameters();
        showDuration = (int) (springInterpolator = new SpringInterpolator(600.0F, 36.0F)).b();
        (showScaleAnimator = ValueAnimator.ofFloat(fromScale, toScale)).setDuration(showDuration);
        showScaleAnimator.setInterpolator(springInterpolator);
        showScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float floatValue = (Float) animator.getAnimatedValue();
                HnBubbleFrameLayout.this.setScaleX(floatValue);
                HnBubbleFrameLayout.this.setScaleY(floatValue);
            }
        });
        (showAlphaAnimator = ValueAnimator.ofFloat(fromAlpha, toAlpha)).setDuration(showDuration);
        showAlphaAnimator.setInterpolator(springInterpolator);
        showAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float floatValue = (Float) animator.getAnimatedValue();
                HnBubbleFrameLayout.this.setBubbleAlpha(floatValue);
                HnBubbleFrameLayout.this.postInvalidate();
            }
        });
        (dismissScaleAnimator = ValueAnimator.ofFloat(toScale, fromScale)).setDuration(dismissDuration);
        dismissScaleAnimator.setInterpolator(scaleExitInterpolator);
        dismissScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float floatValue = (Float) animator.getAnimatedValue();
                HnBubbleFrameLayout.this.setScaleX(floatValue);
                HnBubbleFrameLayout.this.setScaleY(floatValue);
            }
        });
        (dismissAlphaAnimator = ValueAnimator.ofFloat(toAlpha, fromAlpha)).setDuration(dismissDuration);
        dismissAlphaAnimator.setInterpolator(alphaExitInterpolator);
        dismissAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float floatValue = (Float) animator.getAnimatedValue();
                HnBubbleFrameLayout.this.setBubbleAlpha(floatValue);
                HnBubbleFrameLayout.this.postInvalidate();
            }
        });
    }

    // Shares the button row between two buttons when either of them is ellipsized.
    private void adjustButtonWidths() {
        TextView button = firstButton;
        // Runs only when both buttons are present and not GONE, and only if at least one is
        // ellipsized at the current width.
        if (button != null && secondButton != null && button.getVisibility() != 8 && secondButton.getVisibility() != 8) {
            boolean firstEllipsized = isEllipsized(firstButton);
            boolean secondEllipsized = isEllipsized(secondButton);
            if (firstEllipsized || secondEllipsized) {
                int firstWidth = firstButton.getMeasuredWidth();
                // Hides the first button and measures the row at the full content width minus
                // margins, exactly, to learn the second button's width and ellipsis state on its
                // own.
                firstButton.setVisibility(8);
                int type = layoutType;
                int containerWidth;
                int totalMargin;
                if (type == 512) {
                    containerWidth = contentContainer.getMeasuredWidth();
                    totalMargin = getResources()
                            .getDimensionPixelSize(R.dimen.hnbubble_button_total_margin_horizontal);
                } else if (type == 256) {
                    containerWidth = bubbleWidth;
                    totalMargin = getResources().getDimensionPixelSize(R.dimen.hnbubble_button_total_margin);
                } else {
                    ImageView cancelView = this.cancelButtonView;
                    if (cancelView != null && cancelView.getVisibility() == 0) {
                        containerWidth = bubbleWidth;
                        totalMargin = getResources()
                                .getDimensionPixelSize(R.dimen.hnbubble_button_total_margin_vertical2);
                    } else {
                        containerWidth = bubbleWidth;
                        totalMargin = getResources()
                                .getDimensionPixelSize(R.dimen.hnbubble_button_total_margin_vertical);
                    }
                }
                int widthSpec = View.MeasureSpec.makeMeasureSpec(containerWidth - totalMargin, 1073741824);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(buttonContainer.getMeasuredHeight(), 1073741824);
                buttonContainer.measure(widthSpec, heightSpec);
                boolean secondEllipsizedAlone = isEllipsized(secondButton);
                int secondWidth = secondButton.getMeasuredWidth();
                firstButton.setVisibility(0);
                int availableWidth = buttonContainer.getMeasuredWidth();
                int halfWidth = availableWidth / 2;
                // Example: row 600, first 200 and second 500 as measured alone: the narrower first
                // keeps its width and the second is capped at 400. If both are ellipsized or both
                // reach half the row, each gets 300.
                if (firstEllipsized && secondEllipsizedAlone || firstWidth >= halfWidth && secondWidth >= halfWidth) {
                    secondButton.setMaxWidth(halfWidth);
                    firstButton.setMaxWidth(halfWidth);
                } else if (firstWidth < secondWidth) {
                    secondButton.setMaxWidth(availableWidth - firstWidth);
                } else {
                    firstButton.setMaxWidth(availableWidth - secondWidth);
                }
            }
        }
    }

    /**
     * Cuts arrowHeight off the arrow side. Example: 300 × 120 with arrowHeight 12 and a BOTTOM
     * arrow gives a body of 0..300 by 0..108.
     */
    private void updateBubbleBounds() {
        HnBubbleStyle.ArrowDirection direction = arrowDirection;
        bubbleLeft = direction == HnBubbleStyle.ArrowDirection.LEFT ? arrowHeight : 0;
        bubbleTop = direction == HnBubbleStyle.ArrowDirection.TOP ? arrowHeight : 0;
        bubbleRight = bubbleWidth - (direction == HnBubbleStyle.ArrowDirection.RIGHT ? arrowHeight : 0);
        bubbleBottom = bubbleHeight - (direction == HnBubbleStyle.ArrowDirection.BOTTOM ? arrowHeight : 0);
    }

    // Rotates the display safe insets into the current orientation.
    private void computeEffectiveInsets() {
        if (this.customSafeInsets) {
            Rect rect = safeInsetsRect;
            if (rect != null) {
                int[] insets = effectiveInsets;
                insets[0] = rect.left;
                insets[1] = rect.top;
                insets[2] = rect.right;
                insets[3] = rect.bottom;
                return;
            }
        }
        // Custom safe insets with a null rect fall through to here. Each rotation rotates the
        // entries by one index: rotation 1 takes left from top, top from right and so on, and
        // rotation 2 swaps opposite sides. One entry is then zeroed depending on cutoutMode: in
        // rotations 0 and 2 only for mode 2, in rotations 1 and 3 for any mode except 1 and 3.
        if (applySafeInsets && customWindowWidth == -1 && customWindowHeight == -1) {
            int rotation = displayRotation;
            if (rotation != 0) {
                if (rotation != 1) {
                    if (rotation != 2) {
                        if (rotation == 3) {
                            for (int index = 0; index < 4; index++) {
                                effectiveInsets[index] = safeInsets[(index + 3) % 4];
                            }
                            int mode = cutoutMode;
                            if (mode != 3 && mode != 1) {
                                effectiveInsets[2] = 0;
                            }
                        }
                    } else {
                        for (int index = 0; index < 4; index++) {
                            effectiveInsets[index] = safeInsets[(index + 2) % 4];
                        }
                        if (cutoutMode == 2) {
                            effectiveInsets[3] = 0;
                        }
                    }
                } else {
                    int next;
                    for (int index = 0; index < 4; index = next) {
                        int[] insets = effectiveInsets;
                        int[] displayInsets = safeInsets;
                        next = index + 1;
                        insets[index] = displayInsets[next % 4];
                    }
                    int mode = cutoutMode;
                    if (mode != 3 && mode != 1) {
                        effectiveInsets[0] = 0;
                    }
                }
            } else {
                for (int index = 0; index < 4; index++) {
                    effectiveInsets[index] = safeInsets[index];
                }
                if (cutoutMode == 2) {
                    effectiveInsets[1] = 0;
                }
            }
            return;
        }
        // Reached when safe insets are disabled or a custom window size is set; all insets become
        // 0.
        for (int index = 0; index < 4; index++) {
            effectiveInsets[index] = 0;
        }
    }

    /**
     * Window attributes are read only from an Activity context; otherwise windowAttributes stays
     * null when handed to the reflective LayoutParamsEx constructor. If the fold-screen manager
     * cannot be created, verticalInwardFoldDevice keeps its false default.
     */
    private void initFoldScreenInfo() {
        Context context = bubbleContext;
        if (context instanceof Activity) {
            windowAttributes = ((Activity) context).getWindow().getAttributes();
        }
        layoutParamsEx = HwReflectUtil.newInstance("com.hihonor.android.view.WindowManagerEx$LayoutParamsEx",
                new Class[]{WindowManager.LayoutParams.class}, new Object[]{windowAttributes});
        Object manager = HwReflectUtil.newInstance("com.hihonor.android.fsm.HwFoldScreenManagerEx", null, null);
        foldScreenManager = manager;
        if (manager != null) {
            Object result = HwReflectUtil.invokeMethod(manager, "isVerticalInwardFoldDevice", null, null,
                    "com.hihonor.android.fsm.HwFoldScreenManagerEx");
            if (result instanceof Boolean) {
                verticalInwardFoldDevice = (Boolean) result;
            } else {
                verticalInwardFoldDevice = false;
                HnLogger.error(TAG, " No reflection successful.");
            }
        }
    }

    /**
     * Example: screen 2400 × 1080, not portrait, not embedded, gives {2400, 1080}. With cutoutMode
     * 2 or 0 in landscape the width also loses effectiveInsets[1], unless the device is a vertical
     * inward fold in display mode 2. With cutoutMode 2 in portrait the height loses it instead.
     */
    private void computeWindowSize() {
        int customWidth = customWindowWidth;
        if (customWidth == -1 && customWindowHeight == -1) {
            if (configChangeRebuild) {
                int[] size = windowSize;
                size[0] = screenWidth;
                size[1] = screenHeight;
            } else if (!isPortrait && !activityIsEmbedded) {
                windowSize[0] = Math.max(screenWidth, screenHeight);
                windowSize[1] = Math.min(screenWidth, screenHeight);
            } else {
                windowSize[0] = Math.min(screenWidth, screenHeight);
                windowSize[1] = Math.max(screenWidth, screenHeight);
            }
            int mode = cutoutMode;
            if (mode == 2) {
                if (isPortrait) {
                    windowSize[1] -= effectiveInsets[1];
                } else if (!isVerticalInwardFoldDevice() || getDisplayMode() != 2) {
                    windowSize[0] -= effectiveInsets[1];
                }
            } else if (mode == 0 && !isPortrait && (!isVerticalInwardFoldDevice() || getDisplayMode() != 2)) {
                windowSize[0] -= effectiveInsets[1];
            }
            return;
        }
        int[] size = windowSize;
        size[0] = customWidth;
        size[1] = customWindowHeight;
    }

    /**
     * Allocates the inset and window-size arrays used by every layout pass, so it must run before
     * computeLayout. It copies the Rect from HwDisplaySizeUtil into safeInsets in left, top,
     * right, bottom order.
     */
    private void initSafeInsets() {
        Rect rect = HwDisplaySizeUtil.a();
        int[] insets = new int[4];
        safeInsets = insets;
        effectiveInsets = new int[4];
        windowSize = new int[2];
        insets[0] = rect.left;
        insets[1] = rect.top;
        insets[2] = rect.right;
        insets[3] = rect.bottom;
    }

    /**
     * Room the arrow may move from centre before reaching the rounded corner plus
     * arrowOffsetLimit. Example: width 300, arrow width 24, radius 16 and limit 8 give (300 - 24)
     * / 2 - 16 - 8 = 114. Small bubbles can give a negative value.
     */
    private int getArrowAvailableOffset() {
        int available;
        int limit;
        if (isVerticalArrow) {
            available = (bubbleWidth - verticalArrowWidth) / 2 - bubbleRadius;
            limit = arrowOffsetLimit;
        } else {
            available = (bubbleHeight - horizontalArrowWidth) / 2 - bubbleRadius;
            limit = arrowOffsetLimit;
        }
        return available - limit;
    }

    /**
     * Both decoration sizes come from getDecoRegion, which yields an empty Rect, and so 0, when
     * reflection returned no Rect.
     */
    private int getDecoHeight() {
        return getDecoRegion().bottom - getDecoRegion().top;
    }

    /**
     * Returns -1 when the reflective result is not an Integer, which keeps isDecoActive false.
     */
    private int getDecoMode() {
        Object mode = this.decoMode;
        if (mode instanceof Integer) {
            return (Integer) mode;
        }
        HnLogger.error(TAG, "DecoMode is illegal.");
        return -1;
    }

    private Rect getDecoRegion() {
        Object region = this.decoRegion;
        if (region instanceof Rect) {
            return (Rect) region;
        }
        HnLogger.error(TAG, "DecoMode is illegal.");
        return new Rect();
    }

    private int getDecoWidth() {
        return getDecoRegion().right - getDecoRegion().left;
    }

    /**
     * Each call invokes getDisplayMode by reflection; -1 is returned when the manager is missing
     * or the result is not an Integer.
     */
    private int getDisplayMode() {
        Object manager = this.foldScreenManager;
        if (manager == null) {
            HnLogger.error(TAG, "mHwFoldScreenManagerEx is null.");
            return -1;
        }
        Object mode = HwReflectUtil.invokeMethod(manager, "getDisplayMode", null, null,
                "com.hihonor.android.fsm.HwFoldScreenManagerEx");
        if (mode instanceof Integer) {
            return (Integer) mode;
        }
        HnLogger.error(TAG, "DisplayMode can not instanceof Integer.");
        return -1;
    }

    /**
     * Reads the show and dismiss ranges, the long duration and the exit interpolators from the
     * named scene. A ParameterInvalidException is logged and the remaining fields keep their
     * current values.
     */
    private void getParameters() {
        try {
            AnimScene scene = animScene = new AnimScene(bubbleContext, "anim_bubble_show_and_dismiss");
            AnimScene.TypeValue floatType = AnimScene.TypeValue.TYPE_FLOAT;
            fromAlpha = (Float) scene.getParameter("bubble", "bubbleAnim", "fromAlpha", floatType);
            toAlpha = (Float) animScene.getParameter("bubble", "bubbleAnim", "toAlpha", floatType);
            fromScale = (Float) animScene.getParameter("bubble", "bubbleAnim", "fromScale", floatType);
            toScale = (Float) animScene.getParameter("bubble", "bubbleAnim", "toScale", floatType);
            longDuration = (Integer) animScene.getParameter("bubble", "bubbleAnim", "longDuration",
                    AnimScene.TypeValue.TYPE_INT);
            AnimScene interpolatorScene = animScene;
            AnimScene.TypeValue interpolatorType = AnimScene.TypeValue.TYPE_INTERPOLATOR;
            scaleExitInterpolator = (Interpolator) interpolatorScene.getParameter("bubble", "bubbleAnim", "scaleExitInterpolator",
                    interpolatorType);
            alphaExitInterpolator = (Interpolator) animScene.getParameter("bubble", "bubbleAnim", "alphaExitInterpolator",
                    interpolatorType);
            dismissDuration = longDuration;
        } catch (ParameterInvalidException e) {
            HnLogger.error(TAG, e.getMessage());
        }
    }

    /**
     * Start coordinate of the arrow base along its edge. Example: width 300, arrowWidth 24, offset
     * 20 and bubbleLeft 0 give 150 - 12 + 20 = 158. An offset of 0 or one beyond the available
     * room gives the centred 138.
     */
    private int getReferencePosition() {
        int arrowAvailableOffset = getArrowAvailableOffset();
        if (Math.abs(this.arrowOffset) <= arrowAvailableOffset) {
            int offset = this.arrowOffset;
            if (offset != 0) {
                int position;
                int start;
                if (this.isVerticalArrow) {
                    position = bubbleWidth / 2 - arrowWidth / 2 + offset;
                    start = this.bubbleLeft;
                } else {
                    position = bubbleHeight / 2 - arrowWidth / 2 + offset;
                    start = bubbleTop;
                }
                return position + start;
            }
        }
        boolean vertical = this.isVerticalArrow;
        return (vertical ? bubbleWidth : bubbleHeight) / 2 - arrowWidth / 2 + (vertical ? this.bubbleLeft : bubbleTop);
    }

    /**
     * Window insets come from the current window metrics on API 30 and later, and from
     * getRootWindowInsets earlier, which returns null when the view is not attached. If
     * getDisplayDecoRegion yields null, the method returns and the older decoration fields remain.
     * Safe insets are refreshed only while the decoration is active.
     */
    private void updateDecoRegion() {
        WindowManager windowManager = (WindowManager) bubbleContext.getSystemService("window");
        WindowInsets windowInsets;
        if (Build.VERSION.SDK_INT >= 30) {
            windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
        } else {
            windowInsets = getRootWindowInsets();
        }
        Object regionEx = HwReflectUtil.invokeMethod(layoutParamsEx, "getDisplayDecoRegion", new Class[]{WindowInsets.class},
                new Object[]{windowInsets}, "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");
        decoRegionEx = regionEx;
        if (regionEx == null) {
            return;
        }
        decoRegion = HwReflectUtil.invokeMethod(regionEx, "getDecoRegion", null, null, "com.hihonor.android.view.DisplayDecoRegionEx");
        decoSafeInset = HwReflectUtil.invokeMethod(decoRegionEx, "getDecoSafeInset", null, null,
                "com.hihonor.android.view.DisplayDecoRegionEx");
        decoMode = HwReflectUtil.invokeMethod(null, "getDisplayDecoMode", new Class[]{View.class}, new Object[]{anchorView},
                "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx");
        if (isDecoActive() && windowInsets != null) {
            updateSafeInsetsFromWindow(windowInsets);
        }
    }

    /**
     * Uses the container's layout direction when a container exists, otherwise this view's own; a
     * value of 1 means right-to-left.
     */
    private boolean isContainerRtl() {
        int sdk = Build.VERSION.SDK_INT;
        boolean rtl = false;
        if (sdk >= 17) {
            FrameLayout layout = this.container;
            if (layout != null) {
                return layout.getLayoutDirection() == 1 ? true : rtl;
            }
        }
        return this.container == null && getLayoutDirection() == 1 ? true : rtl;
    }

    /**
     * Refreshes screen size, rotation, anchor rectangle, direction flags and anchor centre, then
     * the window size. isPortraitRotation reads displayRotation, so rotation must be updated
     * first. Example: an anchor spanning 100..300 by 400..480 has its centre at (200, 440).
     */
    private void updateAnchorInfo() {
        screenWidth = getScreenWidth(bubbleContext);
        screenHeight = getScreenHeight(bubbleContext);
        displayRotation = getDisplayRotation(bubbleContext);
        this.anchorRect = getViewRect(anchorView);
        isRtl = layoutRtlSet ? layoutRtl : isContainerRtl();
        isPortrait = portraitSet ? portrait : isPortraitRotation();
        boolean point = this.usePoint;
        int centerX;
        if (point) {
            centerX = pointX;
        } else {
            RectF rect = this.anchorRect;
            centerX = (int) (rect.right + rect.left) / 2;
        }
        anchorCenterX = centerX;
        int centerY;
        if (point) {
            centerY = pointY;
        } else {
            RectF rect = this.anchorRect;
            centerY = (int) (rect.bottom + rect.top) / 2;
        }
        anchorCenterY = centerY;
        computeWindowSize();
    }

    /**
     * True when the decoration blocks the start side: in rotation 0 with the anchor in the bottom
     * decoration band, or in rotation 3 while isOverlappingDeco holds.
     */
    private boolean isStartBlockedByDeco() {
        if (isDecoActive() && anchorCenterY > screenHeight - getDecoHeight() && displayRotation == 0) {
            return true;
        }
        return isDecoActive() && displayRotation == 3 && isOverlappingDeco();
    }

    // Composites the overlay color onto the base color and returns the resulting pixel.
    private int blendColors(int baseColor, int overlayColor, PorterDuff.Mode mode) {
        Paint basePaint = new Paint();
        Paint overlayPaint = new Paint();
        basePaint.setColor(baseColor);
        basePaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(overlayColor);
        overlayPaint.setStyle(Paint.Style.FILL);
        // A single ARGB pixel holds the result; the overlay is drawn over the base with the
        // paint's default mode.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas;
        Canvas blendCanvas = canvas = new Canvas(bitmap);
        canvas.drawRect(0.0F, 0.0F, 1.0F, 1.0F, basePaint);
        canvas.drawRect(0.0F, 0.0F, 1.0F, 1.0F, overlayPaint);
        // The pixel is drawn back onto its own canvas through a transparent-colour
        // PorterDuffColorFilter in the given mode, and the final pixel is read back as the colour.
        basePaint.setColorFilter(new PorterDuffColorFilter(0, mode));
        blendCanvas.drawBitmap(bitmap, 0.0F, 0.0F, basePaint);
        return bitmap.getPixel(0, 0);
    }

    /**
     * End-side counterpart of isStartBlockedByDeco: rotation 1 with the anchor in the bottom
     * decoration band, or rotation 2 while isOverlappingDeco holds.
     */
    private boolean isEndBlockedByDeco() {
        if (isDecoActive() && displayRotation == 1 && anchorCenterY > screenHeight - getDecoHeight()) {
            return true;
        }
        return isDecoActive() && displayRotation == 2 && isOverlappingDeco();
    }

    /**
     * Static because it runs inside the super constructor call; it applies the bubble theme over
     * the caller's context before the view is built.
     */
    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnBubble);
    }

    /**
     * All three conditions must hold: vertical inward fold device, display mode 2 and decoration
     * mode 1. The last two are read by reflection on each call.
     */
    private boolean isDecoActive() {
        return isVerticalInwardFoldDevice() && getDisplayMode() == 2 && getDecoMode() == 1;
    }

    // Moves the arrow and shifts the bubble so that the bubble stays inside the window edges.
    private void adjustArrowOffsetToEdges() {
        // Example for a vertical arrow: startSpace -30 with 114 available moves the arrow -30 and
        // shifts the bubble +30, so the arrow stays over the anchor. At startSpace -200 the arrow
        // stops at -114 while the bubble still shifts 200.
        int arrowAvailableOffset = getArrowAvailableOffset();
        if (isVerticalArrow) {
            int centerX = anchorCenterX;
            int halfWidth = bubbleWidth / 2;
            int[] insets = effectiveInsets;
            int startDistance = centerX - halfWidth - insets[0];
            int edgeSpace = bubbleEdgeSpace;
            int startSpace = startDistance - edgeSpace;
            int endSpace = windowSize[0] - centerX - halfWidth - insets[2] - edgeSpace;
            // A blocked start or end side loses the decoration width from its room before the
            // comparison.
            if (isStartBlockedByDeco()) {
                startSpace = anchorCenterX - (getDecoRegion().right - getDecoRegion().left) - bubbleWidth / 2
                        - effectiveInsets[0] - bubbleEdgeSpace;
            } else if (isEndBlockedByDeco()) {
                endSpace = windowSize[0] - anchorCenterX - bubbleWidth / 2 - effectiveInsets[2] - bubbleEdgeSpace
                        - (getDecoRegion().right - getDecoRegion().left);
            }
            if (startSpace < 0) {
                if (startSpace + arrowAvailableOffset >= 0) {
                    setArrowOffsetInternal(startSpace);
                } else {
                    setArrowOffsetInternal(-arrowAvailableOffset);
                }
                bubbleShiftX = -startSpace;
            } else if (endSpace < 0) {
                if (endSpace + arrowAvailableOffset >= 0) {
                    setArrowOffsetInternal(-endSpace);
                } else {
                    setArrowOffsetInternal(arrowAvailableOffset);
                }
                bubbleShiftX = endSpace;
            } else {
                setArrowOffsetInternal(0);
                bubbleShiftX = 0;
            }
        } else {
            int centerY = this.anchorCenterY;
            int halfHeight = bubbleHeight / 2;
            int[] insets = effectiveInsets;
            int topDistance = centerY - halfHeight - insets[1];
            int edgeSpace = bubbleEdgeSpace;
            int topSpace = topDistance - edgeSpace;
            int[] size = windowSize;
            int bottomSpace = size[1] - centerY - halfHeight - insets[3] - edgeSpace;
            int bottomThreshold = horizontalArrowThreshold;
            // When the bottom decoration is to be avoided, the room below loses the decoration
            // height. The latch is cleared once the anchor centre sits inside the decoration band
            // and within a horizontal threshold.
            if (shouldAvoidBottomDeco(insets[0] + bottomThreshold, size[0] - bottomThreshold - insets[2])
                    || avoidBottomDeco) {
                bottomSpace = windowSize[1] - this.anchorCenterY - bubbleHeight / 2 - effectiveInsets[3]
                        - bubbleEdgeSpace - getDecoHeight();
                if (this.anchorCenterY > screenHeight - getDecoHeight()
                        && anchorCenterX >= horizontalArrowThreshold + effectiveInsets[0]) {
                    avoidBottomDeco = false;
                }
                if (this.anchorCenterY > screenHeight - getDecoHeight()
                        && anchorCenterX <= windowSize[0] - horizontalArrowThreshold - effectiveInsets[2]) {
                    avoidBottomDeco = false;
                }
            }
            int topThreshold = horizontalArrowThreshold;
            int[] topInsets = effectiveInsets;
            if (shouldAvoidTopDeco(topInsets[0] + topThreshold, windowSize[0] - topThreshold - topInsets[2])
                    || avoidTopDeco) {
                topSpace = this.anchorCenterY - bubbleHeight / 2 - effectiveInsets[1] - bubbleEdgeSpace
                        - getDecoHeight();
                if (anchorRect.top - arrowPointSpace < getDecoHeight()
                        && anchorCenterX >= horizontalArrowThreshold + effectiveInsets[0]) {
                    avoidTopDeco = false;
                }
                if (anchorRect.top - arrowPointSpace < getDecoHeight()
                        && anchorCenterX <= windowSize[0] - horizontalArrowThreshold - effectiveInsets[2]) {
                    avoidTopDeco = false;
                }
            }
            // Same clamping as the vertical case, applied along y: the arrow moves at most the
            // available offset and bubbleShiftY carries the full correction.
            if (topSpace < 0) {
                if (topSpace + arrowAvailableOffset >= 0) {
                    setArrowOffsetInternal(topSpace);
                } else {
                    setArrowOffsetInternal(-arrowAvailableOffset);
                }
                bubbleShiftY = -topSpace;
            } else if (bottomSpace < 0) {
                if (bottomSpace + arrowAvailableOffset >= 0) {
                    setArrowOffsetInternal(-bottomSpace);
                } else {
                    setArrowOffsetInternal(arrowAvailableOffset);
                }
                bubbleShiftY = bottomSpace;
            } else {
                setArrowOffsetInternal(0);
                bubbleShiftY = 0;
            }
        }
    }

    /**
     * Arrow hanging below bubbleBottom into the bottom padding. The curves start and end on the
     * edge, at position and position + verticalTargetX5, with control points offset from position.
     */
    private void drawBottomArrow(int position) {
        arrowPath.moveTo(position, bubbleBottom);
        Path path = arrowPath;
        float controlX1 = verticalControlX1 + position;
        int bottom = bubbleBottom;
        path.quadTo(controlX1, bottom, verticalTargetX1 + position, bottom + verticalTargetY1);
        arrowPath.lineTo(verticalTargetX2 + position, bubbleBottom + verticalTargetY2);
        Path path1 = arrowPath;
        float controlX2 = verticalControlX2 + position;
        int bottom1 = bubbleBottom;
        path1.quadTo(controlX2, verticalControlY2 + bottom1, verticalTargetX3 + position, bottom1 + verticalTargetY3);
        arrowPath.lineTo(verticalTargetX4 + position, bubbleBottom + verticalTargetY4);
        Path path2 = arrowPath;
        float controlX3 = verticalControlX3 + position;
        float bottom2 = bubbleBottom;
        path2.quadTo(controlX3, bottom2, position + verticalTargetX5, bottom2);
    }

    /**
     * Chooses between the custom and default column setup according to customColumn; onMeasure
     * calls this on every pass while columns are enabled.
     */
    private void updateColumnSystem(Context context) {
        if (customColumn) {
            initCustomColumn(context);
        } else {
            initDefaultColumn(context);
        }
    }

    /**
     * Reads styled attributes and fixed dimensions. The shadow defaults come from SHADOW_LEVELS
     * row 2: entry 0 is the y offset in dp, entry 1 the elevation in dp and entry 2 a colour
     * resource. shadowAlpha is the colour's top byte. The TypedArray is recycled before the
     * resource-only values are read. Some values are read without being stored.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HnBubble, defStyleAttr,
                R.style.Widget_Magic_HnBubble);
        Resources resources = getResources();
        shadowStartColor = resources.getColor(R.color.shadow_paint_start_color);
        density = resources.getDisplayMetrics().density;
        presetArrowDirection = HnBubbleStyle.ArrowDirection.fromValue(array.getInt(R.styleable.HnBubble_hnArrowDirection,
                HnBubbleStyle.ArrowDirection.AUTO.value));
        arrowOffsetSetting = array.getDimensionPixelOffset(R.styleable.HnBubble_hnArrowOffset, Integer.MAX_VALUE);
        arrowOffsetRatio = array.getFloat(R.styleable.HnBubble_hnArrowOffsetRatio, 0.0F);
        bubbleColor = array.getColor(R.styleable.HnBubble_hnBubbleColor,
                resources.getColor(R.color.magic_color_tooltips_bg));
        maxWidth = array.getDimensionPixelOffset(R.styleable.HnBubble_hnBubbleMaxWidth, -1);
        defaultWidth = array.getDimensionPixelOffset(R.styleable.HnBubble_hnBubbleDefaultWidth, -1);
        arrowInCenter = array.getBoolean(R.styleable.HnBubble_hnArrowInCenter, false);
        arrowPointSpace = array.getDimensionPixelSize(R.styleable.HnBubble_hnArrowPointSpace,
                resources.getDimensionPixelSize(R.dimen.hnbubble_arrow_point_space));
        if (arrowInCenter) {
            setArrowOffset(0);
        }
        columnEnabled = array.getBoolean(R.styleable.HnBubble_hnColumnEnabled, true);
        supportRtl = array.getBoolean(R.styleable.HnBubble_hnSupportRTL, true);
        shadowEnabled = array.getBoolean(R.styleable.HnBubble_hnShadowEnabled, true);
        array.getInt(R.styleable.HnBubble_hnShadowLevel, 2);
        shadowBaseType = array.getInt(R.styleable.HnBubble_hnShadowBaseType, 0);
        int elevationIndex = R.styleable.HnBubble_hnShadowElevation;
        int[][] levels = HnBubbleStyle.SHADOW_LEVELS;
        shadowElevation = array.getDimensionPixelOffset(elevationIndex, dpToPx(levels[2][1], density));
        shadowOffsetX = array.getDimensionPixelOffset(R.styleable.HnBubble_hnShadowOffsetX, 0);
        this.shadowOffsetY = array.getDimensionPixelOffset(R.styleable.HnBubble_hnShadowOffsetY,
                dpToPx(levels[2][0], density));
        shadowAlpha = (shadowColor = array.getColor(R.styleable.HnBubble_hnShadowColor,
                resources.getColor(levels[2][2]))) >> 24;
        array.recycle();
        bubbleRadius = resources.getDimensionPixelOffset(R.dimen.hnbubble_bubble_radius);
        arrowOffsetLimit = resources.getDimensionPixelSize(R.dimen.hnbubble_arrow_offset_limit_value);
        skewArrowThreshold = resources.getDimensionPixelSize(R.dimen.hnbubble_bubble_offset_limit_value);
        horizontalArrowThreshold = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_bubble_offset_limit_value);
        verticalArrowWidth = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_arrow_width);
        horizontalArrowWidth = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_arrow_width);
        arrowHeight = resources.getDimensionPixelSize(R.dimen.hnbubble_default_arrow_height);
        bubbleEdgeSpace = resources.getDimensionPixelSize(R.dimen.hnbubble_bubble_edge_space);
        verticalMinWidth = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_min_width);
        horizontalMinWidth = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_min_width);
        minHeight = resources.getDimensionPixelSize(R.dimen.hnbubble_min_height);
        resources.getDimensionPixelSize(R.dimen.hnbubble_threshold_height);
        resources.getDimensionPixelSize(R.dimen.hnbubble_hot_rect_plus);
        clickEffectColor = resources.getColor(R.color.magic_clickeffic_default_color);
        initBezierParams(resources);
        initSkewBezierParams(resources);
    }

    /**
     * Caches the arrow's Bézier offsets in pixels. Vertical y1, y3 and y5 and horizontal x1 and x5
     * are read but not stored; the draw methods use the edge coordinate in their place.
     */
    private void initBezierParams(Resources resources) {
        verticalControlX1 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_control_offset_x1);
        resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_control_offset_y1);
        verticalControlX2 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_control_offset_x2);
        verticalControlY2 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_control_offset_y2);
        verticalControlX3 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_control_offset_x3);
        resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_control_offset_y3);
        verticalTargetX1 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_x1);
        verticalTargetY1 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_y1);
        verticalTargetX2 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_x2);
        verticalTargetY2 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_y2);
        verticalTargetX3 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_x3);
        verticalTargetY3 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_y3);
        verticalTargetX4 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_x4);
        verticalTargetY4 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_y4);
        verticalTargetX5 = resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_x5);
        resources.getDimensionPixelSize(R.dimen.hnbubble_vertical_bezier_target_offset_y5);
        resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_control_offset_x1);
        horizontalControlY1 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_control_offset_y1);
        horizontalControlX2 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_control_offset_x2);
        horizontalControlY2 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_control_offset_y2);
        horizontalControlX3 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_control_offset_x3);
        horizontalControlY3 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_control_offset_y3);
        horizontalTargetX1 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_x1);
        horizontalTargetY1 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_y1);
        horizontalTargetX2 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_x2);
        horizontalTargetY2 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_y2);
        horizontalTargetX3 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_x3);
        horizontalTargetY3 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_y3);
        horizontalTargetX4 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_x4);
        horizontalTargetY4 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_y4);
        resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_x5);
        horizontalTargetY5 = resources.getDimensionPixelSize(R.dimen.hnbubble_horizontal_bezier_target_offset_y5);
    }

    /**
     * Does nothing below API 30 and updates only the top and bottom entries of safeInsets. The top
     * takes the larger of the system-window and status-bar tops, and the display cutout is
     * included only in rotations 0 and 2. The bottom is the navigation-bar inset.
     */
    private void updateSafeInsetsFromWindow(WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= 30) {
            Insets statusBarInsets = windowInsets.getInsets(WindowInsets.Type.statusBars());
            Insets navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
            Insets cutoutInsets = windowInsets.getInsets(WindowInsets.Type.displayCutout());
            Insets systemWindowInsets = windowInsets.getSystemWindowInsets();
            int rotation = 0;
            Context context = bubbleContext;
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService("window");
                if (windowManager != null) {
                    rotation = windowManager.getDefaultDisplay().getRotation();
                }
            }
            if (rotation != 0 && rotation != 2) {
                if (rotation == 1) {
                    safeInsets[1] = Math.max(systemWindowInsets.top, statusBarInsets.top);
                    safeInsets[3] = navigationBarInsets.bottom;
                } else if (rotation == 3) {
                    safeInsets[1] = Math.max(systemWindowInsets.top, statusBarInsets.top);
                    safeInsets[3] = navigationBarInsets.bottom;
                }
            } else {
                safeInsets[1] = Math.max(systemWindowInsets.top, Math.max(statusBarInsets.top, cutoutInsets.top));
                safeInsets[3] = navigationBarInsets.bottom;
            }
        }
    }

    /**
     * Reports whether the anchor lies in the end-side skew band once that band is pulled back by
     * decoWidth. It checks rotation 1 with the anchor in the bottom decoration band, or rotation 2
     * while isOverlappingDeco holds.
     */
    private boolean isInEndSkewRangeWithDeco(int lower, int upper) {
        if (isDecoActive() && displayRotation == 1 && anchorCenterY > screenHeight - getDecoHeight()
                && anchorCenterX >= lower - getDecoWidth() && anchorCenterX <= upper - getDecoWidth()) {
            return true;
        }
        return isDecoActive() && displayRotation == 2 && isOverlappingDeco()
                && anchorCenterX >= lower - getDecoWidth() && anchorCenterX <= upper - getDecoWidth();
    }

    /**
     * Besides storing the direction, it picks the arrow width for the axis and moves the padding
     * to the arrow side, so children lay out inside the body rather than under the arrow.
     */
    private void setArrowDirectionInternal(HnBubbleStyle.ArrowDirection direction) {
        arrowDirection = direction;
        if (direction != HnBubbleStyle.ArrowDirection.BOTTOM && direction != HnBubbleStyle.ArrowDirection.TOP) {
            isVerticalArrow = false;
            arrowWidth = horizontalArrowWidth;
        } else {
            isVerticalArrow = true;
            arrowWidth = verticalArrowWidth;
        }
        setArrowPadding(arrowHeight);
    }

    /**
     * Rebuilds the path straight away from the current body bounds and redraws, so bounds must be
     * current before offsets are changed.
     */
    private void setArrowOffsetInternal(int offset) {
        this.arrowOffset = offset;
        updateBubblePath();
        invalidate();
    }

    /**
     * Reserves arrowHeight on the arrow side only. Directions other than the four sides clear all
     * padding.
     */
    private void setArrowPadding(int padding) {
        switch (arrowDirection) {
            case LEFT:
                setPadding(padding, 0, 0, 0);
                break;
            case TOP:
                setPadding(0, padding, 0, 0);
                break;
            case RIGHT:
                setPadding(0, 0, padding, 0);
                break;
            case BOTTOM:
                setPadding(0, 0, 0, padding);
                break;
            default:
                setPadding(0, 0, 0, 0);
                break;
        }
    }

    /**
     * Does nothing until a blur switch exists. It then passes the flag to each non-null title,
     * message, cancel and image view; the buttons are not included.
     */
    private void setColorContrastEnhance(boolean enhance) {
        HnBlurSwitch blur = this.blurSwitch;
        if (blur == null) {
            return;
        }
        HwTextView title = this.titleView;
        if (title != null) {
            blur.o(title, enhance);
        }
        HwTextView message = this.messageView;
        if (message != null) {
            this.blurSwitch.o(message, enhance);
        }
        HwImageView cancelView = this.cancelButtonView;
        if (cancelView != null) {
            this.blurSwitch.o(cancelView, enhance);
        }
        HwImageView image = this.imageView;
        if (image != null) {
            this.blurSwitch.o(image, enhance);
        }
    }

    /**
     * Uses ALTERNATE_SHADOW_LEVELS when shadowBaseType is 1 and SHADOW_LEVELS otherwise, scaling
     * the dp entries by truncation. Example: a row with 4 and 8 at density 2.5 gives a y offset of
     * 10 px and an elevation of 20 px. The shadow layer is updated at once.
     */
    private void setShadowParams(int level) {
        if (shadowBaseType != 1) {
            int[][] levels = HnBubbleStyle.SHADOW_LEVELS;
            int[] params = levels[level];
            float offsetY = params[0];
            float scale = density;
            this.shadowOffsetY = (int) (offsetY * scale);
            shadowElevation = (int) (params[1] * scale);
            shadowColor = getResources().getColor(levels[level][2]);
        } else {
            int[][] levels = HnBubbleStyle.ALTERNATE_SHADOW_LEVELS;
            int[] params = levels[level];
            float offsetY = params[0];
            float scale = density;
            this.shadowOffsetY = (int) (offsetY * scale);
            shadowElevation = (int) (params[1] * scale);
            shadowColor = getResources().getColor(levels[level][2]);
        }
        shadowPaint.setShadowLayer(shadowElevation, shadowOffsetX, this.shadowOffsetY, shadowColor);
        shadowAlpha = shadowColor >> 24;
    }

    /**
     * Only the last line's ellipsis count is checked; a view with no layout yet counts as not
     * ellipsized.
     */
    private boolean isEllipsized(TextView view) {
        Layout layout = view.getLayout();
        boolean ellipsized = false;
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0 && layout.getEllipsisCount(lineCount - 1) > 0) {
                ellipsized = true;
            }
        }
        return ellipsized;
    }

    /**
     * True only while the decoration is active and one case holds. Either the anchor centre is in
     * the bottom decoration band in rotation 0 or 1, or in rotation 2 or 3 one of these holds: a
     * BOTTOM arrow lacks room above, a TOP arrow's anchor ends inside the decoration height, or a
     * RIGHT arrow's bubble is taller than the decoration or its anchor top is near it.
     */
    private boolean isOverlappingDeco() {
        if (isDecoActive()) {
            if (anchorCenterY > screenHeight - getDecoHeight()) {
                int rotation = displayRotation;
                if (rotation == 0 || rotation == 1) {
                    return true;
                }
            }
            if (arrowDirection == HnBubbleStyle.ArrowDirection.BOTTOM
                    && anchorRect.top - arrowPointSpace - bubbleEdgeSpace - minHeight < getDecoHeight()) {
                int rotation = displayRotation;
                if (rotation == 3 || rotation == 2) {
                    return true;
                }
            }
            if (arrowDirection == HnBubbleStyle.ArrowDirection.TOP && anchorRect.bottom < getDecoHeight()) {
                int rotation = displayRotation;
                if (rotation == 3 || rotation == 2) {
                    return true;
                }
            }
            if (arrowDirection == HnBubbleStyle.ArrowDirection.RIGHT) {
                int rotation = displayRotation;
                if (rotation == 3 || rotation == 2) {
                    if (getMeasuredHeight() > getDecoHeight()) {
                        return true;
                    }
                    if (anchorRect.top - bubbleEdgeSpace < getDecoHeight()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void positionSkewBubble() {
        if (skewArrowAtStart) {
            // For a start skew the left edge is the anchor centre minus the radius, but never
            // closer than edge space plus inset. Example: centre 80, radius 16, edge space 16 and
            // inset 0 give max(64, 16) = 64, so the arrow base one radius in lands on the anchor.
            int max = Math.max(anchorCenterX - bubbleRadius, bubbleEdgeSpace + effectiveInsets[0]);
            bubbleLtrX = max;
            if (isRtl) {
                bubbleX = windowSize[0] - max - bubbleWidth;
            } else {
                bubbleX = max;
            }
            setPivotX(bubbleRadius);
        } else {
            int width = windowSize[0];
            int endDistance = width - anchorCenterX - bubbleRadius;
            int minEndSpace = bubbleEdgeSpace + effectiveInsets[2];
            int ltrX = bubbleLtrX = width - Math.max(endDistance, minEndSpace) - bubbleWidth;
            if (isRtl) {
                bubbleX = Math.max(endDistance, minEndSpace);
            } else {
                bubbleX = ltrX;
            }
            setPivotX(bubbleWidth - bubbleRadius);
        }
        // Vertical placement mirrors the plain TOP and BOTTOM cases but ignores bubbleShiftY and
        // bubbleOffsetY.
        if (arrowDirection == HnBubbleStyle.ArrowDirection.TOP) {
            int y = pointY;
            bubbleY = (y == -1 ? (int) anchorRect.bottom : y) + arrowPointSpace;
            setPivotY(0.0F);
        } else {
            int y = pointY;
            int anchorTop = y == -1 ? (int) anchorRect.top : y;
            int height = bubbleHeight;
            bubbleY = anchorTop - height - arrowPointSpace;
            setPivotY(height);
        }
    }

    private boolean isVerticalInwardFoldDevice() {
        return verticalInwardFoldDevice;
    }

    /**
     * Mirror of drawRightArrow: x offsets are subtracted from bubbleLeft so the arrow points into
     * the left padding.
     */
    private void drawLeftArrow(int position) {
        arrowPath.moveTo(this.bubbleLeft, position);
        Path path = arrowPath;
        int left = this.bubbleLeft;
        path.quadTo(left, horizontalControlY1 + position, left - horizontalTargetX1, horizontalTargetY1 + position);
        arrowPath.lineTo(this.bubbleLeft - horizontalTargetX2, horizontalTargetY2 + position);
        Path path1 = arrowPath;
        int left1 = this.bubbleLeft;
        path1.quadTo(left1 - horizontalControlX2, horizontalControlY2 + position, left1 - horizontalTargetX3,
                horizontalTargetY3 + position);
        arrowPath.lineTo(this.bubbleLeft - horizontalTargetX4, horizontalTargetY4 + position);
        Path path2 = arrowPath;
        int left2 = this.bubbleLeft;
        path2.quadTo(left2 - horizontalControlX3, horizontalControlY3 + position, left2, position + horizontalTargetY5);
    }

    /**
     * Passes columnWidth, columnHeight and density to the column system in place of the
     * context-derived values.
     */
    private void initCustomColumn(Context context) {
        columnSystem.setColumnType(16);
        columnSystem.u(context, columnWidth, columnHeight, density);
    }

    /**
     * Caches the skew arrow's Bézier offsets in pixels; as with the plain set, y1, y3 and y5 are
     * read but not stored.
     */
    private void initSkewBezierParams(Resources resources) {
        skewVerticalControlX1 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_control_offset_x1);
        resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_control_offset_y1);
        skewVerticalControlX2 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_control_offset_x2);
        skewVerticalControlY2 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_control_offset_y2);
        skewVerticalControlX3 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_control_offset_x3);
        resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_control_offset_y3);
        skewVerticalTargetX1 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_x1);
        skewVerticalTargetY1 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_y1);
        skewVerticalTargetX2 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_x2);
        skewVerticalTargetY2 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_y2);
        skewVerticalTargetX3 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_x3);
        skewVerticalTargetY3 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_y3);
        skewVerticalTargetX4 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_x4);
        skewVerticalTargetY4 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_y4);
        skewVerticalTargetX5 = resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_x5);
        resources.getDimensionPixelSize(R.dimen.hnbubble_skew_vertical_bezier_target_offset_y5);
    }

    /**
     * Returns true, and latches avoidBottomDeco, when the decoration is active and the view bottom
     * reaches the bottom decoration band. The rotation must be 0 or 1, the anchor centre must be
     * above that band, and it must lie outside start..end.
     */
    private boolean shouldAvoidBottomDeco(int start, int end) {
        if (isDecoActive() && getBottom() >= screenHeight - getDecoHeight() && displayRotation == 0
                && anchorCenterY <= screenHeight - getDecoHeight()) {
            int centerX = anchorCenterX;
            if (centerX < start || centerX > end) {
                avoidBottomDeco = true;
                return true;
            }
        }
        if (isDecoActive() && getBottom() >= screenHeight - getDecoHeight() && displayRotation == 1
                && anchorCenterY <= screenHeight - getDecoHeight()) {
            int centerX = anchorCenterX;
            if (centerX < start || centerX > end) {
                avoidBottomDeco = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Skew test for an explicit vertical direction, using the same bands as
     * computeAutoArrowDirection but without decoration adjustments. It only ever sets the flags;
     * resetSkewState clears them after each layout.
     */
    private void checkSkewArrow() {
        int skewThreshold = skewArrowThreshold;
        int[] insets = effectiveInsets;
        int startInset = insets[0];
        int horizontalThreshold = horizontalArrowThreshold;
        int width = windowSize[0];
        int endInset = insets[2];
        int endLower = width - skewThreshold - endInset;
        int endUpper = width - horizontalThreshold - endInset;
        int centerX = anchorCenterX;
        if (centerX >= startInset + horizontalThreshold && centerX <= skewThreshold + startInset) {
            skewArrow = true;
            skewArrowAtStart = true;
        } else if (centerX >= endLower && centerX <= endUpper) {
            skewArrow = true;
            skewArrowAtStart = false;
        }
    }

    private void computeBubbleShift() {
        // Example: anchor 500, width 300 and offset 40 with room on both sides give a shift of
        // -40, so the left edge is 500 - 150 - 40 = 310 and the arrow at 310 + 190 = 500 stays on
        // the anchor. If the bubble would cross an edge, the shortfall is added on top.
        if (isVerticalArrow) {
            int width = bubbleWidth;
            int halfWidth = width / 2;
            int offset = this.arrowOffset;
            int arrowX = halfWidth + offset;
            int centerX = anchorCenterX;
            int[] insets = effectiveInsets;
            int startDistance = centerX - arrowX - insets[0];
            int edgeSpace = bubbleEdgeSpace;
            int startSpace = startDistance - edgeSpace;
            int endSpace = windowSize[0] - centerX - (width - arrowX) - insets[2] - edgeSpace;
            int shift = -offset;
            bubbleShiftX = shift;
            if (startSpace < 0) {
                bubbleShiftX = shift + -startSpace;
            } else if (endSpace < 0) {
                bubbleShiftX = shift + endSpace;
            }
        } else {
            int height = bubbleHeight;
            int halfHeight = height / 2;
            int offset = this.arrowOffset;
            int arrowY = halfHeight + offset;
            int centerY = this.anchorCenterY;
            int[] insets = effectiveInsets;
            int topDistance = centerY - arrowY - insets[1];
            int edgeSpace = bubbleEdgeSpace;
            int topSpace = topDistance - edgeSpace;
            int bottomSpace = windowSize[1] - centerY - (height - arrowY) - insets[3] - edgeSpace;
            if (topSpace < 0) {
                bubbleShiftY = -topSpace - offset;
            } else if (bottomSpace < 0) {
                bubbleShiftY = bottomSpace - offset;
            } else {
                bubbleShiftY = -offset;
            }
        }
    }

    // Limits the bubble size to the space available on the arrow side and measures it.
    private void measureBubble() {
        int minWidth = isVerticalArrow ? verticalMinWidth : horizontalMinWidth;
        maxWidthLimit = -1;
        int[] size = windowSize;
        int height = size[1];
        int[] insets = effectiveInsets;
        int availableHeight = height - insets[1] - insets[3];
        int edgeSpace = bubbleEdgeSpace;
        // Default height cap: the window height minus top and bottom insets and an edge space on
        // each side. The arrow-specific branches below replace it.
        this.maxHeightLimit = availableHeight - edgeSpace * 2;
        HnBubbleStyle.ArrowDirection direction = arrowDirection;
        if (direction == HnBubbleStyle.ArrowDirection.LEFT) {
            int anchorEdge;
            if (usePoint) {
                anchorEdge = pointX;
            } else {
                anchorEdge = (int) anchorRect.right;
            }
            // For a LEFT arrow, the width cap is the room from the anchor's right edge to the
            // window end. Example: width 1080, anchor right 700, point space 8, inset 0 and edge
            // space 16 give 356.
            maxWidthLimit = size[0] - anchorEdge - arrowPointSpace - insets[2] - edgeSpace;
            if (isDecoActive() && displayRotation == 1 && anchorCenterY > screenHeight - getDecoHeight()) {
                maxWidthLimit = windowSize[0] - anchorEdge - arrowPointSpace - effectiveInsets[2] - bubbleEdgeSpace
                        - getDecoWidth();
            }
        } else if (direction == HnBubbleStyle.ArrowDirection.RIGHT) {
            int anchorEdge;
            if (usePoint) {
                anchorEdge = pointX;
            } else {
                anchorEdge = (int) anchorRect.left;
            }
            maxWidthLimit = anchorEdge - arrowPointSpace - insets[0] - edgeSpace;
            if (isDecoActive() && (displayRotation == 0 && anchorCenterY > screenHeight - getDecoHeight()
                    || displayRotation == 3 && isOverlappingDeco())) {
                maxWidthLimit = anchorEdge - arrowPointSpace - effectiveInsets[0] - bubbleEdgeSpace - getDecoWidth();
            }
        }
        HnBubbleStyle.ArrowDirection currentDirection = arrowDirection;
        if (currentDirection == HnBubbleStyle.ArrowDirection.TOP) {
            int anchorEdge;
            if (usePoint) {
                anchorEdge = pointY;
            } else {
                anchorEdge = (int) anchorRect.bottom;
            }
            this.maxHeightLimit = windowSize[1] - anchorEdge - arrowPointSpace - effectiveInsets[3] - bubbleEdgeSpace;
            if (isDecoActive()) {
                int rotation = displayRotation;
                if (rotation == 0 || rotation == 1) {
                    this.maxHeightLimit = windowSize[1] - anchorEdge - arrowPointSpace - effectiveInsets[3]
                            - bubbleEdgeSpace - getDecoHeight();
                }
            }
        } else if (currentDirection == HnBubbleStyle.ArrowDirection.BOTTOM) {
            int anchorEdge;
            if (usePoint) {
                anchorEdge = pointY;
            } else {
                anchorEdge = (int) anchorRect.top;
            }
            // For a BOTTOM arrow, the height cap is the room above the anchor. Example: anchor top
            // 600, point space 8, top inset 80 and edge space 16 give 496.
            this.maxHeightLimit = anchorEdge - arrowPointSpace - effectiveInsets[1] - bubbleEdgeSpace;
            if (isDecoActive()) {
                int rotation = displayRotation;
                if ((rotation == 3 || rotation == 2) && !isOverlappingDeco()) {
                    this.maxHeightLimit = anchorEdge - arrowPointSpace - effectiveInsets[1] - bubbleEdgeSpace
                            - getDecoHeight();
                }
            }
        }
        int widthLimit = limitWidth(windowSize[0]);
        int heightLimit = limitHeight(windowSize[1]);
        int preferredWidth = defaultWidth;
        int widthSpec;
        // The default width is measured exactly only when it lies strictly between the minimum and
        // the limit; otherwise the width is AT_MOST the limit.
        if (preferredWidth > minWidth && preferredWidth < widthLimit) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(preferredWidth, 1073741824);
        } else {
            widthSpec = View.MeasureSpec.makeMeasureSpec(widthLimit, Integer.MIN_VALUE);
        }
        measure(widthSpec, View.MeasureSpec.makeMeasureSpec(heightLimit, Integer.MIN_VALUE));
        // When the content reaches the cap, the bubble is measured again at exactly the cap, so
        // children lay out within that height.
        if (this.maxHeightLimit > 0) {
            int measuredHeight = getMeasuredHeight();
            int maxHeight = this.maxHeightLimit;
            if (measuredHeight >= maxHeight) {
                measure(widthSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, 1073741824));
            }
        }
    }

    /**
     * Ends any running show animation first. While dismissing is already running it does nothing,
     * and with animations disabled it jumps both dismiss animators to their end values.
     * initAnimators must have run.
     */
    public void startDismissAnimation() {
        endShowAnimation();
        if (animEnabled && !isDismissAnimationRunning()) {
            dismissScaleAnimator.setDuration(dismissDuration);
            dismissAlphaAnimator.setDuration(dismissDuration);
            dismissScaleAnimator.start();
            dismissAlphaAnimator.start();
        } else if (!animEnabled) {
            dismissScaleAnimator.end();
            dismissAlphaAnimator.end();
        }
    }

    /**
     * Also records the activity window's layoutInDisplayCutoutMode into cutoutMode on API 28 and
     * later, which computeWindowSize and computeEffectiveInsets read later. It returns 0 for a
     * null context.
     */
    protected int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28 && context instanceof Activity) {
            cutoutMode = ((Activity) context).getWindow().getAttributes().layoutInDisplayCutoutMode;
        }
        if (sdk >= 30) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            if (windowManager != null) {
                return windowManager.getCurrentWindowMetrics().getBounds().height();
            }
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    protected int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            if (windowManager != null) {
                return windowManager.getCurrentWindowMetrics().getBounds().width();
            }
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Falls back to 0 when there is no context or window manager, which isPortraitRotation treats
     * as portrait.
     */
    public int getDisplayRotation(Context context) {
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            if (windowManager != null) {
                return windowManager.getDefaultDisplay().getRotation();
            }
        }
        return 0;
    }

    /**
     * Bounds in window coordinates. A null view gives an empty rect at the origin, so the anchor
     * centre becomes (0, 0).
     */
    protected RectF getViewRect(View view) {
        if (view == null) {
            HnLogger.warning(TAG, "you need set an anchor view");
            return new RectF();
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int left;
        return new RectF(left = location[0], location[1], left + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * end() jumps each running animator to its final value instead of cancelling it, so the update
     * listeners apply the final scale and alpha.
     */
    public void endShowAnimation() {
        ValueAnimator alphaAnimator = this.showAlphaAnimator;
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            this.showAlphaAnimator.end();
        }
        ValueAnimator scaleAnimator = this.showScaleAnimator;
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            this.showScaleAnimator.end();
        }
    }

    public void endDismissAnimation() {
        ValueAnimator alphaAnimator = this.dismissAlphaAnimator;
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            this.dismissAlphaAnimator.end();
        }
        ValueAnimator scaleAnimator = this.dismissScaleAnimator;
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            this.dismissScaleAnimator.end();
        }
    }

    /**
     * Needs the dismiss animators created by initAnimators; the show check below has the same
     * requirement.
     */
    protected boolean isDismissAnimationRunning() {
        return dismissAlphaAnimator.isRunning() || dismissScaleAnimator.isRunning();
    }

    public boolean isPortraitRotation() {
        int rotation = displayRotation;
        return rotation == 0 || rotation == 2;
    }

    protected boolean isShowAnimationRunning() {
        return showAlphaAnimator.isRunning() || showScaleAnimator.isRunning();
    }

    public View getAnchorView() {
        return anchorView;
    }

    /**
     * Reports the dismiss duration, which getParameters sets from the scene's longDuration.
     */
    public int getAnimDuration() {
        return dismissDuration;
    }

    public HnBubbleStyle.ArrowDirection getArrowDirection() {
        return arrowDirection;
    }

    public int getArrowOffset() {
        return arrowOffset;
    }

    public int getArrowPointSpace() {
        return arrowPointSpace;
    }

    protected boolean getBlurStatus() {
        return blurStatus;
    }

    protected HnBlurSwitch getBlurSwitch() {
        return blurSwitch;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public HwImageView getBubbleImageView() {
        return imageView;
    }

    public HwTextView getBubbleMessageView() {
        return messageView;
    }

    public int getBubbleOffsetX() {
        return bubbleOffsetX;
    }

    public int getBubbleOffsetY() {
        return bubbleOffsetY;
    }

    public Path getBubblePath() {
        return bubblePath;
    }

    public int getBubbleRadius() {
        return bubbleRadius;
    }

    public HwTextView getBubbleTitleView() {
        return titleView;
    }

    public HwImageView getCancelButtonView() {
        return cancelButtonView;
    }

    /**
     * Reads the column system's values before resizing it. With columnCount 8, an aspect ratio
     * above 1.33 and layoutType 768, it returns three columns plus two gutters, e.g. 3 × 100 + 2 ×
     * 24 = 348. Otherwise it feeds the window size to the column system, narrowed by the
     * decoration width when overlapping, and returns its result.
     */
    public int getColumnSuggestWidth() {
        int[] size = windowSize;
        screenAspectRatio = (float) size[0] / size[1];
        columnCount = columnSystem.q();
        columnGutter = columnSystem.l();
        int singleColumnWidth = (int) columnSystem.o();
        if (columnCount == 8 && screenAspectRatio > 1.33F && layoutType == 768) {
            return singleColumnWidth * 3 + columnGutter * 2;
        }
        if (isOverlappingDeco()) {
            columnSystem.u(getContext(), windowSize[0] - getDecoWidth(), windowSize[1], displayDensity);
        } else {
            HwColumnSystem system = columnSystem;
            Context context = getContext();
            int[] currentSize = windowSize;
            system.u(context, currentSize[0], currentSize[1], displayDensity);
        }
        return columnSystem.p();
    }

    public int getCutoutMode() {
        return cutoutMode;
    }

    public HwButton getFirstButton() {
        return firstButton;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return isVerticalArrow ? verticalMinWidth : horizontalMinWidth;
    }

    public HwButton getSecondButton() {
        return secondButton;
    }

    public int getShadowElevation() {
        return shadowElevation;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    /**
     * Switches positioning to the given point in window coordinates; setAnchorView switches back
     * to the anchor rectangle.
     */
    public HnBubbleFrameLayout setPointPosition(int x, int y) {
        usePoint = true;
        pointX = x;
        pointY = y;
        return this;
    }

    public HnBubbleFrameLayout setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        usePoint = false;
        return this;
    }

    /**
     * A null direction is ignored. AUTO is stored without touching arrowDirection, which
     * computeLayout resolves later; START and END are applied as given until
     * resolveRelativeArrowDirection maps them.
     */
    public HnBubbleFrameLayout setArrowDirection(HnBubbleStyle.ArrowDirection direction) {
        if (direction == null) {
            return this;
        }
        presetArrowDirection = direction;
        if (direction != HnBubbleStyle.ArrowDirection.AUTO) {
            setArrowDirectionInternal(direction);
        }
        return this;
    }

    /**
     * Keeps the unmirrored value as the setting and applies it negated when RTL, supportRtl and a
     * vertical arrow all hold, using isRtl from the last updateAnchorInfo.
     */
    public HnBubbleFrameLayout setArrowOffset(int offset) {
        this.arrowOffsetSetting = offset;
        setArrowOffsetInternal(isRtl && supportRtl && isVerticalArrow ? -offset : offset);
        return this;
    }

    /**
     * Repeats the column setup from updateColumnSystem with bubbleContext after a configuration
     * change.
     */
    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (customColumn) {
            columnSystem.setColumnType(16);
            columnSystem.u(bubbleContext, columnWidth, columnHeight, density);
        } else {
            columnSystem.setColumnType(16);
            columnSystem.t(bubbleContext);
        }
    }

    /**
     * The outline provider is installed on each draw, and it supplies the bubble path as outline
     * only on API 30 and later. shadowPaint's colour is transparent, so only its shadow layer
     * shows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 21) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (outline != null && Build.VERSION.SDK_INT >= 30) {
                        outline.setPath(HnBubbleFrameLayout.this.bubblePath);
                    }
                }
            });
        }
        super.onDraw(canvas);
        boolean shadow = this.shadowEnabled;
        // With blur on, the bubble area is clipped out (API 26 and later) so the shadow is drawn
        // only outside the translucent body. The body is then filled and stroked at 0.1 px.
        if (shadow && blurPath != null && blurStatus) {
            canvas.save();
            if (sdk >= 26) {
                canvas.clipOutPath(bubblePath);
            }
            canvas.drawPath(bubblePath, shadowPaint);
            canvas.restore();
        } else if (shadow) {
            canvas.drawPath(bubblePath, shadowPaint);
        }
        bubblePaint.setStrokeWidth(0.1F);
        bubblePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(bubblePath, bubblePaint);
    }

    /**
     * Disables clipping on the parent so content drawn past this view's bounds, such as the
     * shadow, stays visible.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.setClipChildren(false);
            group.setClipToPadding(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With columns enabled, the incoming sizes are narrowed by limitWidth and limitHeight
        // while their modes are kept.
        if (columnEnabled) {
            updateColumnSystem(bubbleContext);
            int size = View.MeasureSpec.getSize(widthMeasureSpec);
            int mode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(limitWidth(size), mode);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            super.onMeasure(widthSpec, View.MeasureSpec.makeMeasureSpec(limitHeight(heightSize), heightMode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int minWidth;
        if (this.isVerticalArrow) {
            minWidth = verticalMinWidth;
        } else {
            minWidth = horizontalMinWidth;
        }
        int customWidth = customMinWidth;
        if (customWidth != -1) {
            minWidth = customWidth;
        }
        // A custom minimum height replaces minHeight permanently, because the field itself is
        // overwritten here.
        int minHeightValue = customMinHeight;
        if (minHeightValue == -1) {
            minHeightValue = minHeight;
        }
        minHeight = minHeightValue;
        if (measuredWidth < minWidth || measuredHeight < minHeightValue) {
            if (measuredWidth < minWidth) {
                measuredWidth = minWidth;
            }
            if (measuredHeight < minHeightValue) {
                measuredHeight = minHeightValue;
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
            boolean vertical = this.isVerticalArrow;
            if (vertical && measuredWidth < minWidth || !vertical && measuredHeight < minHeight) {
                setArrowOffsetInternal(0);
            }
        }
    }

    /**
     * Restores arrowOffset and the superclass state from a Bundle written by onSaveInstanceState.
     * A BadParcelableException is logged, and the superclass state is then skipped.
     */
    @Override
    public void onRestoreInstanceState(Parcelable parcelable) {
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            try {
                if (bundle.containsKey("arrow_position")) {
                    arrowOffset = bundle.getInt("arrow_position", -1);
                }
                Parcelable superState = bundle.getParcelable("instanceState");
                if (superState != null) {
                    super.onRestoreInstanceState(superState);
                }
            } catch (BadParcelableException e) {
                HnLogger.error(TAG, "Parcelable, onRestoreInstanceState error");
            }
            return;
        }
        super.onRestoreInstanceState(parcelable);
    }

    /**
     * Wraps the superclass state and arrowOffset in a Bundle; a failure is logged and the partly
     * filled Bundle is still returned.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        try {
            bundle.putParcelable("instanceState", super.onSaveInstanceState());
            bundle.putInt("arrow_position", arrowOffset);
        } catch (BadParcelableException e) {
            HnLogger.error(TAG, "Parcelable, onSaveInstanceState error");
        }
        return bundle;
    }

    public HnBubbleFrameLayout setArrowPointSpace(int space) {
        arrowPointSpace = space;
        return this;
    }

    public HnBubbleFrameLayout setAnimEnabled(boolean enabled) {
        this.animEnabled = enabled;
        return this;
    }

    /**
     * The level is checked against SHADOW_LEVELS, which also bounds the index used for
     * ALTERNATE_SHADOW_LEVELS.
     */
    public HnBubbleFrameLayout setShadowLevel(int level) {
        if (level < 0 || level >= HnBubbleStyle.SHADOW_LEVELS.length) {
            throw new IllegalArgumentException("Level not valid");
        }
        setShadowParams(level);
        return this;
    }

    /**
     * Mirrors startDismissAnimation. When animations are disabled it also resets the shadow layer
     * to the full shadowColor after the animators end.
     */
    public void startShowAnimation() {
        endDismissAnimation();
        if (animEnabled && !isShowAnimationRunning()) {
            showScaleAnimator.setDuration(showDuration);
            showAlphaAnimator.setDuration(showDuration);
            showScaleAnimator.start();
            showAlphaAnimator.start();
        } else if (!animEnabled) {
            showScaleAnimator.end();
            showAlphaAnimator.end();
            shadowPaint.setShadowLayer(shadowElevation, shadowOffsetX, shadowOffsetY, shadowColor);
        }
    }

    public void setActivityIsEmbedded(boolean embedded) {
        activityIsEmbedded = embedded;
    }

    public void setApplySafeInsets(boolean applySafeInsets) {
        this.applySafeInsets = applySafeInsets;
    }

    public void setArrowInCenter(boolean inCenter) {
        if (inCenter) {
            setArrowOffset(0);
        }
    }

    protected void setBackgroundAlpha(float backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    /**
     * Only grades 100 through 107 are accepted; each accepted grade builds a new blur switch and
     * reapplies the current blur status. Any other value resets the grade to -1 and leaves the
     * existing switch in place.
     */
    public void setBlurGrade(int blurGrade) {
        if (100 <= blurGrade && blurGrade <= 107) {
            this.blurGrade = blurGrade;
            blurSwitch = new HnBlurSwitch(getContext(), this, this.blurGrade);
            blurGradeSet = true;
            setViewBlurEnable(getBlurStatus());
            return;
        }
        this.blurGrade = -1;
    }

    protected void setBlurStatus(boolean blurStatus) {
        this.blurStatus = blurStatus;
    }

    /**
     * Example: alpha 0.5 gives a body alpha of 127 without blur, or 0.8 × 0.5 × 255 = 102 with
     * blur and backgroundAlpha 0.8; themeMode 32 uses 229 in place of 255. The shadow colour
     * becomes black with shadowAlpha scaled in the top byte, and each child gets the same alpha.
     */
    protected void setBubbleAlpha(float alpha) {
        boolean blurred = getBlurStatus();
        int darkAlpha = 229;
        if (blurred) {
            bubblePaint.setAlpha((int) (backgroundAlpha * alpha * (themeMode != 32 ? 255 : darkAlpha)));
        } else {
            bubblePaint.setAlpha((int) ((themeMode != 32 ? 255 : darkAlpha) * alpha));
        }
        shadowPaint.setShadowLayer(shadowElevation, shadowOffsetX, this.shadowOffsetY, (int) (shadowAlpha * alpha) << 24);
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setAlpha(alpha);
        }
    }

    public void setClickEffectColor(int color) {
        clickEffectColor = color;
    }

    public void setColorBlendMode(PorterDuff.Mode colorBlendMode) {
        this.colorBlendMode = colorBlendMode;
    }

    public void setConfigChangeWhetherRebuild(boolean configChangeRebuild) {
        this.configChangeRebuild = configChangeRebuild;
    }

    public void setCutoutMode(int mode) {
        cutoutMode = mode;
    }

    public void setHorizontalArrowThreshold(int threshold) {
        horizontalArrowThreshold = threshold;
    }

    /**
     * Without blur, the pressed colour is the click colour blended over the bubble colour. With
     * blur, pressing paints the click colour at alpha 12 of 255, and release sets the body paint
     * fully transparent.
     */
    public void setIsPressed(boolean pressed) {
        if (!blurStatus) {
            if (pressed) {
                int blendedColor = blendColors(bubbleColor, clickEffectColor, colorBlendMode);
                bubblePaint.setColor(blendedColor);
            } else {
                bubblePaint.setColor(bubbleColor);
            }
        } else if (pressed) {
            bubblePaint.setColor(clickEffectColor);
            bubblePaint.setAlpha(12);
        } else {
            bubblePaint.setAlpha(0);
        }
        invalidate();
    }

    public void setMinHeight(int height) {
        customMinHeight = height;
    }

    public void setMinWidth(int width) {
        customMinWidth = width;
    }

    public void setSafeInsets(Rect rect) {
        customSafeInsets = true;
        safeInsetsRect = rect;
    }

    public void setSkewArrowThreshold(int threshold) {
        skewArrowThreshold = threshold;
    }

    /**
     * Returns without changing the status when blur is unsupported or when HwReflectUtil.c returns
     * false for that signature. If no grade was set, the night-mode bit picks 105 or 101. The
     * default overlay colour is applied only when no grade was set through setBlurGrade.
     */
    public void setViewBlurEnable(boolean enable) {
        if (!HnBlurSwitch.isBlurSupported(getContext())) {
            return;
        }
        if (!HwReflectUtil.c("setAlpha", new Class[]{float.class}, "com.hihonor.android.graphics.BlurOutlineEx")) {
            return;
        }
        setBlurStatus(enable);
        int uiMode = getContext().getResources().getConfiguration().uiMode;
        getContext().getResources().getConfiguration();
        int nightMode = uiMode & 0x30;
        if (blurGrade == -1) {
            if (nightMode == 32) {
                blurGrade = 105;
            } else {
                blurGrade = 101;
            }
        }
        if (blurSwitch == null) {
            blurSwitch = new HnBlurSwitch(getContext(), this, blurGrade);
        }
        if (enable) {
            blurSwitch.setAutoUpdate(false);
            blurSwitch.setBlurEnabled(true);
            if (!blurGradeSet) {
                blurSwitch.setBlurOverlayColor(bubbleContext.getResources().getColor(R.color.magic_color_tooltips_bg));
            }
        }
        blurSwitch.setBlurEnable(enable);
        setColorContrastEnhance(enable);
    }

    public void setWhetherPortrait(boolean portrait) {
        portraitSet = true;
        this.portrait = portrait;
    }

    /**
     * Must run before applyLayout. Anchor and window data come first, then the insets, then the
     * direction (AUTO resolution, a skew check for vertical arrows, or START/END mapping), and
     * finally measurement, since it depends on the direction.
     */
    protected void computeLayout() {
        updateAnchorInfo();
        computeEffectiveInsets();
        if (presetArrowDirection == HnBubbleStyle.ArrowDirection.AUTO) {
            computeAutoArrowDirection();
        } else if (isVerticalArrow) {
            checkSkewArrow();
        } else {
            resolveRelativeArrowDirection();
        }
        measureBubble();
        adjustImageLayoutSpacing();
    }

    /**
     * Full layout pass: decoration data, then geometry and measurement, then placement and
     * animation.
     */
    protected void refreshLayout(boolean animate) {
        updateDecoRegion();
        computeLayout();
        applyLayout(animate);
    }

    /**
     * Captures the measured size from computeLayout; button balancing and positioning both read
     * bubbleWidth and bubbleHeight. The skew flags and shifts are cleared once the position is
     * computed.
     */
    protected void applyLayout(boolean animate) {
        bubbleWidth = getMeasuredWidth();
        bubbleHeight = getMeasuredHeight();
        adjustButtonWidths();
        computeBubblePosition();
        resetSkewState();
        if (animate && animEnabled) {
            showScaleAnimator.start();
            showAlphaAnimator.start();
        } else {
            showScaleAnimator.end();
            showAlphaAnimator.end();
        }
    }

    /**
     * initAttributes must precede the paint setup because it supplies bubbleColor and the shadow
     * values. initSafeInsets allocates arrays needed by any later layout, and initAnimators
     * creates the animators that show, dismiss and applyLayout use.
     */
    public HnBubbleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        bubbleContext = context;
        displayDensity = getResources().getDisplayMetrics().density;
        bubblePaint = new Paint(5);
        arrowPath = new Path();
        bubblePath = new Path();
        blurPath = new Path();
        columnSystem = new HwColumnSystem(context);
        columnSystem.setColumnType(16);
        customColumn = false;
        columnSystem.t(context);
        setWillNotDraw(false);
        initAttributes(context, attrs, defStyleAttr);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(bubbleColor);
        shadowPaint.setColor(0);
        shadowPaint.setShadowLayer(shadowElevation, shadowOffsetX, this.shadowOffsetY, shadowStartColor);
        initSafeInsets();
        initAnimators();
        initFoldScreenInfo();
    }

    /**
     * Rounds to the nearest pixel, while dpToPx below truncates; e.g. 7 dp at density 2.5 is 17.5,
     * giving 18 here and 17 there.
     */
    protected int dpToPxRound(int dp, float scale) {
        return (int) (dp * scale + 0.5F);
    }

    protected int dpToPx(int dp, float scale) {
        return (int) (dp * scale);
    }

    /**
     * Both setters accept a value and discard it.
     */
    public void setBlurPaintPercentage(float percentage) {}

    public void setBluredPressPaintPercentage(float percentage) {}
}
