package com.hihonor.featurelayer.sharedfeature.stylus.custom;

/**
 * Listener of the stylus view's page adapter.
 */
public interface IPageAdapterListener {
}
