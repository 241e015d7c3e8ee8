/*
 * Connection helpers: masking strings for logs, recognising special user types from an argument or
 * a system property, reporting a projection result code to a system UI service, and testing
 * whether an int IPv4 address lies in 10.0.x.x.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.associateassistant.adapter.OnehopSdkAdapter;
import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.model.SuperNotifyInfors;
import com.hihonor.onehopassistantsdk.utils.Utils;

public class ConnectUtils {
    /**
     * 小于此长度的字符串不做脱敏
     */
    private static final int NUM_FOUR = 4;
    private static final String logTag = "ConnectUtils";
    public static final String[] notifyErrorCodes =
            new String[] {
                "401002",
                "401003",
                "401004",
                "401005",
                "401009",
                "401013",
                "401025"
            };

    private ConnectUtils() {}

    public static String maskSensitiveString(String inputStr) {
        if (TextUtils.isEmpty(inputStr)) {
            return "";
        }
        // 小于4个字符串，直接返回空
        if (inputStr.length() < NUM_FOUR) {
            OhLog.logDebug(logTag, "getPartStr: str length is too short.");
            return "";
        }
        // Keeps the first and last four characters around eight asterisks, so "ABCDEFGHIJ" gives
        // "ABCD********GHIJ". With 4 to 7 characters the two ends overlap, so "ABCDE" gives
        // "ABCD********BCDE".
        return inputStr.substring(0, NUM_FOUR) + "********" + inputStr.substring(inputStr.length() - NUM_FOUR);
    }

    public static boolean isSpecialUserType(int oneHopUserType) {
        int logUserType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);
        // True if either the passed type or the ro.logsystem.usertype property (0 when unset) is 5
        // or 6.
        return isSpecialCode(oneHopUserType) || isSpecialCode(logUserType);
    }

    public static boolean isSpecialCode(int type) {
        return type == 5 || type == 6;
    }

    public static void sendProjectionResult(Context context, int resCode) {
        // Sends only when the launch is asynchronous. The intent targets a service in the system
        // UI package and carries the ids held by the SDK adapter.
        if (Utils.isAsynLaunch) {
            Intent intent = new Intent();
            intent.setPackage("com.android.systemui");
            intent.setAction("com.hihonor.super_notif.ACTION_PROJECTION_RESULT");
            SuperNotifyInfors superNotifyInfors = OnehopSdkAdapter.getInstance().getSuperNotifyInfos();
            intent.putExtra("nodeId", superNotifyInfors.notificationId);
            intent.putExtra("sbnKey", superNotifyInfors.secretKey);
            intent.putExtra("clickId", superNotifyInfors.cardId);
            intent.putExtra("resCode", resCode);
            context.startService(intent);
            AaLog.info(logTag, "startSystemUiServices info : " + superNotifyInfors.toString());
        }
    }

    /**
     * 判断当前ip是否为10.0.x.x网段地址
     *
     * @param ipAddress 要判断的ip地址，int类型
     * @return true：10.0.x.x网段地址，false：其他地址
     */
    public static boolean isPrivateNetworkAddress(int ipAddress) {
        // Masking after the shift keeps a single byte, so sign extension from a negative int has
        // no effect. 0x0A000105 gives 10 and 0 and returns true; 0x0A010105 gives 10 and 1 and
        // returns false.
        int firstItem = ipAddress >> 24 & 0xff;
        int secondItem = ipAddress >> 16 & 0xff;
        return firstItem == 0xa && secondItem == 0;
    }
}
