/*
 * Looks up typed animation parameters for one named scene. Construction decides once whether a
 * scene xml of that name exists in the "androidhnext" package; if it does, every lookup is handed
 * to AnimSceneEx, otherwise the app's own scene xml is parsed by AnimSceneUtil into a map. For the
 * map path, each getParameter call overwrites one shared ParameterKey with the target, animator
 * and parameter names. It then either parses the stored string itself or, when the string holds
 * ':' or an interpolator is asked for, treats it as a resource reference and loads it through
 * Resources.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.animation.AnimationUtils;

import com.hihonor.android.content.res.AnimSceneEx;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * The AnimScene class provides a set of APIs that can be used to set animation parameters. A scenario has
 * multiple levels, including the scenario, level, target and animator.
 */
public class AnimScene {
    /**
     * Used both as the resource name of the scene xml and as the scene part of every lookup key.
     */
    private String sceneName;
    private Context context;
    /**
     * Maps each full five-part key to its raw value string; it stays null when useHnNextResource
     * is true, because loadParameters skips parsing then.
     */
    private Map<ParameterKey, String> parameters;
    /**
     * One reusable lookup key: scene and level are set once in loadParameters, and the other three
     * parts are overwritten by updateKey on each lookup.
     */
    private ParameterKey currentKey;
    /**
     * Set by checkNextSceneXml; besides choosing getParameterEx, it makes resolveResourceId take
     * the package from the value string rather than from the app.
     */
    private boolean useHnNextResource;

    /**
     * Constructor Method
     *
     * @param context Used to get resources.
     * @param sceneName The name of the animation scene file
     * @throws ParameterInvalidException The parsing of the current scenario file is abnormal.
     */
    public AnimScene(Context context, String sceneName) throws ParameterInvalidException {
        this.context = context;
        this.sceneName = sceneName;
        // Loading happens here, so a missing or malformed scene fails the constructor rather than
        // a later lookup.
        loadParameters();
    }

    /**
     * Obtains parameters.
     *
     * @param target Target name
     * @param animator Animator name
     * @param parameter Parameter name
     * @param typeValue Type of the requested value
     * @return Type, which can be string, int, float, Boolean, or interpolator.
     * @throws ParameterInvalidException The parameter is invalid.
     */
    public <T> T getParameter(String target, String animator, String parameter, TypeValue typeValue)
            throws ParameterInvalidException {
        // This branch is fixed at construction, so one instance never mixes both sources.
        if (useHnNextResource) {
            return getParameterEx(target, animator, parameter, typeValue);
        } else {
            return readParameter(target, animator, parameter, typeValue);
        }
    }

    private void loadParameters() throws ParameterInvalidException {
        currentKey = new ParameterKey();
        // The level is never changed after this, so only parameters filed under a level named "0"
        // in the xml can be found.
        currentKey.setLevel("0");
        currentKey.setScene(sceneName);
        try {
            // Must run before parsing, because its result decides whether the local xml is read at
            // all.
            checkNextSceneXml();
            if (!useHnNextResource) {
                parameters = AnimSceneUtil.parseScene(context, sceneName);
                if (parameters == null) {
                    throw new ParameterInvalidException("The parsed xml content is empty!");
                }
            }
        } catch (ParameterInvalidException | Resources.NotFoundException e) {
            // A Resources.NotFoundException from parseScene is turned into the checked type
            // callers already handle; only the message is carried over.
            throw new ParameterInvalidException(e.getMessage());
        }
    }

    /**
     * Mutating the shared key keeps its hash consistent with the map only because it is used for
     * lookup and never stored as a map key.
     */
    private void updateKey(String target, String animator, String parameter) {
        currentKey.setTarget(target);
        currentKey.setAnimator(animator);
        currentKey.setParameter(parameter);
    }

    private <T> T readParameter(String target, String animator, String parameter, TypeValue typeValue)
            throws ParameterInvalidException {
        updateKey(target, animator, parameter);
        if (!parameters.containsKey(currentKey)) {
            throw new ParameterInvalidException("No such parameters.");
        }

        // Example: "300" read as TYPE_INT goes to parseParameterValue and yields 300, while
        // "pkg:integer/duration" goes to getResourceValue; an interpolator always takes the
        // resource path, so its value must have the three-part form.
        boolean normalParam = (!parameters.get(currentKey).contains(":"))
                && (typeValue != TypeValue.TYPE_INTERPOLATOR);
        if (normalParam) {
            return parseParameterValue(typeValue);
        } else {
            return getResourceValue(typeValue);
        }
    }

