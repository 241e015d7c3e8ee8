/*
 * AOP action that mirrors HoldSreenLockAction with the opposite payload. In PC-to-pad extend or
 * mirror mode it posts FALSE on bus event 1054; in any other mode, or with no mode, it does
 * nothing.
 */
package com.hihonor.associateassistant.aop.actions;

import com.hihonor.aop.AopAction;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

/**
 * 释放屏幕唤醒锁
 *
 */
public class ReleaseScreenLockAction implements AopAction {
    private static final String TAG = ReleaseScreenLockAction.class.getSimpleName();

    public void releaseScreenLock() {
        // Releases screen lock.
        if (SdkEnvironment.getInstance().getCurrentMode() == null) {
            AaLog.error(TAG, "Current assist mode is null.");
            return;
        }
        // Only the two PC-to-pad modes pass; getCurrentMode is called once per comparison rather
        // than cached.
        boolean isMirrorModes = SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_EXTEND ||
                SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_MIRROR;
        if (isMirrorModes) {
            // 1054: 屏幕锁事件
            EventBus.getInstance().cancelEvent(1054);
            // FALSE is the only difference from the hold action, which posts TRUE on the same id.
            EventBus.getInstance().post(1054, Boolean.FALSE);
        }
    }
}
