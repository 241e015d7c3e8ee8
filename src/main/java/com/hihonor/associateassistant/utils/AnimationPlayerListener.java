package com.hihonor.associateassistant.utils;

/**
 * Callbacks for animation playback; each receives the play count the player passes at that moment.
 */
public interface AnimationPlayerListener {
    /**
     * play start
     *
     * @param iPlayNum iPlayNum
     */
    void onPlayStart(int iPlayNum);

    /**
     * play end
     *
     * @param iPlayNum iPlayNum
     */
    void onPlayEnd(int iPlayNum);

    /**
     * play pause
     *
     * @param iPlayNum iPlayNum
     */
    void onPlayPause(int iPlayNum);

    /**
     * play resume
     *
     * @param iPlayNum iPlayNum
     */
    void onPlayResume(int iPlayNum);
}
