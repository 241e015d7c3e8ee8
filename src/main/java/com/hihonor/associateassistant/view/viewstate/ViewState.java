package com.hihonor.associateassistant.view.viewstate;

/**
 * 视图的状态类型接口
 */
public interface ViewState {
}
