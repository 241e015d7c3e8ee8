package com.hihonor.featurelayer.sharedfeature.stylus.view;

/**
 * Listener of the stylus engine as a whole.
 */
public interface HnGlobalEngineListener {
}
