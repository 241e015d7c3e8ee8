package com.hihonor.hnanimscene;

import java.util.Objects;

/**
 * The ParameterKey class is used to locate parameters. Parameters exist at different levels of the scene, level,
 * target and animator.
 */
public class ParameterKey {
    private String scene;
    private String level;
    private String target;
    private String animator;
    private String parameter;

    /**
     * Parameter Construction Function
     */
    public ParameterKey() {
    }

    /**
     * Obtain the animator level.
     *
     * @return Animator name
     */
    public String getAnimator() {
        return this.animator;
    }

    /**
     * Obtain the level.
     *
     * @return Level name
     */
    public String getLevel() {
        return this.level;
    }

    /**
     * Obtain parameters.
     *
     * @return Parameter name
     */
    public String getParameter() {
        return this.parameter;
    }

    /**
     * Obtain the scenario level.
     *
     * @return Scene name
     */
    public String getScene() {
        return this.scene;
    }

    /**
     * Obtain the target level.
     *
     * @return Target name
     */
    public String getTarget() {
        return this.target;
    }

    /**
     * Determine whether parameters with the same object and keyword exist.
     *
     * @param object Object to compare with
     * @return Equal
     */
    @Override
    public boolean equals(Object object) {
        // All five fields are compared null-safely, so a key with unset parts can be compared.
        if (this == object) {
            return true;
        }
        if ((object == null) || (getClass() != object.getClass())) {
            return false;
        }
        ParameterKey that = (ParameterKey) object;
        return (Objects.equals(this.scene, that.scene)) && (Objects.equals(this.level, that.level))
                && (Objects.equals(this.target, that.target)) && (Objects.equals(this.animator, that.animator))
                && (Objects.equals(this.parameter, that.parameter));
    }

    /**
     * Set the animator level.
     *
     * @param animator Animator name
     */
    public void setAnimator(String animator) {
        this.animator = animator;
    }

    /**
     * Set the level.
     *
     * @param level Level name
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Set the parameter.
     *
     * @param parameter Parameter name
     */
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * hashcode value
     *
     * @return hashcode value
     */
    @Override
    public int hashCode() {
        // Objects.hash accepts nulls and agrees with equals when all parts are set.
        return Objects.hash(scene, level, target, animator, parameter);
    }

    /**
     * Set the scenario level.
     *
     * @param scene Scene name
     */
    public void setScene(String scene) {
        this.scene = scene;
    }

    /**
     * Set the target level.
     *
     * @param target Target name
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Quickly create parameter variables.
     *
     * @param scene Scene name
     * @param level Level name
     * @param target Target name
     * @param animator Animator name
     * @param parameter Parameter name
     */
    public ParameterKey(String scene, String level, String target, String animator, String parameter) {
        // Strings are stored as given, so this constructor is how the parser takes a snapshot of
        // its mutable working key.
        this.scene = scene;
        this.level = level;
        this.target = target;
        this.animator = animator;
        this.parameter = parameter;
    }
}
