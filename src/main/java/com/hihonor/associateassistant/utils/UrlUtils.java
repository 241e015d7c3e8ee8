/*
 * Builds a query URL from a header string taken from resources, a path chosen by the device's
 * log-system user type, and a fixed sequence of name=value pairs joined with '&'. The user type is
 * read from a system property once, when the class loads, so later changes to that property are
 * not seen. buildUrl gets the header from buildUrlHeader and each pair from buildParam.
 */
package com.hihonor.associateassistant.utils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;

/**
 *查询接口地址生成
 */
public class UrlUtils {
    private static final String logTag = "AssociateAssistant" + UrlUtils.class.getSimpleName();

    /**
     * Read once during class initialisation; if the property is absent the value is 0, which sends
     * buildUrlHeader to its default path.
     */
    private static final int userType = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);

    private UrlUtils() {

    }
    /**
     * buildParam 按格式设置单个参数
     *
     * @param paramName paramName
     * @param paramValue paramValue
     * @param isLast isLast
     */
    private static String buildParam(String paramName, String paramValue, boolean isLast) {
        // Example: buildParam("random", "42", false) yields "random=42&". Only the final pair is
        // built with isLast=true, so the URL does not end with a separator.
        String pureParam = String.format("%s=%s", paramName, paramValue);
        if (!isLast) {
            // not last param
            return pureParam + "&";
        }

        return pureParam;
    }

    /**
     * 生成带参数的查询地址
     *
     * @param s2 s2
     * @param random random
     */
    public static String buildUrl(String s2, String random) {
        StringBuilder sb = new StringBuilder(200);
        String deviceName = SystemPropertiesEx.get("ro.product.name", "");
        String modelId = ProductConfigUtils.getModelId();
        String subModelId = ProductConfigUtils.getSubModelId();

        // The header already ends with the chosen path, so the first pair follows it directly. The
        // pair order is fixed, and modelsubtype must stay last because it is the only pair built
        // without a trailing '&'.
        String url = sb.append(buildUrlHeader())
                .append(buildParam("s2", s2, false))
                .append(buildParam("random", random, false))
                .append(buildParam("version", "4.0.0.1", false))
                .append(buildParam("devid", deviceName, false))
                .append(buildParam("modeltype", modelId, false))
                .append(buildParam("modelsubtype", subModelId, true))
                .toString();
        return url;
    }

    private static String buildUrlHeader() {
        AaLog.info(logTag, "getUrlHeader USER_TYPE:{}", userType);
        StringBuffer urlHeader = new StringBuffer(Environment.getContext().getResources()
                .getString(R.string.url_header));
        // Exactly one path resource is appended. Type 3 gets one path, 5 or 6 another, and every
        // other value, including the default 0, gets the third.
        if (userType == 3) {
            urlHeader.append(Environment.getContext().getResources()
                    .getString(R.string.cn_beta_path));
        } else if (userType == 5 || userType == 6) {
            urlHeader.append(Environment.getContext().getResources()
                    .getString(R.string.oversea_path));
        } else {
            urlHeader.append(Environment.getContext().getResources()
                    .getString(R.string.cn_path));
        }
        return urlHeader.toString();
    }

}
