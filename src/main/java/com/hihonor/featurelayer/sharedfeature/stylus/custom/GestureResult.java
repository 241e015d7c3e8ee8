package com.hihonor.featurelayer.sharedfeature.stylus.custom;

/**
 * Result of a gesture generator.
 */
public class GestureResult {
}
