package com.hihonor.associateassistant.manager.event;

/**
 * Contract for a data source that can be loaded and later cleared.
 */
public interface DataRepository {
    /**
     * load data
     */
    void load();

    /**
     * clear data
     */
    void clear();
}
