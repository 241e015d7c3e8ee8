/*
 * Collects static helpers used across the app: Wi-Fi queries that turn the current frequency into
 * a channel number, hex and MAC string/byte conversion with masking for logs, DPI and dp sizing,
 * toasts and dialog window flags, platform features reached by reflection, and shutting the app
 * down. It also holds process-wide static values (scale factor, device mode, free-form state,
 * remote device type, remote capability and DBDC support) that callers set through the setters and
 * read through the getters. isDeviceInfoChanged compares the remote values with a DeviceInfo
 * received after reconnecting. The Wi-Fi path runs isWifiConnected, then getWifiFrequency, then
 * channelFromFrequency. isDualBandSwitchAllowed combines that channel with a config flag and a
 * reflective chip capability probe. Several methods take their context from
 * Environment.getContext() rather than from a parameter.
 */
package com.hihonor.associateassistant.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.net.wifi.p2p.WifiP2pManagerCommonEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.ToastEx;
import com.hihonor.associateassistant.AssociateAssistantApplication;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.MainActivity;
import com.hihonor.associateassistant.R;
import com.hihonor.associateassistant.model.DeviceCollabrationConfig;
import com.hihonor.associateassistant.model.DeviceInfo;
import com.hihonor.associateassistant.service.FloatWindowService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

public class CommonUtils {
    /**
     * Read once when the class is initialised, so isTaiwanCountry does not see later changes to
     * the hbc.country property within the same process.
     */
    private static final String COUNTRY = SystemPropertiesEx.get("hbc.country", "");
    private static final String TAG = "CommonUtils";
    private static final int HEXADECIMAL = 16;
    private static final int DUAL_STRING_LEN = 2;
    private static final int DEVICE_INFO_ERROR = -1;
    private static final int WIFI_FREQUENCY_UNKNOWN = -1;
    private static final int FIXED_MAC_ADDRESS_LENGTH = 6;
    private static final int MASK = 0xFF;
    private static final int STRING_LEN = 2;
    private static final int P2P_GROUPCONFIG = -1;
    private static final int WIFI = 1;
    private static final int BLUETOOTH = 2;
    /**
     * Bounds of the 2.4 GHz and 5 GHz ranges accepted by channelFromFrequency. Channels are 5 MHz
     * apart, and the offsets map the lowest frequency of each range to channel 1 and channel 34.
     */
    private static final int FROM_2412MHZ = 2412;
    private static final int TO_2472MHZ = 2472;
    private static final int FROM_5170MHZ = 5170;
    private static final int TO_5825MHZ = 5825;
    private static final int FREQUENCY_STEP_MHZ = 5;
    private static final int CHANNEL_OFFSET_2G = 1;
    private static final int CHANNEL_OFFSET_5G = 34;
    private static final int SINGLE_STRING_LEN = 1;
    /**
     * The MIMO and DBDC query ids are passed to the chip capability probe. A probe result equal to
     * IS_MIMO (1) counts as supported for either query.
     */
    private static final int IS_MIMO = 1;
    private static final int CAPABILITY_NONE = 0;
    private static final int CHIP_CAPABILITY_MIMO = 3;
    private static final int CHIP_CAPABILITY_DBDC = 4;
    /**
     * Channel ranges checked by isValidWifiChannel. Only the 2.4 GHz range makes it return true.
     */
    private static final int CHANNEL_24G_MIN = 1;
    private static final int CHANNEL_24G_MAX = 13;
    private static final int CHANNEL_5G_MIN = 34;
    private static final int CHANNEL_5G_MAX = 165;
    /**
     * Fetched once at class load and reused by isDualBandSwitchAllowed.
     */
    private static DeviceCollabrationConfig collabConfig = DeviceCollabrationConfig.getInstance();
    /**
     * Process-wide values written by the setters below and read by the matching getters.
     * deviceMode starts at 1 and scaleFactor at 1.0 until a setter runs.
     */
    private static float scaleFactor = 1.0f;
    private static int deviceMode = 1;
    private static int freeFormState = 0;
    /**
     * Fallback height in dp, used by getFreeFormBottomBarHeight when the platform dimension cannot
     * be read.
     */
    private static int defaultBottomBarHeightDp = 22;
    /**
     * Remote capability and DBDC values recorded from the peer. Zero means unknown and makes
     * isDeviceInfoChanged skip the capability comparison.
     */
    private static int remoteCapability = 0;
    private static int dbdcSupport = 0;
    private static int remoteDeviceType = 0;
    /**
     * Time of the last isThrottleElapsed call. It starts at 0, so the first call in a process
     * passes.
     */
    private static long lastCallTimeMillis = 0;
    private CommonUtils() {
    }

