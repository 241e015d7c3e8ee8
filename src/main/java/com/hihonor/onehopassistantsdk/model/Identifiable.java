package com.hihonor.onehopassistantsdk.model;

/**
 * Defines the behaviour of an object that has an identifier
 *
 * @param <T> the type of the object identifier
 */
public interface Identifiable<T> {
    /**
     * Get identifier instance
     *
     * @return instance
     */
    T getId();
}
