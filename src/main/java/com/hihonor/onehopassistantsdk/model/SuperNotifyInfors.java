/*
 * Carries notification-link parameters in public mutable fields set by the constructor. needSelect
 * is not a constructor argument and stays 0 until assigned. toString joins the other fields as
 * short key:value pairs separated by commas and leaves needSelect out.
 */
package com.hihonor.onehopassistantsdk.model;

import android.text.TextUtils;

import com.hihonor.onehopassistantsdk.OhLog;

/**
 * Plain holder with public mutable fields; toString masks the access token and notification id,
 * and hides the secret key.
 */
public class SuperNotifyInfors {
    private static final String TAG = "SuperNotifyInfors";

    public String accessToken;

    public String deviceName;

    public String packageName;

    public String notificationId;

    public String secretKey;

    public String deviceType;

    public String appName;

    public int cardId;

    public int linkType;

    public int needSelect;

    public SuperNotifyInfors(String at, String dn, String pn, String nid, String sk, String dt, String an, int cid, int lt) {
        accessToken = at;
        deviceName = dn;
        packageName = pn;
        notificationId = nid;
        secretKey = sk;
        deviceType = dt;
        appName = an;
        cardId = cid;
        linkType = lt;
    }

    /**
     * Keeps the first and last four characters around eight asterisks; "ABCDEFGHIJ" becomes
     * "ABCD********GHIJ". Null or empty input gives "", and lengths 1 to 3 also give "" after a
     * debug log. For lengths 4 to 7 the two ends overlap, so "ABCDE" becomes "ABCD********BCDE".
     */
    private String maskPart(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() < 4) {
            OhLog.logDebug(TAG, "getPartStr: str length is too short.");
            return "";
        }
        return str.substring(0, 4) + "********" + str.substring(str.length() - 4);
    }

    /**
     * The secret key prints as eight asterisks whenever it is non-empty, so neither its content
     * nor its length appears. Null plain fields such as deviceName are appended as the text
     * "null".
     */
    public String toString() {
        return new StringBuffer().append("at:").append(maskPart(accessToken)).append(",")
                .append("dn:").append(deviceName).append(",")
                .append("pn:").append(packageName).append(",")
                .append("nid:").append(maskPart(notificationId)).append(",")
                .append("sk:").append(TextUtils.isEmpty(secretKey) ? "" : "********").append(",")
                .append("dt:").append(deviceType).append(",")
                .append("an:").append(appName).append(",")
                .append("cid:").append(cardId).append(",")
                .append("lt:").append(linkType)
                .toString();
    }
}
