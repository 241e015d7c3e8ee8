package com.hihonor.associateassistant.activity.livedata;

import com.hihonor.associateassistant.manager.event.DataRepository;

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
        // ViewModel is still intact. It is called as the repository's clear: a bare clear() binds to
        // ViewModel's own package-private clear() and fails with IllegalAccessError.
        ((DataRepository) this).clear();
        super.onCleared();
    }
}
