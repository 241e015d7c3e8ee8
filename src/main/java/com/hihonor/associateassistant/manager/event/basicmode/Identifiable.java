/*
 * A marker interface with a key type K and no methods; InputEventType uses Integer.
 */
package com.hihonor.associateassistant.manager.event.basicmode;

public interface Identifiable<K> {
}
