/*
 * Supplies geometry for the floating window that shows a connected phone: its default and
 * corrected positions, its main dimension scaled to the phone's aspect ratio, and edge tests for
 * views near screen borders. The margins and PC-mode dock heights come from resources when the
 * class loads. The static initializer then derives availableHeight and phoneWndWidth from the
 * screen's short side, so both reflect the screen at that moment. getDefaultPosition reads those
 * two values, and getWindowRect falls back first to getDefaultPosition and then to centring when a
 * position would push the window off screen. calcPhoneWindowSize wraps calcPhoneWindowHeight,
 * which combines fold state from PhoneScreenWndModel with the phone's size, orientation and
 * navigation state.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;

import androidx.annotation.Nullable;

import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.android.util.HwPCUtilsEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.PhoneScreenWndModel;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.activity.livedata.PhoneInfoLiveData;
import com.hihonor.associateassistant.manager.state.StateManager;
import com.hihonor.onehopassistantsdk.utils.Utils;

/**
 * ViewCommonUtil view common util
 *
 */
public class ViewCommonUtil {
    /**
     * Phone window top margin
     */
    public static final int topMargin = Environment.getContext().getResources().getDimensionPixelSize(R.dimen.top_margin);

    /**
     * Phone window bottom margin
     */
    public static final int bottomMargin = Environment.getContext().getResources().getDimensionPixelSize(R.dimen.bottom_margin);

    /**
     * Quarter of the phone device name width
     */
    public static final int phoneDeviceNameWidthQuarter =
            Environment.getContext().getResources().getDimensionPixelSize(R.dimen.phone_device_name_width) / 4;

    /**
     * Phone window default right margin
     */
    public static final int defaultRightMargin = Environment.getContext().getResources().getDimensionPixelSize(R.dimen.default_right_margin);

    /**
     * In PC cast mode, initScreenSize and calcPhoneWindowSize subtract this dock height instead of
     * a navigation bar height.
     */
    public static final int pcModeDockHeight = Environment.getContext().getResources().getDimensionPixelSize(R.dimen.pc_mode_dock_height);

    public static final int pcModeDockbarHeight = Environment.getContext().getResources().getDimensionPixelSize(R.dimen.pc_mode_dockbar_height);

    /**
     * Phone window width
     */
    private static int phoneWndWidth;

    /**
     * available Height of Phone Window
     */
    private static int availableHeight;

    private static final String TAG = ViewCommonUtil.class.getSimpleName();

    private ViewCommonUtil() {
        // ignore
    }

    static {
        // Java runs static initialisers in source order, so the resource-based finals above,
        // including pcModeDockHeight, are already set when initScreenSize reads them.
        initScreenSize();
    }

    /**
     * Compute screen size and the available size for float window.
     */
    private static void initScreenSize() {
        // Starts from the short screen side, removes the status bar, then makes one more bottom
        // deduction: the dock height in PC cast mode, the navigation bar height when it is shown,
        // or otherwise the status bar height a second time.
        availableHeight = Environment.getMinScreenSide();
        int statusBarHeight = AaMagicCommonUtil.getStatusBarHeight();
        availableHeight -= statusBarHeight;
        if (HwPCUtilsEx.isPcCastMode()) {
            availableHeight -= pcModeDockHeight;
        } else if (AaMagicCommonUtil.isNavigationBarShown()) {
            // pc模式下没有navigationBar
            availableHeight -= AaMagicCommonUtil.getNavigationBarHeight();
        } else {
            availableHeight -= statusBarHeight;
        }
        // Width follows a 250:580 width-to-height ratio; for example, an availableHeight of 1160
        // gives 1160 * 250 / 580 = 500. Multiplying before dividing avoids losing precision to
        // integer division.
        phoneWndWidth = availableHeight * 250 / 580;
    }

