package com.hihonor.featurelayer.sharedfeature.stylus.view;

/**
 * Colour wheel of the stylus view.
 */
public interface IPenColorWheel {
}
