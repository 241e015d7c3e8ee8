/*
 * Three ViewState constants: normal, hidden and full screen.
 */
package com.hihonor.associateassistant.view.viewstate;

public enum ShareScreenViewStates implements ViewState {
    STATE_NORMAL {},

    STATE_HIDE {},

    STATE_FULL_SCREEN {}
}
