/*
 * Adds to AaView the AaViewModel subtype this view works with.
 */
package com.hihonor.associateassistant.views;

import com.hihonor.associateassistant.activity.livedata.AaViewModel;

public interface AaViewModelView extends AaView {
    /**
     * getViewModelClass
     *
     * @return 返回AaViewModel的类型
     */
    Class<? extends AaViewModel> getViewModelClass();
}
