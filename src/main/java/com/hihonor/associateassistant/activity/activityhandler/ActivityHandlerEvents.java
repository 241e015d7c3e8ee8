/*
 * Declares no members; the private constructor prevents instances.
 */
package com.hihonor.associateassistant.activity.activityhandler;

public class ActivityHandlerEvents {
    private ActivityHandlerEvents() {
    }
}
