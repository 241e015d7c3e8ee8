package com.hihonor.featurelayer.sharedfeature.stylus.tools;

/**
 * Listener of the audio marks of a stylus note.
 */
public interface IHnAudioListener {
}
