package com.hihonor.featurelayer.sharedfeature.stylus.tools;

/**
 * Listener of changes to the stylus view's selection.
 */
public interface IHnSelectionChangeListener {
}
