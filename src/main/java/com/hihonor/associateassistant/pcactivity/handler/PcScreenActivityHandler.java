/*
 * Declares an ActivityHandler subclass for the PC screen that adds no behaviour of its own.
 */
package com.hihonor.associateassistant.pcactivity.handler;

import com.hihonor.associateassistant.activity.activityhandler.ActivityHandler;

public class PcScreenActivityHandler extends ActivityHandler {
}
