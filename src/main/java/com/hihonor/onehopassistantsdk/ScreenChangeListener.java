/*
 * Empty interface with no methods; implementers take on no obligations.
 */
package com.hihonor.onehopassistantsdk;

public interface ScreenChangeListener {
}
