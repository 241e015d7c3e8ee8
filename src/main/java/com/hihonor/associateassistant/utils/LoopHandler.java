/*
 * Handler that turns playback messages into calls on an AnimationPlayerListener. It holds the
 * listener weakly, so a pending message does not keep it alive. INIT, START and PAUSE are
 * forwarded directly. RESUME also clears the queue and schedules a follow-up half a second later:
 * a PAUSE when looping and a START otherwise.
 */
package com.hihonor.associateassistant.utils;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

/**
 * 将动画播放消息分发给AnimationPlayerListener的handler
 *
 */
public class LoopHandler extends Handler {
    /**
     * 初始化播放的消息
     */
    public static final int INIT_PLAY_MSG = 10;

    /**
     * 开始播放的消息
     */
    public static final int START_PLAY_MSG = 15;

    /**
     * 恢复播放的消息
     */
    public static final int RESUME_PLAY_MSG = 20;

    /**
     * 暂停播放的消息
     */
    public static final int PAUSE_PLAY_MSG = 30;

    private final WeakReference<AnimationPlayerListener> listenerRef;

    // 是否循环播放：为true时恢复播放后发送PAUSE_PLAY_MSG，否则发送START_PLAY_MSG
    private boolean looping = true;

    /**
     * Uses the Looper of the constructing thread, which therefore must have one.
     */
    public LoopHandler(AnimationPlayerListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * 处理消息事件
     *
     * @param msg 消息
     */
    @Override
    public void handleMessage(@NonNull final Message msg) {
        super.handleMessage(msg);
        // Once the listener has been garbage-collected, every message is dropped.
        if (listenerRef.get() == null) {
            return;
        }
        switch (msg.what) {
            case INIT_PLAY_MSG:
                // INIT_PLAY_MSG is delivered as onPlayEnd, not as a separate init callback.
                listenerRef.get().onPlayEnd(msg.arg1);
                break;
            case START_PLAY_MSG:
                listenerRef.get().onPlayStart(msg.arg1);
                break;
            case RESUME_PLAY_MSG:
                int playId = msg.arg1;
                listenerRef.get().onPlayResume(playId);
                // 根据是循环播放还是单次播放进行不同的处理
                Message pauseMsg = obtainMessage();
                if (looping) {
                    pauseMsg.what = PAUSE_PLAY_MSG;
                } else {
                    pauseMsg.what = START_PLAY_MSG;
                }
                // The play id is carried into the follow-up in arg1. Clearing the queue first
                // drops any earlier delayed message, so after a resume only this follow-up
                // arrives, 500 ms later.
                pauseMsg.arg1 = playId;
                // 清除队列中的所有消息
                removeCallbacksAndMessages(null);
                // 延时0.5s发送
                sendMessageDelayed(pauseMsg, 500);
                break;
            case PAUSE_PLAY_MSG:
                listenerRef.get().onPlayPause(msg.arg1);
                break;
            default:
                break;
        }
    }
}