    /**
     * 获取wifi 频率信息
     *
     * @param context 上下文
     * @return int wifi 频率信息
     */
    public static int getWifiFrequency(Context context) {
        // A null context, a missing WifiManager or a null WifiInfo all give WIFI_FREQUENCY_UNKNOWN
        // (-1). channelFromFrequency in turn maps -1 to -1.
        if (context == null) {
            return WIFI_FREQUENCY_UNKNOWN;
        }
        Object wifiManagerService = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManagerService instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) wifiManagerService;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getFrequency();
            }
            AaLog.error(TAG, "getWifiConnectionFreq : wifiInfo is null");
            return WIFI_FREQUENCY_UNKNOWN;
        }
        AaLog.error(TAG, "getWifiConnectionFreq :wifiManager is null");
        return WIFI_FREQUENCY_UNKNOWN;
    }

    /**
     * 十六进制转为字节串
     *
     * @param hex 十六进制字符串
     * @return byte[] 字节串
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Spaces are stripped first, so "0a 1F" and "0a1F" both give {0x0A, 0x1F}. With an odd
        // number of digits the last digit is never read, because len rounds down.
        String removeWhiteSpace = hex.replace(" ", "");
        int len = removeWhiteSpace.length() / DUAL_STRING_LEN;

        byte[] bytes = new byte[len];
        int tempIndex;
        try {
            for (int i = 0; i < len; i++) {
                tempIndex = SINGLE_STRING_LEN;
                // Each pair of characters is parsed as a base-16 int and narrowed to a byte, so
                // "FF" becomes 255 and then -1. A single non-hex pair turns the whole result into
                // an empty array.
                bytes[i] = Integer.valueOf(
                        removeWhiteSpace.substring(i * STRING_LEN, tempIndex + i * STRING_LEN) + removeWhiteSpace
                                .substring(i * STRING_LEN + SINGLE_STRING_LEN, (i + SINGLE_STRING_LEN) * STRING_LEN),
                        HEXADECIMAL).byteValue();
            }
        } catch (NumberFormatException e) {
            AaLog.error(TAG, "hexToBytes: NumberFormatException occur " + e.getMessage());
            return new byte[0];
        } catch (StringIndexOutOfBoundsException e) {
            AaLog.error(TAG, "hexToBytes: StringIndexOutOfBoundsException occur " + e.getMessage());
            return new byte[0];
        }
        return bytes;
    }

    /**
     * 获取是否具备蜂窝网络能力
     *
     * @return boolean
     */
    @SuppressLint("NewApi")
    public static boolean isMobileDataCapable() {
        Object telephonyService = Environment.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager telephonyManager = null;
        // Returns false when the telephony service is not a TelephonyManager; otherwise
        // isDataCapable decides.
        if (telephonyService instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) telephonyService;
        }
        return telephonyManager != null && telephonyManager.isDataCapable();
    }

    /**
     * 判断当前WIFI信道号(2.4G信道1-13，5G信道34-165)
     *
     * @param channel 当前WIFI信道号
     * @return true: 2.4G信道，false：5G信道或信道未知
     */
    private static boolean isValidWifiChannel(int channel) {
        // Only channels 1–13 return true. A 5 GHz channel (34–165) is logged but still returns
        // false, as does -1 from a disconnected link. This is how isDualBandSwitchAllowed limits
        // switching to 2.4 GHz.
        if (channel >= CHANNEL_24G_MIN && channel <= CHANNEL_24G_MAX) {
            AaLog.info(TAG, "2.4g wifi channel");
            return true;
        }
        if (channel >= CHANNEL_5G_MIN && channel <= CHANNEL_5G_MAX) {
            AaLog.info(TAG, "5g wifi channel");
        }
        return false;
    }

    /**
     * 是否满足节流时间
     *
     * @return boolean true为满足
     */
    public static boolean isThrottleElapsed() {
        long currentMillis = System.currentTimeMillis();
        long threshold = 1000L;
        // The timestamp is refreshed on every call, not only on passing ones. A steady stream of
        // calls less than 1000 ms apart therefore keeps returning false. For example, after a
        // quiet period, calls at t=0, 600 and 1300 ms give true, false, false, since 1300 is only
        // 700 ms after 600.
        boolean isElapsed = (currentMillis - lastCallTimeMillis) >= threshold;
        lastCallTimeMillis = currentMillis;
        return isElapsed;
    }

    /**
     * 获取构建类型，得到的是bool值
     *
     * @return boolean true/false
     */
    public static boolean isDebugBuild() {
        Context context = Environment.getContext();
        if (context == null) {
            AaLog.error(TAG, "context is null");
            return false;
        }
        // The value comes from the isDebug boolean resource, so it follows the resources packaged
        // into the build rather than a runtime flag.
        return context.getResources().getBoolean(R.bool.isDebug);
    }

    /**
     * 设备是否可为平板设备
     *
     * @return boolean 设备是否为平板
     */
    public static boolean isTabletDevice() {
        String deviceTypeStr = SystemPropertiesEx.get("ro.build.characteristics", "");
        AaLog.info(TAG, "getLocalDeviceType: " + deviceTypeStr);
        // A null property is treated as a tablet. Otherwise only the exact lower-case value
        // "tablet" matches.
        if (deviceTypeStr == null) {
            AaLog.warn(TAG, "getLocalDeviceType: deviceTypeStr is null");
            return true;
        }
        return deviceTypeStr.equals("tablet");
    }

    /**
     * 断连重连后的DeviceInfo进行判断
     *
     * @param deviceInfo DeviceInfo对象
     * @return boolean true：设备类型或能力与记录的不一致 false：一致
     */
    public static boolean isDeviceInfoChanged(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        // The DeviceInfo orientation field is compared against the recorded remote device type,
        // and an orientation of 0 skips the check. So a recorded type of 2 with orientation 3
        // counts as changed, but orientation 0 never does.
        boolean isDeviceTypeError = deviceInfo.getOrientation() != CAPABILITY_NONE &&
                getRemoteDeviceType() != deviceInfo.getOrientation();
        // Treated as changed only when both sides know both capabilities (all four values
        // non-zero) and the capability or the DBDC value differs. A difference in either one
        // is enough.
        boolean isCapabilityError = getRemoteCapability() != CAPABILITY_NONE
                && getDbdcSupport() != CAPABILITY_NONE
                && deviceInfo.getIntWidth() != CAPABILITY_NONE
                && deviceInfo.getIntHeight() != CAPABILITY_NONE
                && (deviceInfo.getIntWidth() != getRemoteCapability()
                || deviceInfo.getIntHeight() != getDbdcSupport());
        return isDeviceTypeError || isCapabilityError;
    }

    /**
     * 判断wifi双频同传是否支持
     *
     * @return mimo能力与dbdc能力是否全部达到
     */
    public static boolean isWifiDiffFreqSupported() {
        int mimoCapability = DEVICE_INFO_ERROR;
        int dbdcCapability = DEVICE_INFO_ERROR;
        try {
            // WifiEnhanceManager is looked up by name at runtime. If it or its methods are
            // missing, the catch leaves both values at -1 and the method returns false.
            Class<?> buildManager = Class.forName("android.net.wifienhance.WifiEnhanceManager");
            Method getDefaultManager = buildManager.getDeclaredMethod("getDefaultManager");
            Object instance = getDefaultManager.invoke(buildManager);

            Method getChipCapability = buildManager.getDeclaredMethod("getChipCapability", int.class);
            mimoCapability = (int) getChipCapability.invoke(instance, CHIP_CAPABILITY_MIMO);
            dbdcCapability = (int) getChipCapability.invoke(instance, CHIP_CAPABILITY_DBDC);
            AaLog.debug(TAG, "mimoCapability :{}, dbdcCapability:{}", mimoCapability, dbdcCapability);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            AaLog.error(TAG, "isSupportWifiDiffFreq exception");
            e.printStackTrace();
        }
        // Both probes must return exactly 1. For example, MIMO 1 with DBDC 0 gives false, which
        // isDualBandSwitchAllowed reads as no simultaneous dual-band support.
        return mimoCapability == IS_MIMO && dbdcCapability == IS_MIMO;
    }

    /**
     * 判断是否是台湾地区
     *
     * @return true：台湾；false：不是台湾地区
     */
    public static boolean isTaiwanCountry() {
        String country = COUNTRY;
        AaLog.debug(TAG, "hbc.country:" + country);
        // The match ignores case, so "TW" and "tw" both match. An empty property gives false.
        return "tw".equalsIgnoreCase(country);
    }

    /**
     * 双频切换前置条件：配置允许，芯片不支持双频同传，当前处于2.4g信道。
     *
     * @param context 上下文
     * @return boolean 是否允许作为双频切换前置条件
     */
    public static boolean isDualBandSwitchAllowed(Context context) {
        // Because of short-circuit evaluation, the reflective chip probe runs only when the
        // lite-device config equals 1. The Wi-Fi channel is read only when the chip lacks support.
        // All three conditions must hold.
        return collabConfig.getLiteDevice() == 1
                && !isWifiDiffFreqSupported()
                && isValidWifiChannel(getWifiChannel(context));
    }

    /**
     * 检查wifi信息是否同步
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isWifiInfoSynced(Context context) {
        AaLog.info(TAG, "isWifiInformationSynchronized");
        if (context == null) {
            AaLog.error(TAG, "context is null.. ");
            return false;
        }
        try {
            // Reads the same Settings.System key that setWifiInfoSync writes. Only the value 1
            // means synced. An absent key is caught and reported as not synced.
            return Settings.System.getInt(context.getContentResolver(), "wifi_configuration_sync") == 1;
        } catch (Settings.SettingNotFoundException exception) {
            AaLog.error(TAG, "getValue fail ");
            return false;
        }
    }

    /**
     * 为对话框窗口添加hw窗口标志
     *
     * @param dialog 系统对话框
     */
    public static void setDialogHwFlags(Dialog dialog) {
        if (dialog == null) {
            AaLog.error(TAG, "dialog is null");
            return;
        }
        Window window = dialog.getWindow();
        // requireNonNull throws NullPointerException if the dialog has no window yet. The flag is
        // added to the window's existing attributes object.
        WindowManager.LayoutParams layoutParams = Objects.requireNonNull(window).getAttributes();
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.addHwFlags(0x00000080);
    }

    public static void setDbdcSupport(int dbdcSupport) {
        CommonUtils.dbdcSupport = dbdcSupport;
    }

    public static void setFreeFormState(int freeFormState) {
        CommonUtils.freeFormState = freeFormState;
    }

    public static void setDeviceMode(int deviceMode) {
        CommonUtils.deviceMode = deviceMode;
    }

    public static void setScaleFactor(float scaleFactor) {
        CommonUtils.scaleFactor = scaleFactor;
    }

    public static void setRemoteDeviceType(int remoteDeviceType) {
        CommonUtils.remoteDeviceType = remoteDeviceType;
    }

    /**
     * 设置PC辅屏宽高比
     *
     * @param localWindowWidth  当前窗口宽度
     * @param localWindowHeight 当前窗口高度
     */
    public static void applyPcAspectRatio(int localWindowWidth, int localWindowHeight) {
        // The ints are cast to float before dividing, so 1920 by 1080 gives about 1.778 instead of
        // 1. A zero height gives Infinity (or NaN if both are zero), which is passed on unchanged.
        float aspectRatio = (float) localWindowWidth / (float) localWindowHeight;
        AaLog.info(TAG, "setPcAspectRatio, aspectRatio: {}", aspectRatio);
        // The PC manager class and its method are resolved reflectively on every call. Only an
        // UnsupportedOperationException from the invoke is caught here.
        Class<?> pcClass = ReflectionUtil.getClass("com.hihonor.android.pc.HwPCManagerEx");
        Method setAspectRatioForPc = ReflectionUtil.getMethod(pcClass, "setAspectRatioForPc", float.class);
        try {
            ReflectionUtil.invokeMethod(pcClass, setAspectRatioForPc, aspectRatio);
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "setPcAspectRatio UnsupportedOperationException: " + e.getLocalizedMessage());
        }
    }

    public static void setRemoteCapability(int remoteCapability) {
        CommonUtils.remoteCapability = remoteCapability;
    }

    /**
     * 显示toast通知资源ID指定的信息。
     */
    public static void showToastResId(Context context, int resId) {
        if (context == null) {
            AaLog.error(TAG, "context is null");
            return;
        }
        // The toast is built from a normal-font context, so its text size follows that context
        // rather than the caller's. A null result skips the toast without any log.
        Context normalFontContext = AssociateAssistantApplication.createNormalFontContext(context);
        if (normalFontContext == null)  {
            return;
        }
        try {
            // Creates a long-duration toast. A resId that does not resolve throws
            // Resources.NotFoundException, which is logged instead of propagated.
            Toast toast = Toast.makeText(normalFontContext, resId, Toast.LENGTH_LONG);
            WindowManager.LayoutParams layoutParams = ToastEx.getWindowParams(toast);
            // When the toast's window params are unavailable, the toast is shown without the extra
            // window flag.
            if (layoutParams != null) {
                // 为toast窗口添加hw窗口标志
                WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
                layoutParamsEx.addHwFlags(0x00000080);
            }
            toast.show();
        } catch (Resources.NotFoundException e) {
            AaLog.error(TAG, "NotFoundException occurred");
        }
    }

    /**
     * 显示toast通知传入的字符串信息。
     */
    public static void showToastText(Context context, String text) {
        if (context == null) {
            AaLog.error(TAG, "context is null");
            return;
        }
        Context normalFontContext = AssociateAssistantApplication.createNormalFontContext(context);
        if (normalFontContext == null)  {
            return;
        }
        try {
            // Same flow as showToastResId, but the caller's text is shown as given, with no
            // resource id to resolve.
            Toast toast = Toast.makeText(normalFontContext, text, Toast.LENGTH_LONG);
            WindowManager.LayoutParams layoutParams = ToastEx.getWindowParams(toast);
            if (layoutParams != null) {
                // 为toast窗口添加hw窗口标志
                WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
                layoutParamsEx.addHwFlags(0x00000080);
            }
            toast.show();
        } catch (Resources.NotFoundException e) {
            AaLog.error(TAG, "NotFoundException occurred");
        }
    }

    /**
     * 设置wifi信息同步
     *
     * @param context 上下文
     * @param enable  true：enable  false：disable
     */
    public static void setWifiInfoSync(Context context, boolean enable) {
        AaLog.info(TAG, "synchronizeWifiInformation :{}", enable);
        if (context == null) {
            AaLog.error(TAG, "context is null.");
            return;
        }
        // Writes 1 or 0 under the key that isWifiInfoSynced reads. Writing Settings.System
        // requires the app to hold the WRITE_SETTINGS permission.
        Settings.System.putInt(context.getContentResolver(),
                "wifi_configuration_sync",
                enable ? 1 : 0);
    }

    /**
     * 申请蓝牙权限
     *
     * @param actionCode 申请蓝牙权限后是否要继续执行action的code
     */
    public static void applyBluetoothPermission(int actionCode) {
        Context context = Environment.getContext();
        if (context == null) {
            AaLog.error(TAG, "context is null.. ");
            return;
        }
        ActivityOptions options = ActivityOptions.makeBasic();
        // 1：全屏窗口模式
        ActivityManagerEx.setLaunchWindowingMode(options, 1, context);
        AaLog.info(TAG, "applyBluePermissionForAction...");
        // MainActivity receives this action together with the actionCode extra, which tells it
        // whether to carry on with an action after the permission prompt.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("com.hihonor.associateassistant.APPLYFOR_BLUETOOTH");
        intent.putExtra("action_bluetooth_type", actionCode);
        // NEW_TASK is needed because the context comes from Environment and may not be an
        // Activity. Starting an activity from a non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //0x00800000代表Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        intent.addFlags(0x00800000);
        context.startActivity(intent, options.toBundle());
    }

    /**
     * 字节数组转十六进制字符串
     *
     * @param bytes   字节数组
     * @param lenByte 字节数组长度
     * @return String 字节转为十六进制字符串
     */
    public static String bytesToHex(byte[] bytes, int lenByte) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // A lenByte larger than the array gives an empty string instead of reading past the end. A
        // shorter lenByte converts only that prefix.
        if (lenByte > bytes.length) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(lenByte + lenByte);
        for (int i = 0; i < lenByte; i++) {
            // Masking with 0xFF treats each byte as unsigned (0–255). Values below 16 get a
            // leading '0', so every byte yields exactly two lowercase digits; {0x0A, (byte) 0xFF}
            // becomes "0aff".
            if ((bytes[i] & MASK) < HEXADECIMAL) {
                stringBuffer.append(0);
            }
            stringBuffer.append(Integer.toHexString(bytes[i] & MASK));
        }
        return stringBuffer.toString();
    }

    /**
     * 获取两端 DPI 的比值。
     *
     * @param remoteDpi 远端 dpi
     * @return float dpi的比值；若两端 dpi 非法，返回默认值 1。
     */
    public static float getLocalDpiRatio(int remoteDpi) {
        Context context = Environment.getContext();
        int localDpi = context.getResources().getDisplayMetrics().densityDpi;
        // A zero on either side returns 1, which leaves sizes unscaled instead of dividing by
        // zero.
        if (localDpi == 0 || remoteDpi == 0) {
            AaLog.info(TAG, "dpi error. local: {}, remote: {}", localDpi, remoteDpi);
            return 1.0f;
        }
        // The larger dpi always goes on top, so the ratio is at least 1 whichever side is denser.
        // Local 480 with remote 320 and local 320 with remote 480 both give 1.5.
        float numerator = localDpi > remoteDpi ? (float) localDpi : (float) remoteDpi;
        float denominator = localDpi > remoteDpi ? (float) remoteDpi : (float) localDpi;
        float ratio = numerator / denominator;
        AaLog.info(TAG, "get ratio: {}, dpi of local: {}, remote: {}", ratio, localDpi, remoteDpi);
        return ratio;
    }

    /**
     * 获取PAD端和PHONE端 DPI 的比值。
     *
     * @param phoneDpi Phone端 dpi
     * @return float dpi的比值
     */
    public static float getPadPhoneDpiRatio(int phoneDpi) {
        Context context = Environment.getContext();
        int padDpi = context.getResources().getDisplayMetrics().densityDpi;
        if (padDpi == 0 || phoneDpi == 0) {
            AaLog.info(TAG, "dpi error. pad: {}, phone: {}", padDpi, phoneDpi);
            return 1.0f;
        }
        // Unlike getLocalDpiRatio, this keeps the direction. Phone 480 on pad 320 gives 1.5; phone
        // 320 on pad 480 gives about 0.667.
        float ratio = (float) phoneDpi / (float) padDpi;
        AaLog.info(TAG, "get ratio: {}, dpi of pad: {}, phone: {}", ratio, padDpi, phoneDpi);
        return ratio;
    }

    /**
     * 查询是否有蓝牙权限
     *
     * @return boolean 蓝牙权限
     */
    public static boolean hasBluetoothConnectPermission() {
        Context context = Environment.getContext();
        if (context == null) {
            AaLog.error(TAG, "context is null.. ");
            return false;
        }
        // Any result other than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT")
                != PackageManager.PERMISSION_DENIED;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     *
     * @param context 上下文
     * @param dp      单位dp的数值
     * @return int px的数值
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 22 dp at density 2.75 is 60.5; plus 0.5 gives 61.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 退出一碰互联
     */
    public static void exitApplication() {
        // Power resources are released before the context check, so this step runs even when no
        // context is available.
        PowerKitUtil.getInstance().stopApplyPowerResource();
        Context context = Environment.getContext();
        if (context == null) {
            AaLog.warn(TAG, "context is null");
            return;
        }
        AaLog.info(TAG, "Going to stop FloatWindowService.");
        Intent stopFloatWindowIntent = new Intent(context, FloatWindowService.class);
        context.stopService(stopFloatWindowIntent);

        Object activityManagerService = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManagerService instanceof ActivityManager) {
            ActivityManager manager = (ActivityManager) activityManagerService;
            manager.killBackgroundProcesses(context.getPackageName());
        }
        // Ends the process; nothing after this line runs, which is why the cleanup above must come
        // first.
        System.exit(0);
    }

    /**
     * 根据无线频率值转换为信道号
     *
     * @param frequency 无线通信频率
     * @return int 根据无线频率转的信道号
     */
    public static int channelFromFrequency(int frequency) {
        if (frequency >= FROM_2412MHZ && frequency <= TO_2472MHZ) {
            // Integer division over 5 MHz spacing: 2437 gives (2437-2412)/5+1 = 6, 5180 gives
            // (5180-5170)/5+34 = 36, and 5825 gives 165. Frequencies outside both ranges,
            // including -1 for unknown, give -1.
            return (frequency - FROM_2412MHZ) / FREQUENCY_STEP_MHZ + CHANNEL_OFFSET_2G;
        } else if (frequency >= FROM_5170MHZ && frequency <= TO_5825MHZ) {
            return (frequency - FROM_5170MHZ) / FREQUENCY_STEP_MHZ + CHANNEL_OFFSET_5G;
        }
        return DEVICE_INFO_ERROR;
    }

    /**
     * 获取特定长度的随机字节序列
     *
     * @param num 字节长度
     * @return 随机字节数组
     */
    public static byte[] randomBytes(int num) {
        // A new SecureRandom is created on each call. A num of 0 gives an empty array; a negative
        // num throws NegativeArraySizeException.
        SecureRandom secureRandom = new SecureRandom();
        byte[] bytes = new byte[num];
        secureRandom.nextBytes(bytes);
        return bytes;
    }

    /**
     * 输入数组资源id获取其中各项的资源id
     *
     * @param animRes 图片数组资源id
     * @return 图片资源id数组
     */
    public static int[] getAnimationResIds(int animRes) {
        TypedArray animResTypeArr = Environment.getContext().getResources().
                obtainTypedArray(animRes);
        if (animResTypeArr == null) {
            AaLog.error(TAG, "getAnimateRes fail,resId : " + animRes);
            return new int[]{};
        }
        final int lenResIds = animResTypeArr.length();
        int[] resIds = new int[lenResIds];
        for (int i = 0; i < lenResIds; i++) {
            // An entry that is not a resource reference yields -1 in its slot. The TypedArray is
            // recycled after copying because it is a pooled object and must not be used
            // afterwards.
            resIds[i] = animResTypeArr.getResourceId(i, -1);
        }
        animResTypeArr.recycle();
        return resIds;
    }

    /**
     * 获取部分包中资源的id
     *
     * @param resourceName 部分包中的资源名称
     * @return 对应资源的id
     */
    public static int getPartResourceId(String resourceName) {
        int result = 0;
        try {
            // Resolved by name at runtime. Any lookup or call failure, or a result that is not an
            // Integer, is logged and leaves the result at 0.
            Class<?> hwPartResourceUtilsClass = Class.forName("com.hihonor.utils.HwPartResourceUtils");
            Method getResourceId = hwPartResourceUtilsClass.getMethod("getResourceId", String.class);
            getResourceId.setAccessible(true);
            // Passes null as the receiver, which Method.invoke accepts only for a static method.
            result = (int) getResourceId.invoke(null, resourceName);
        } catch (ClassNotFoundException | NoSuchMethodException
                | IllegalAccessException | InvocationTargetException | ClassCastException e) {
            AaLog.warn(TAG, "getResourceId e : " + e);
        }
        return result;
    }

    /**
     * 获取设备名称，依次取统一设备名、市场名、型号
     *
     * @param context 上下文
     * @return String 设备名称
     */
    public static String getDeviceName(Context context) {
        if (context == null) {
            return "";
        }
        // Tries the unified device name setting first, then the marketing-name property, then
        // Build.MODEL. An empty value at either step falls through to the next source.
        String deviceName = Settings.Global.getString(context.getContentResolver(), "unified_device_name");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = SystemPropertiesEx.get("ro.config.marketing_name", "");
        }
        return TextUtils.isEmpty(deviceName) ? Build.MODEL : deviceName;
    }

    /**
     * 判断是否是特定的action码
     *
     * @param actionCode action码
     * @return boolean 是否是特定的action码： true：是，   false：不是
     */
    public static boolean isSpecialActionCode(int actionCode) {
        // Only the value 102 matches.
        return actionCode == 102;
    }

    public static Optional<String> getBluetoothAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Returns an empty Optional when there is no adapter. When Bluetooth is off, the address
        // stays null, so ofNullable also gives an empty Optional. The log line uses the masked
        // form.
        if (bluetoothAdapter != null) {
            String bluetoothAddress = null;
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAddress = bluetoothAdapter.getAddress();
            }
            AaLog.debug(TAG, "Bluetooth address: {}", maskBluetoothAddress(bluetoothAddress));
            return Optional.ofNullable(bluetoothAddress);
        }
        return Optional.empty();
    }

    /**
     * 根据address获取byte数组
     *
     * @param address 要转为字节数组的地址
     * @return byte[] 字节数组
     */
    public static byte[] macAddressToBytes(String address) {
        if (address == null) {
            AaLog.warn(TAG, "getBytesFromAddress: address is null");
            return new byte[0];
        }
        byte[] macAddress = new byte[FIXED_MAC_ADDRESS_LENGTH];
        int len = address.length();
        int byteCount = 0;
        // Colons are skipped, and every other position starts a two-digit hex pair; the extra i++
        // steps over the pair's second digit. So "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF" both give
        // six bytes. Fewer pairs leave trailing zeros ("AA:BB" gives AA BB 00 00 00 00). A seventh
        // pair or a lone final digit raises an index exception, and an empty array is returned.
        for (int i = 0; i < len; i++) {
            if (address.charAt(i) != ':') {
                try {
                    macAddress[byteCount] = Integer.valueOf(address.substring(i, i + DUAL_STRING_LEN), HEXADECIMAL).byteValue();
                    byteCount++;
                    i++;
                } catch (NumberFormatException e) {
                    AaLog.error(TAG, "getBytesFromAddress: NumberFormatException occur " + e);
                    return new byte[0];
                } catch (IndexOutOfBoundsException e) {
                    AaLog.error(TAG, "getBytesFromAddress: IndexOutOfBoundsException occur " + e + " info " + i);
                    return new byte[0];
                }
            }
        }
        return macAddress;
    }

    public static int getPcFreeFormBarHeight() {
        int freeFormBarHeight = 0;
        Class<?> pcClass = ReflectionUtil.getClass("com.hihonor.android.pc.HwPCManagerEx");
        Method getFreeFormBarHeight = ReflectionUtil.getMethod(pcClass, "getFreeFormBarHeight");
        try {
            // A result that is not an Integer, or an UnsupportedOperationException, leaves the
            // height at 0.
            Object res = ReflectionUtil.invokeMethod(pcClass, getFreeFormBarHeight);
            if (res instanceof Integer) {
                freeFormBarHeight = (int) res;
            }
        } catch (UnsupportedOperationException e) {
            AaLog.error(TAG, "getFreeFormBarHeight UnsupportedOperationException: " + e.getLocalizedMessage());
        }
        AaLog.info(TAG, "getFreeFormBarHeight, barHeight: {}", freeFormBarHeight);
        return freeFormBarHeight;
    }

    /**
     * 获取自由窗口底部白条高度
     *
     * @param context 可为activity也可为application
     * @return 自由窗口底部白条高度
     */
    public static int getFreeFormBottomBarHeight(Context context) {
        int bottomBarHeight = 0;
        try {
            // The dimension id is read reflectively from a platform R class: an instance is
            // created, a field is read, and its string form is parsed in base 10 before the pixel
            // size is looked up.
            Class<?> hnDimen = Class.forName("com.android.hnext.internal.R$dimen");
            Object instance = hnDimen.newInstance();
            Field field = hnDimen.getField("hn_freeform_decor_bottom_caption_height");
            final int DECIMAL = 10;
            final int decorId = Integer.parseInt(Objects.requireNonNull(field.get(instance)).toString(), DECIMAL);
            bottomBarHeight = context.getResources().getDimensionPixelSize(decorId);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InstantiationException e) {
            AaLog.warn(TAG, "getFreeFormBottomBarHeight catch e : " + e);
        }
        // A value of zero, from a failed lookup or a real zero dimension, falls back to
        // defaultBottomBarHeightDp converted with dpToPx. For example, 22 dp at density 3.0 gives
        // 66 px.
        if (bottomBarHeight == 0) {
            AaLog.info(TAG, "getFreeFormBottomBarHeight error, use default value");
            bottomBarHeight = CommonUtils.dpToPx(context, CommonUtils.defaultBottomBarHeightDp);
        }
        AaLog.info(TAG, "getFreeFormBottomBarHeight, bottomBarHeight: " + bottomBarHeight);
        return bottomBarHeight;
    }

    public static int getDbdcSupport() {
        return dbdcSupport;
    }

    public static int getWifiChannel(Context context) {
        // The frequency is read only for a connected link. Otherwise the result is -1, the same
        // value channelFromFrequency uses for unknown frequencies, so callers see a single
        // "unknown" value.
        if (isWifiConnected(context)) {
            int frequency = getWifiFrequency(context);
            return channelFromFrequency(frequency);
        }
        return WIFI_FREQUENCY_UNKNOWN;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        Object wifiManagerService = context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManagerService instanceof WifiManager) {
            WifiManager wifiManager = (WifiManager) wifiManagerService;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                AaLog.error(TAG, "getIsWifiConnected : wifiInfo is null ! ");
                return false;
            }
            AaLog.info(TAG, "wifiInfo getSupplicantState = {}", wifiInfo.getSupplicantState());
            // Connected means the supplicant state reached COMPLETED. That state is returned when
            // DHCP info is absent or shows a non-zero address. An address of 0 gives false even if
            // the state is COMPLETED.
            boolean isWifiConnected = wifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
            if (wifiManager.getDhcpInfo() == null || wifiManager.getDhcpInfo().ipAddress != 0) {
                return isWifiConnected;
            } else {
                AaLog.info(TAG, "wifiManager dhcp ipAddress is zero");
            }
            return false;
        }
        AaLog.error(TAG, "getIsWifiConnected : wifiManager is null");
        return false;
    }

    public static int getFreeFormState() {
        return freeFormState;
    }

    public static int getDeviceMode() {
        return deviceMode;
    }

    public static float getScaleFactor() {
        return scaleFactor;
    }

    public static int getRemoteDeviceType() {
        return remoteDeviceType;
    }

    public static int getP2pGroupChannel() {
        String groupConfigInfo = WifiP2pManagerCommonEx.getGroupConfigInfo();
        // Returns -1 when no config info is available.
        if (groupConfigInfo == null) {
            AaLog.error(TAG, "groupConfigInfo is null!");
            return P2P_GROUPCONFIG;
        }
        // The config info is fetched again and split into lines. The fourth line (index 3) is
        // parsed as an integer and returned; fewer than four lines give -1.
        String[] multipleLine = WifiP2pManagerCommonEx.getGroupConfigInfo().split("\n");
        final int p2pFequencyLine = 3;
        if (multipleLine.length > p2pFequencyLine) {
            return Integer.parseInt(multipleLine[p2pFequencyLine]);
        }
        return P2P_GROUPCONFIG;
    }

    /**
     * 蓝牙mac地址后三段脱敏处理
     *
     * @param address 蓝牙mac地址
     * @return String 处理后的蓝牙mac地址
     */
    @Nullable
    public static String maskBluetoothAddress(String address) {
        if (address == null) {
            return null;
        }
        // Reuses macAddressToBytes. An empty array from a parse failure fails the length check and
        // yields null, so an unparsed address is not echoed into logs.
        byte[] addressBytes = macAddressToBytes(address);
        if (addressBytes == null || addressBytes.length != FIXED_MAC_ADDRESS_LENGTH) {
            AaLog.warn(TAG, "getPartAddressString: adr bytes is null");
            return null;
        }
        // WIFI and BLUETOOTH serve as indexes 1 and 2, so only the first three bytes are printed,
        // in upper-case hex, and the rest are replaced by the fixed pattern. "aa:bb:cc:dd:ee:ff"
        // becomes "AA:BB:CC:* * :* * :* * ".
        return String.format(Locale.ROOT, "%02X:%02X:%02X:* * :* * :* * ",
                addressBytes[0], addressBytes[WIFI], addressBytes[BLUETOOTH]);
    }

    public static int getRemoteCapability() {
        return remoteCapability;
    }

    public static boolean isWifiP2p() {
        return false;
    }

    private static boolean contentHidden = false;

    public static boolean isContentHidden() {
        return contentHidden;
    }

    /**
     * CoAuthManagerProxy forwards to CoAuthManager only while this returns true, which is when the
     * co-auth framework classes are present on the device; elsewhere CoAuthManager is never
     * loaded.
     *
     * @return boolean true: the co-auth framework is present
     */
    public static boolean isUnsupportedDevice() {
        try {
            // forName also initialises the class when it is found. Only ClassNotFoundException is
            // caught.
            Class.forName("com.hihonor.android.coauth.auth.CoAuth");
            return true;
        } catch (ClassNotFoundException e) {
            AaLog.info(TAG, "coauth framework not found");
            return false;
        }
    }
}
