/*
 * Callback receiving share start, failure with a message, and stop.
 */
package com.hihonor.onehopassistantsdk;

public interface ShareScreenCallback {


    void onShareStarted();

    void onShareFailed(String errorMessage);

    void onShareStopped();

}
