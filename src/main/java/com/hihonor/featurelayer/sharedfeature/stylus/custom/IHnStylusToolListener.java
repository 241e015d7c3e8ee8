package com.hihonor.featurelayer.sharedfeature.stylus.custom;

/**
 * Listener that HnStylusTool hands to its stroke engine.
 */
public interface IHnStylusToolListener {
}