    private <T> T parseParameterValue(TypeValue typeValue) throws ParameterInvalidException {
        String value = parameters.get(currentKey);
        switch (typeValue) {
            case TYPE_STRING:
                return (T) value;
            case TYPE_INT:
                try {
                    // Example: "0x1F" drops the prefix and parses "1F" in base 16, giving 31;
                    // "0xFFFFFFFF" exceeds the int range and an uppercase "0X" falls through to
                    // decimal parsing, and both end as ParameterInvalidException.
                    if (value.startsWith("0x")) {
                        int hexValue = Integer.parseInt(parameters.get(currentKey).substring(2), 16);
                        return (T) new Integer(hexValue);
                    } else {
                        // Plain decimal text such as "300"; surrounding spaces or a decimal point
                        // make this throw NumberFormatException.
                        return (T) new Integer(parameters.get(currentKey));
                    }
                } catch (NumberFormatException e) {
                    throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    return (T) new Float(parameters.get(currentKey));
                } catch (NumberFormatException e) {
                    throw new ParameterInvalidException("NumberFormatException: " + e.getMessage());
                } catch (ClassCastException e) {
                    throw new ParameterInvalidException("ClassCastException: " + e.getMessage());
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    // Only the exact lowercase strings pass; "True" is rejected here even though
                    // Boolean would read it as true.
                    if (parameters.get(currentKey).equals("true") || parameters.get(currentKey).equals("false")) {
                        return (T) new Boolean(parameters.get(currentKey));
                    } else {
                        throw new ParameterInvalidException("parameter is not a boolean value, please check.");
                    }
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
    }

    private <T> T getResourceValue(TypeValue typeValue) throws ParameterInvalidException {
        // getIdentifier returns 0 when no resource matches the name, type and package, so this
        // check catches references that do not exist.
        int resId = resolveResourceId();
        if (resId == 0) {
            throw new ParameterInvalidException("get error resId = 0, please check parameter format");
        }
        switch (typeValue) {
            case TYPE_STRING:
                try {
                    return (T) context.getResources().getString(resId);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_INT:
                try {
                    return (T) new Integer(context.getResources().getInteger(resId));
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_FLOAT:
                try {
                    // Resources.getFloat only exists from API 29, hence the guard; the
                    // ParameterInvalidException thrown here is not caught by the catch below and
                    // reaches the caller unchanged.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        throw new ParameterInvalidException("Build SDK too old."
                                + "To use this API,SDK should higher than 29");
                    }
                    return (T) new Float(context.getResources().getFloat(resId));
                } catch (Resources.NotFoundException | NumberFormatException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_BOOLEAN:
                try {
                    return (T) new Boolean(context.getResources().getBoolean(resId));
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            case TYPE_INTERPOLATOR:
                try {
                    return (T) AnimationUtils.loadInterpolator(context, resId);
                } catch (Resources.NotFoundException e) {
                    throw new ParameterInvalidException(e.getMessage());
                }
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
    }

    private int resolveResourceId() throws ParameterInvalidException {
        // Splitting on ':' or '/' must give exactly package, type and name, for example
        // "pkg:anim/fast_out" gives "pkg", "anim", "fast_out"; an extra separator or a missing one
        // fails here.
        String[] splitPath = parameters.get(currentKey).split("[:/]");
        if (splitPath == null || splitPath.length != 3) {
            throw new ParameterInvalidException("Incorrect parameter name.");
        }
        if (useHnNextResource) {
            return context.getResources().getIdentifier(splitPath[2], splitPath[1], splitPath[0]);
        } else {
            // The first segment is ignored on this path, so a value such as "android:integer/x" is
            // still looked up in the app's own package.
            return context.getResources().getIdentifier(splitPath[2], splitPath[1], context.getPackageName());
        }
    }

    private <T> T getParameterEx(String target, String animator, String parameter, TypeValue valueType)
            throws ParameterInvalidException {
        // Each TypeValue is passed to AnimSceneEx as a code 0 to 4 in enum order; the cast to T is
        // unchecked, so a type mismatch only shows up as a ClassCastException where the caller
        // assigns the result.
        switch (valueType) {
            case TYPE_STRING:
                return (T) AnimSceneEx.getParameter(context, sceneName, target,
                        animator, parameter, 0);
            case TYPE_INT:
                return (T) AnimSceneEx.getParameter(context, sceneName, target,
                        animator, parameter, 1);
            case TYPE_FLOAT:
                return (T) AnimSceneEx.getParameter(context, sceneName, target,
                        animator, parameter, 2);
            case TYPE_BOOLEAN:
                return (T) AnimSceneEx.getParameter(context, sceneName, target,
                        animator, parameter, 3);
            case TYPE_INTERPOLATOR:
                return (T) AnimSceneEx.getParameter(context, sceneName, target,
                        animator, parameter, 4);
            default:
                throw new ParameterInvalidException("Invalid type value");
        }
    }

    /**
     * The type of a parameter can be string, int, float, Boolean, or interpolator.
     */
    public enum TypeValue {
        TYPE_STRING(0),
        TYPE_INT(1),
        TYPE_FLOAT(2),
        TYPE_BOOLEAN(3),
        TYPE_INTERPOLATOR(4);

        /**
         * The code argument is not stored anywhere, which is why getParameterEx writes the numbers
         * out literally.
         */
        TypeValue(int value) {}
    }

    /**
     * A nonzero identifier means an xml resource with the scene's name exists in the
     * "androidhnext" package; a failed query counts as not found.
     */
    private void checkNextSceneXml() {
        try {
            if (context.getResources().getIdentifier(sceneName, "xml",
                    "androidhnext") == 0) {
                useHnNextResource = false;
            } else {
                useHnNextResource = true;
            }
        } catch (InvalidParameterException e) {
            useHnNextResource = false;
        }
    }
}
