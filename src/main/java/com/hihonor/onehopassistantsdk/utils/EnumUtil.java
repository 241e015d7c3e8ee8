/*
 * Finds the enum constant whose Identifiable id equals a given id, returning an empty Optional
 * when either argument is null, the class has no constants, or nothing matches. Failures are
 * logged; nothing is thrown.
 */
package com.hihonor.onehopassistantsdk.utils;

import com.hihonor.onehopassistantsdk.OhLog;
import com.hihonor.onehopassistantsdk.model.Identifiable;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

/**
 * Enum Util
 */
public final class EnumUtil {
    private static final String logTag = "EnumUtil";

    private EnumUtil(){

    }

    public static <T extends Enum<T> & Identifiable<U>, U> Optional<T> findById(Class<T> clazz, U id) {
        if (clazz == null || id == null) {
            OhLog.logError(logTag, " clazz is null or id null.");
            return Optional.empty();
        }

        // getEnumConstants returns null when clazz is not an enum type, which the next check
        // handles together with an empty enum.
        T[] enums = clazz.getEnumConstants();
        if (enums == null || enums.length == 0) {
            OhLog.logError(logTag, clazz.getName() + " is a empty enum!");
            return Optional.empty();
        }

        // Null constants are skipped, and id is the receiver of equals because it is known to be
        // non-null. If two constants share an id, the one declared first is returned.
        return Arrays.stream(enums)
                .filter(Objects::nonNull)
                .filter(value -> id.equals(value.getId()))
                .findFirst();
    }
}
