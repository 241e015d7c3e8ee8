/*
 * Audio switch states tied to integer codes through getId: -1 for PLAY_AUDIO_REQUEST, 0 for
 * PLAY_AUDIO_ON_PC and 1 for PLAY_AUDIO_ON_PAD.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * enum PcMediaSwitchState
 *
 */
public enum PcMediaSwitchState implements Identifiable<Integer> {
    PLAY_AUDIO_REQUEST(-1),
    PLAY_AUDIO_ON_PC(0),
    PLAY_AUDIO_ON_PAD(1);

    private final int value;

    PcMediaSwitchState(final int value) {
        this.value = value;
    }

    @Override
    public Integer getId() {
        return this.value;
    }
}
