/*
 * Six size-state constants, each with an empty body, typed as ViewState.
 */
package com.hihonor.associateassistant.view.viewstate;

public enum ShareScreenViewSizeStates implements ViewState {
    STATE_1 {},
    STATE_2 {},
    STATE_3 {},
    STATE_4 {},
    STATE_5 {},
    STATE_6 {}
}
