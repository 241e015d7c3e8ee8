/*
 * Describes one operation during screen projection as an action string, an action-type string and
 * a time. Instances are created through Lombok's builder and turned into JSON by toBdReportStr.
 * ActionEnum and ActionTypeEnum name the values, but both fields are plain Strings.
 */
package com.hihonor.onehopassistantsdk.bdreport;

import com.google.gson.Gson;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;

import java.util.Optional;

/**
 * 屏幕投屏中操作实体类.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class ScreenOperReportEntry implements ReportEntry {

    /**
     * 操作类型.
     */
    public enum ActionTypeEnum {
        /**
         * 手机进行点击.
         */
        HIDE_CLICK,
        OTHER_APP_FULL_SCREEN,
        PAD_SCRLK_AND_PHONE_NO_OPER,
        /** 
         * 第一次投屏. 
         */
        FIRST_PROJECTION,
        /** 
         * 手机进行点击. 
         */
        SHOW_CLICK,
        VIEW_NOTIFICATION,
        PHONE_CALL_VIEW_CLICK,
        OSD_NORMAL_ENTER_FULL_SCREEN,
        OSD_NORMAL_EXIT_FULL_SCREEN,
        OSD_VIRTUAL_ENTER_FULL_SCREEN,
        OSD_VIRTUAL_EXIT_FULL_SCREEN,
        OSD_VIRTUAL_UNSUPPORTED_FULL_SCREEN
    }

    /**
     * 操作.
     */
    public enum ActionEnum {
        /** 
         * 隐藏. 
         */
        HIDE,
        /** 
         * 展示. 
         */
        SHOW
    }

    /**
     * Stays null when it is not set on the builder, and Gson then omits it from the JSON;
     * actionType behaves the same way.
     */
    private String action;

    private String actionType;

    private long time;

    /**
     * No equals or hashCode is declared, so two entries with equal values are still distinct
     * objects in sets and maps.
     */
    @Override
    public Optional<String> toBdReportStr() {
        final Gson gson = new Gson();
        return Optional.ofNullable(gson.toJson(this));
    }

}
