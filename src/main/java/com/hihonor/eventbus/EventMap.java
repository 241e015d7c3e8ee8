/*
 * Supplies the two lookup tables that EventBus merges in start.
 */
package com.hihonor.eventbus;

import java.util.Map;
import java.util.Set;

public interface EventMap {
    Map<Integer, Set<EventProcessUnit>> getIdEventMap();

    Map<Class<?>, Set<EventProcessUnit>> getClassEventMap();
}
