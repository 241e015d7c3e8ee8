/*
 * Checked exception, so callers must catch or declare it; it carries only a message.
 */
package com.hihonor.hnanimscene;

/**
 * Thrown when an animation scene or one of its parameters is missing or malformed.
 */
public class ParameterInvalidException extends Exception {
    public ParameterInvalidException(String message) {
        super(message);
    }
}
