/*
 * AOP action that, in PC-to-pad extend or mirror mode, posts TRUE on bus event 1054;
 * ReleaseScreenLockAction posts FALSE on the same event.
 */
package com.hihonor.associateassistant.aop.actions;

import com.hihonor.aop.AopAction;
import com.hihonor.associateassistant.utils.AaLog;
import com.hihonor.eventbus.EventBus;
import com.hihonor.onehopassistantsdk.model.AssistMode;
import com.hihonor.onehopassistantsdk.onehop.SdkEnvironment;

/**
 * 投屏页面唤醒屏幕
 *
 */
public class HoldSreenLockAction implements AopAction {
    private static final String TAG = HoldSreenLockAction.class.getSimpleName();

    public void holdScreenLock() {
        // Holds screen lock.
        if (SdkEnvironment.getInstance().getCurrentMode() == null) {
            // With no current mode, the method returns before any event is posted.
            AaLog.error(TAG, "Current assist mode is null.");
            return;
        }
        // Any other assist mode leaves the bus untouched; the mode is read again for each
        // comparison.
        boolean isMirrorModes = SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_EXTEND ||
                SdkEnvironment.getInstance().getCurrentMode() == AssistMode.PC_PAD_MIRROR;
        if (isMirrorModes) {
            // 1054: 屏幕锁事件
            EventBus.getInstance().cancelEvent(1054);
            EventBus.getInstance().post(1054, Boolean.TRUE);
        }
    }
}