    /**
     * update position of phone window if its manually set position
     *
     * @param wndWidth     is the width of phone window
     * @param wndHeight    is height of phone window
     * @param orientation  is the orientation of connected phone
     * @return Position of phone window
     */
    public static Point getDefaultPosition(int wndWidth, int wndHeight, int orientation) {
        int posX;
        int posY;
        int phoneWndWidth = getPhoneWndWidth();
        int availableHeight = getAvailableHeight();
        // A zero width or height means the window has no size yet. Orientation 1 places it inset
        // from the right edge by phoneWndWidth plus the right margin, and any other value puts its
        // left edge at the screen edge. Example: landscape, long side 2560, phoneWndWidth 500,
        // margin 40 and orientation 1 give x = 2020.
        if (wndHeight == 0 || wndWidth == 0) { // 初始化值
            if (Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                posX = (orientation == 1)
                        ? Environment.getMaxScreenSide() - phoneWndWidth - defaultRightMargin
                        : Environment.getMaxScreenSide();
                // Centres availableHeight within the short side; for example, a short side of 1600
                // and an availableHeight of 1400 give y = 100.
                posY = (Environment.getMinScreenSide() - availableHeight) / 2;
            } else {
                posX = (orientation == 1)
                        ? Environment.getMinScreenSide() - phoneWndWidth - defaultRightMargin
                        : Environment.getMinScreenSide();
                posY = (Environment.getMaxScreenSide() - availableHeight) / 2;
            }
        } else {
            AaLog.info(TAG, "updateDefaultPos: " + wndWidth + " "
                    + Environment.getScreenHeight() + " "
                    + AaMagicCommonUtil.getStatusBarHeight() + " " + defaultRightMargin);
            // With a known size, the window is right-aligned using its actual width and placed
            // just below the status bar.
            if (Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                posX = Environment.getScreenHeight() - wndWidth - defaultRightMargin;
                posY = AaMagicCommonUtil.getStatusBarHeight();
            } else {
                posX = Environment.getScreenWidth() - wndWidth - defaultRightMargin;
                posY = AaMagicCommonUtil.getStatusBarHeight();
            }
        }
        // Clamps the position so it never starts left of 0 or above the status bar, which matters
        // when the window is wider than the screen.
        posX = Math.max(0, posX);
        posY = Math.max(posY, AaMagicCommonUtil.getStatusBarHeight());
        AaLog.info(TAG, "mDefaultPosX: " + posX + " mDefaultPoxY: " + posY);
        return new Point(posX, posY);
    }

