/*
 * Carries a single projection type, possibly null, fixed at construction. The getter wraps it in
 * an Optional that is empty when null was passed.
 */
package com.hihonor.associateassistant.model;

import java.util.Optional;

/**
 * The projection type the phone screen asks the phone to switch to.
 */
public class ProjectionSwitchInfo {
    private final Integer projectionType;

    public ProjectionSwitchInfo(Integer projectionType) {
        this.projectionType = projectionType;
    }

    /**
     * projection type
     *
     * @return the type, empty when none was given
     */
    public Optional<Integer> getProjectionType() {
        return Optional.ofNullable(projectionType);
    }
}
