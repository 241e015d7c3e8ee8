// Stand-in for the pen engine's feature marker type.
package com.hihonor.stylus.penengine.feature;

public interface IFeature {
}
