package com.hihonor.associateassistant.activity.livedata;

/**
 * 通用 ViewModel
 *
 */
public abstract class AaBaseViewModel extends AaViewModel {
    /**
     * onCleared 执行回调
     */
    @Override
    protected void onCleared() {
        // clear() runs before super.onCleared() so subclasses can release registrations while the
        // ViewModel is still intact.
        clear();
        super.onCleared();
    }
}
