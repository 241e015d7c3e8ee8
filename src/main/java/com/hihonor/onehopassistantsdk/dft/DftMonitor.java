/*
 * Sends fault events through a platform monitoring class that is found by reflection when the
 * class first loads, so the code still runs where that class is absent. The expected order, which
 * DftReporter follows, is openStream, then setParams on the returned wrapper, then sendEvent and
 * closeStream. Each public static method first checks isAvailable and otherwise does nothing.
 * Caught reflection failures are logged rather than thrown, so they turn into an empty Optional, a
 * false result or a skipped step.
 */
package com.hihonor.onehopassistantsdk.dft;

import com.hihonor.onehopassistantsdk.OhLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * It's used to report DFT data.
 */
public class DftMonitor {
    private static final String tag = DftMonitor.class.getSimpleName();

    /**
     * Both class handles stay null if the static initializer cannot find them, which is what
     * isAvailable tests.
     */
    private static Class<?> monitorClass;

    private static Class<?> eventStreamClass;

    /**
     * Maps boxed wrapper classes to their primitive types. An autoboxed map value such as Integer
     * 5 must be looked up as setParam(short, int), not setParam(short, Integer). Classes that are
     * not listed here are used unchanged.
     */
    private static final Map<Class, Class> primitiveTypes = new HashMap<Class, Class>(10) {
        {
            put(Integer.class, int.class);
            put(Short.class, short.class);
            put(Byte.class, byte.class);
            put(Long.class, long.class);
            put(Float.class, float.class);
        }
    };

    private DftMonitor() { }

    /**
     * Open the dft report management stream class.
     *
     * @param eventId eventId for the Dft Report
     * @return EventStream wrapper
     */
    public static Optional<FaultEventStream> openStream(int eventId) {
        FaultEventStream fes = null;

        if (!isAvailable()) {
            return Optional.empty();
        }

        try {
            // openEventStream is looked up as a method of monitorClass, and passing the class as
            // the receiver only works for a static method. Any caught failure leaves fes null and
            // yields an empty Optional. A null return from the call is still wrapped, so the
            // Optional is present in that case.
            Object stream = monitorClass.getMethod("openEventStream", int.class).invoke(monitorClass, eventId);
            fes = new FaultEventStream(stream);
        } catch (IllegalAccessException ex) {
            OhLog.logError(tag, "openEventStream IllegalAccessException ");
        } catch (NoSuchMethodException e) {
            OhLog.logError(tag, "openEventStream NoSuchMethodException ");
        } catch (IllegalArgumentException e) {
            OhLog.logError(tag, "openEventStream IllegalArgumentException ");
        } catch (InvocationTargetException e) {
            OhLog.logError(tag, "openEventStream InvocationTargetException ");
        }

        return Optional.ofNullable(fes);
    }

    /**
     * Close the dft report management stream class
     *
     * @param fes DftMonitor.FaultEventStream instance
     */
    public static void closeStream(FaultEventStream fes) {
        if (!isAvailable()) {
            return;
        }

        if (fes == null) {
            return;
        }

        try {
            // The parameter type is eventStreamClass, so the lookup needs a closeEventStream
            // declared with the platform stream type.
            monitorClass.getMethod("closeEventStream", eventStreamClass).invoke(monitorClass, fes.getStream());
        } catch (IllegalAccessException ex) {
            OhLog.logError(tag, "closeEventStream IllegalAccessException ");
        } catch (NoSuchMethodException e) {
            OhLog.logError(tag, "closeEventStream NoSuchMethodException ");
        } catch (IllegalArgumentException e) {
            OhLog.logError(tag, "closeEventStream IllegalArgumentException ");
        } catch (InvocationTargetException e) {
            OhLog.logError(tag, "closeEventStream InvocationTargetException ");
        }
    }

    /**
     * send a fault report.
     *
     * @param fes The eventStream object to operate
     * @return Whether the dft report is sent successfully
     */
    public static boolean sendEvent(FaultEventStream fes) {
        boolean isSuccess = false;

        if (!isAvailable()) {
            return false;
        }

        if (fes == null) {
            return isSuccess;
        }
        try {
            Object ret = monitorClass.getMethod("sendEvent", eventStreamClass).invoke(monitorClass, fes.getStream());
            // Only a Boolean result is copied. Any other return type, or a caught exception,
            // leaves the result false.
            if (ret instanceof Boolean) {
                isSuccess = (boolean) ret;
            }
        } catch (IllegalAccessException ex) {
            OhLog.logError(tag, "sendEvent IllegalAccessException ");
        } catch (NoSuchMethodException e) {
            OhLog.logError(tag, "sendEvent NoSuchMethodException ");
        } catch (IllegalArgumentException e) {
            OhLog.logError(tag, "sendEvent IllegalArgumentException ");
        } catch (InvocationTargetException e) {
            OhLog.logError(tag, "sendEvent InvocationTargetException ");
        }

        return isSuccess;
    }

    private static boolean isAvailable() {
        return monitorClass != null && eventStreamClass != null;
    }

    static {
        try {
            // Runs once when the class initializes, before any static method can use the handles.
            // If either lookup fails, isAvailable is false and every stream method becomes a
            // no-op.
            monitorClass = Class.forName("android.util.IMonitor");
            eventStreamClass = Class.forName("android.util.IMonitor$EventStream");
        } catch (ClassNotFoundException ex) {
            OhLog.logError(tag, "ClassNotFoundException error");
        }
    }

    /**
     * EventStream Wrapper.
     */
    public static class FaultEventStream {
        private Object stream;

        public FaultEventStream(Object s) {
            stream = s;
        }

        public Object getStream() {
            return stream;
        }

        /**
         * Sets the params on the wrapped event stream.
         *
         * @param params params object
         * @return FaultEventStream instance
         */
        public FaultEventStream setParams(Map<Short, Object> params) {
            // A null map is logged and the wrapper is returned unchanged, so a chained call still
            // works.
            if (params == null) {
                OhLog.logError(DftMonitor.tag, "map is null when setParam");
                return this;
            }
            for (Map.Entry<Short, Object> entry : params.entrySet()) {
                short key = entry.getKey().shortValue();
                Object value = entry.getValue();

                // Each value must be non-null. Calling getClass on a null value throws a
                // NullPointerException that none of the catches below handle.
                Class valueClass = value.getClass();
                if (primitiveTypes.containsKey(valueClass)) {
                    valueClass = primitiveTypes.get(valueClass);
                }
                try {
                    // getDeclaredMethod finds only methods declared on the stream's runtime class,
                    // not inherited ones. The stream reference is replaced by the return value of
                    // setParam, so later entries, sendEvent and closeStream act on that returned
                    // object.
                    stream = stream.getClass().getDeclaredMethod("setParam", short.class, valueClass)
                        .invoke(stream, key, value);
                } catch (IllegalAccessException ex) {
                    OhLog.logError(tag, "setParam IllegalAccessException ");
                } catch (NoSuchMethodException e) {
                    OhLog.logError(tag, "setParam NoSuchMethodException ");
                } catch (IllegalArgumentException e) {
                    OhLog.logError(tag, "setParam IllegalArgumentException ");
                } catch (InvocationTargetException e) {
                    OhLog.logError(tag, "setParam InvocationTargetException ");
                }
            }
            return this;
        }
    }
}