    /**
     * 计算手机窗口的最大尺寸（避开状态栏）
     *
     * @param phoneInfo 手机信息
     */
    private static int calcPhoneWindowHeight(PhoneInfoLiveData.PhoneInfo phoneInfo, Context context) {
        // On a tablet with fold status 102 and phone info present, the result is simply 95% of the
        // short side (1600 gives 1520), and the ratio logic below is skipped.
        if (CommonUtils.isTabletDevice()
                && PhoneScreenWndModel.getFoldStatus() == 102
                && phoneInfo != null) {
            return (int) (Environment.getMinScreenSide() * 0.95);
        }
        // A null info or a zero dimension returns 0, which calcPhoneWindowSize treats as an error.
        if (phoneInfo == null) {
            AaLog.error(TAG, "mPhoneInfo is null");
            return 0;
        }
        int width = phoneInfo.getWidth();
        int height = phoneInfo.getHeight();
        if (height == 0 || width == 0) {
            AaLog.error(TAG, "param error width: {}, height: {}", width, height);
            return 0;
        }
        // Both budgets start from the swapped screen sides and are taken as reported in landscape.
        // defaultScreenWidth loses the status bar unless fold status is 1.
        int fullScreenWidth = Environment.getScreenHeight();
        int fullScreenHeight = Environment.getScreenWidth();
        int defaultScreenHeight;
        int defaultScreenWidth;

        if (Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenWidth = Environment.getScreenWidth();
            fullScreenHeight = Environment.getScreenHeight();
        }
        defaultScreenWidth = fullScreenWidth - AaMagicCommonUtil.getStatusBarHeight();
        defaultScreenHeight = fullScreenHeight;
        if (PhoneScreenWndModel.getFoldStatus() == 1) {
            defaultScreenWidth = fullScreenWidth;
        }
        // 如果是可折叠屏且已经折叠，就用最大的宽高
        if (PhoneScreenWndModel.isFolded()) {
            fullScreenWidth = PhoneScreenWndModel.getScreenHeight();
            if (PhoneScreenWndModel.isVisible() && PhoneScreenWndModel.getSystemInsets() != null) {
                fullScreenWidth = fullScreenWidth - (PhoneScreenWndModel.getSystemInsets().top)
                        - PhoneScreenWndModel.getSystemInsets().bottom;
            }
            defaultScreenHeight = PhoneScreenWndModel.getScreenWidth();
            defaultScreenWidth = fullScreenWidth;
        }

        // 平铺模式下使用0.99的缩放比例
        double multiScreenScale = PhoneScreenWndModel.getFoldStatus()
                == 102 ? 0.99 : 1.0;
        int phoneNavigationBarOffset =
                getStatusOffset(context, phoneInfo.getNavigationBarState(), phoneInfo.getOrientation());
        AaLog.info(TAG, "wndMaxHeight : {}, wndMaxWidth: {}", fullScreenWidth, defaultScreenHeight);
        // Phone width over height, inverted for a landscape phone; for example, 1080 by 2400 gives
        // 0.45, and in landscape 1 / 0.45 ≈ 2.22.
        double ratio = width * 1.0 / height;
        if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            ratio = 1.0 / ratio; // 横屏时取倒数
        }
        // 判断一下是否是折叠屏平板平铺，处理方式要与其他情况不同
        if (PhoneScreenWndModel.getFoldStatus() == 102) {
            int mScreenHeight = defaultScreenWidth;
            int mScreenWidth = defaultScreenWidth - AaMagicCommonUtil.getStatusBarHeight();
            if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                mScreenWidth = mScreenWidth - phoneNavigationBarOffset;
            }
            int screenWidth = (int) (mScreenWidth * ratio);
            if (phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                screenWidth = screenWidth + phoneNavigationBarOffset;
            }
            AaLog.info(TAG, "params getOrientation : " + phoneInfo.getOrientation()
                    + " mPhoneInfo: " + phoneInfo.getWidth()
                    + " " + phoneInfo.getHeight()
                    + " fullScreenHeight: " + Environment.getScreenHeight()
                    + " fullScreenWidth: " + Environment.getScreenWidth()
                    + " showScreenHeight: " + defaultScreenWidth + " showScreenWidth: " + screenWidth
                    + " " + Environment.getOrientation());
            if (screenWidth * multiScreenScale > defaultScreenHeight) {
                if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    mScreenHeight = (int) (defaultScreenHeight / ratio) + 0;
                    mScreenWidth = 0 + phoneNavigationBarOffset;
                } else {
                    mScreenHeight = (int) ((defaultScreenHeight - phoneNavigationBarOffset) / ratio) + 0;
                    mScreenWidth = 0;
                }
                mScreenHeight = mScreenWidth + (mScreenHeight + AaMagicCommonUtil.getStatusBarHeight());
                AaLog.info(TAG, "after calculate showScreenHeight : {}, showScreenWidth: {}",
                        mScreenHeight, defaultScreenHeight);
            } else {
                defaultScreenHeight = screenWidth;
            }
            // 缩小窗口尺寸，留出间隙
            defaultScreenHeight = (int) ((defaultScreenHeight / multiScreenScale) * 0.9);
            mScreenHeight = (int) ((mScreenHeight / multiScreenScale) * 0.9);
            defaultScreenWidth = mScreenHeight;
        } else {
            // Other fold states: the available height (minus the offset in portrait) times ratio
            // is the width the window would need, and if that exceeds defaultScreenHeight the
            // height is shrunk to fit. Example: portrait, defaultScreenWidth 1500, offset 100,
            // ratio 0.45 gives 1400 * 0.45 = 630; with defaultScreenHeight 600 the result becomes
            // (int)(600 / 0.45) + 100 = 1433. In landscape, the mirrored check limits
            // defaultScreenHeight instead.
            int checkedScreenWidth = (int) ((phoneInfo.getOrientation()
                    == Configuration.ORIENTATION_PORTRAIT ? defaultScreenWidth
                    - phoneNavigationBarOffset : defaultScreenWidth) * ratio);
            if (phoneInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                if (checkedScreenWidth > defaultScreenHeight) {
                    defaultScreenWidth = (int) (defaultScreenHeight / ratio)
                            + phoneNavigationBarOffset;
                }
            } else {
                if ((int) ((defaultScreenHeight - phoneNavigationBarOffset)
                        / ratio) > defaultScreenWidth) {
                    defaultScreenHeight = (int) (defaultScreenWidth * ratio
                            + phoneNavigationBarOffset);
                }
            }
        }
        AaLog.info(TAG, "final showScreenHeight : {}, showScreenWidth: {}", defaultScreenWidth, defaultScreenHeight);
        // A landscape phone gets defaultScreenHeight; any other orientation gets
        // defaultScreenWidth.
        return phoneInfo.getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                ? defaultScreenHeight : defaultScreenWidth;
    }

    /**
     * 初始化和更新手机窗口大小时，需要重新计算窗口尺寸
     *
     * @param phoneInfo 手机信息
     * @return NoNull的窗口尺寸
     */
    public static int calcPhoneWindowSize(PhoneInfoLiveData.PhoneInfo phoneInfo, Context context) {
        if (phoneInfo == null) {
            AaLog.error(TAG, "update phone info get wrong size");
            return 0;
        }
        int windowSize = calcPhoneWindowHeight(phoneInfo, context);
        if (windowSize == 0) {
            AaLog.error(TAG, "phone height error");
            return 0;
        }
        // Subtracts the dock height in PC cast mode and the status bar on a tablet. It then
        // subtracts either the navigation bar height or, when isBigScreenPad holds, the status bar
        // height.
        windowSize -= HwPCUtilsEx.isPcCastMode() ? pcModeDockHeight : 0;
        if (CommonUtils.isTabletDevice()) {
            // 平板上减去状态栏高度
            windowSize -= AaMagicCommonUtil.getStatusBarHeight();
        }

        // 非PC模式下显示导航栏时减去导航栏高度
        if (AaMagicCommonUtil.isNavigationBarShown() && !HwPCUtilsEx.isPcCastMode()) {
            AaLog.info(TAG, "PAD's navigation bar is appeared.");
            windowSize -= AaMagicCommonUtil.getNavigationBarHeight();
        } else if (isBigScreenPad(phoneInfo.getNavigationBarHeight())) {
            AaLog.info(TAG, "isBigScreenPad is true");
            windowSize -= AaMagicCommonUtil.getStatusBarHeight();
        }
        // 如果是PAD平铺以及折叠屏手机折叠投屏的情况下，不重新计算
        if ((PhoneScreenWndModel.getFoldStatus() != 1
                || !StateManager.getInstance().isProjecting())
                && !(CommonUtils.isTabletDevice()
                && PhoneScreenWndModel.getFoldStatus() == 102)) {
            windowSize = calcPhoneWindowHeight(phoneInfo, context);
        }

        // 未折叠宽窗口
        if (phoneInfo.getFoldScreenType() == 2
                && phoneInfo.getDensityDpi() == 2) {
            windowSize = windowSize / 2;
        }
        return windowSize;
    }

    /**
     * 计算float window的坐标和尺寸
     *
     * @param defaultPos is the default pos of the window
     * @param wndWidth   is the width of window
     * @param wndHeight  is the height of window
     * @param orientation is the orientation of window on the sreen
     * @return return the frame of the window
     */
    @Nullable
    public static Rect getWindowRect(Point defaultPos, int wndWidth, int wndHeight, int orientation) {
        int screenWidth;
        int screenHeight;
        if (Environment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Environment.getScreenHeight();
            screenHeight = Environment.getScreenWidth();
        } else {
            screenWidth = Environment.getScreenWidth();
            screenHeight = Environment.getScreenHeight();
        }
        // 默认位置未初始化或屏幕尺寸为0时返回null
        if ((defaultPos.x == 0 && defaultPos.y == 0) || screenWidth == 0 || screenHeight == 0) {
            AaLog.warn(TAG, "Params empty");
            return null;
        }
        // The fit test allows about 1% overflow. For example, with screenWidth 1000, x 500 and
        // width 505, 1005 * 0.99 = 994.95, which still counts as fitting.
        if ((defaultPos.x + wndWidth) * 0.99 > screenWidth
                || (defaultPos.y + wndHeight) * 0.99 > screenHeight) {
            Point defaultPosition = getDefaultPosition(wndWidth, wndHeight, orientation);
            // Writes the recomputed default back into the caller's Point, so the caller keeps the
            // new position even when the returned rect ends up centred.
            defaultPos.set(defaultPosition.x, defaultPosition.y);
            if ((defaultPos.x + wndWidth) * 0.99 > screenWidth
                    || (defaultPos.y + wndHeight) * 0.99 > screenHeight) {
                // 放到屏幕正中间
                int posX = Math.max((screenWidth - wndWidth) / 2, 20);
                int posY = Math.max((screenHeight - wndHeight) / 2, AaMagicCommonUtil.getStatusBarHeight());
                AaLog.info(TAG, "update pos: " + posX + " " + posY
                        + " defaultPos: " + defaultPos.x + " "
                        + defaultPos.y + " screen: " + screenWidth + " " + screenHeight);
                return new Rect(posX, posY, posX + wndWidth, posY + wndHeight);
            } else {
                AaLog.info(TAG, "update DefaultPos modified: "
                        + defaultPos.x + " " + defaultPos.y);
                return new Rect(defaultPos.x, defaultPos.y,
                        defaultPos.x + wndWidth, defaultPos.y + wndHeight);
            }
        } else {
            AaLog.info(TAG, "update DefaultPos: " + defaultPos.x + " " + defaultPos.y);
            return new Rect(defaultPos.x, defaultPos.y, defaultPos.x + wndWidth,
                    defaultPos.y + wndHeight);
        }
    }

    /**
     * 获取状态栏偏移量
     *
     */
    public static int getStatusOffset(Context context, int isHideNavigationBar, int orientation) {
        // State 0 yields the status bar height only when either SDK flag is set, and 0 otherwise;
        // any other state yields the status bar height.
        if (isHideNavigationBar == 0) {
            return Utils.isEitherFlagSet() ? AaMagicCommonUtil.getStatusBarHeight() : 0;
        }
        return AaMagicCommonUtil.getStatusBarHeight();
    }

    /**
     * 判断是否点击在PC窗口
     *
     * @param eventX the event x
     * @param eventY the event y
     * @return 是否点击在PC窗口
     */
    public static boolean isTouchOutsideApp(int eventX, int eventY) {
        // Looks up the package of the window under the point on the PC display, or the default
        // display outside PC cast mode. Any other package, including null, counts as outside this
        // app.
        String touchedWindowPkgName = WindowManagerEx
                .getTouchedWinPackageName(eventX, eventY, ViewCommonUtil.getPcDisplayId());
        AaLog.debug(TAG, "check current package. package name: {}", touchedWindowPkgName);
        return !"com.hihonor.associateassistant".equals(touchedWindowPkgName);
    }

    /**
     * Get the available height of the phone window.
     *
     * @return the available phone window height
     */
    public static int getAvailableHeight() {
        // Set once by initScreenSize when the class loads.
        return availableHeight;
    }

    /**
     * Get the phone wnd default width, which is phone wnd height * ratio.
     *
     * @return the phone window default width
     */
    public static int getPhoneWndWidth() {
        return phoneWndWidth;
    }

    /**
     * get pc mode display id.
     *
     * @return display id
     */
    public static int getPcDisplayId() {
        int displayId = Display.DEFAULT_DISPLAY;
        if (HwPCUtilsEx.isPcCastMode()) {
            displayId = findPcDisplayId();
        }
        AaLog.info(TAG, "is pc mode : " + HwPCUtilsEx.isPcCastMode()
                + ", [displayId:]" + displayId);
        return displayId;
    }

    /**
     * Returns the first display whose name equals the fixed PC display name. It falls back to the
     * default display when no name matches or the service is not a DisplayManager.
     */
    private static int findPcDisplayId() {
        Object displayManager = Environment.getContext().getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager instanceof DisplayManager) {
            Display[] displays = ((DisplayManager) displayManager).getDisplays();
            for (Display display : displays) {
                if ("HONOR PAD PC Display".equals(display.getName())) {
                    return display.getDisplayId();
                }
            }
        }
        AaLog.info(TAG, "getPcModeDisplayId : DEFAULT_DISPLAY_ID");
        return Display.DEFAULT_DISPLAY;
    }

    /**
     * judge is big screen pad or not.
     *
     * @param navigationBarHeight navigation bar height
     * @return is bigScreenPad or not
     */
    public static boolean isBigScreenPad(int navigationBarHeight) {
        // True only for a positive navigation bar height below the value from getScreenHeightDp.
        int screenHeight = AaMagicCommonUtil.getScreenHeightDp();
        return navigationBarHeight > 0 && navigationBarHeight < screenHeight;
    }

    /**
     * view is out of bottom or not.
     *
     * @param top            view top
     * @param availableSpace view availableSpace
     * @return boolean
     */
    public static boolean isOutOfBottom(int top, int availableSpace) {
        // Example: top 900, bottomMargin 40, default margin 16 and space 950 give 900 + 40 + 16 -
        // 950 = 6, which is greater than 0, so the result is true.
        int defaultMarginPx = DisplayUtils.getDefaultMarginPx();
        return top + bottomMargin + defaultMarginPx - availableSpace > 0;
    }

    /**
     * view is out of left screen or not.
     *
     * @param left view left value.
     * @return if out return true.
     */
    public static boolean isLeftOfScreen(int left) {
        // A quarter of the device-name width is the allowed overhang on either side; for example,
        // a quarter of 30 and a left of 20 give true.
        return left - phoneDeviceNameWidthQuarter < 0;
    }

    /**
     * view is out of right screen or not.
     *
     * @param right view right value.
     * @param screenWidth screenWidth
     * @return if out return true.
     */
    public static boolean isOutOfRight(int right, int screenWidth) {
        return right + phoneDeviceNameWidthQuarter - screenWidth > 0;
    }

    /**
     * view is above top or not.
     *
     * @param top screen top value.
     * @param scrollContentHeight height of the view
     * @return if out return true.
     */
    public static boolean isAboveTop(int top, int scrollContentHeight) {
        // Mirrors isOutOfBottom using topMargin: true when top plus both margins is still less
        // than scrollContentHeight.
        int defaultMarginPx = DisplayUtils.getDefaultMarginPx();
        return top + topMargin + defaultMarginPx - scrollContentHeight < 0;
    }
}
