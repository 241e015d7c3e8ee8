package com.hihonor.featurelayer.sharedfeature.stylus.view;

/**
 * Source of pen colours for the stylus view.
 */
public interface IPenColor {
}
