package com.hihonor.featurelayer.sharedfeature.stylus.tools;

/**
 * Data of a selection handed to the stylus view.
 */
public interface IHnSelectionData {
}
