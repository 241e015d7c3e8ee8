/*
 * Reads an animation scene xml from the app's own package and flattens its nested scene, level,
 * target, animator and parameter tags into a map keyed by the full five-part path. A single
 * pull-parser loop walks the start tags in document order while keeping one running ParameterKey,
 * whose parts are overwritten as each tag is seen. The tag seen just before decides which tags may
 * follow, and every parameter tag stores a copy of the running key with its val string. Structure
 * errors and missing attributes raise ParameterInvalidException, while xml or io read failures
 * surface as Resources.NotFoundException.
 */
package com.hihonor.hnanimscene;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The AnimSceneUtil class provides APIs for obtaining animation scene files.
 */
public class AnimSceneUtil {
    private AnimSceneUtil() {}

    /**
     * Parses animation data based on resources and scene names, and returns the result as a map.
     *
     * @param context Used to get resources.
     * @param sceneName Scene name in the animation scene file.
     * @return Return Map parameters containing the correspondence between parameter key and value string,
     *         or null if no parameter was found.
     */
    public static Map<ParameterKey, String> parseScene(Context context, String sceneName)
            throws ParameterInvalidException {
        int id;
        try {
            // If no such xml exists the identifier is 0, and getXml then throws
            // Resources.NotFoundException, which passes through here to the caller.
            id = context.getResources().getIdentifier(sceneName, "xml", context.getPackageName());
            return parseSceneXml(context, sceneName, id);
        } catch (XmlPullParserException | IOException e) {
            // Turns checked parser and io failures into an unchecked exception carrying only the
            // scene name; the original exception is not attached.
            throw new Resources.NotFoundException("Can't load animation scene " + sceneName);
        }
    }

    private static Map<ParameterKey, String> parseSceneXml(Context context, String sceneName, int resId)
            throws ParameterInvalidException, IOException, XmlPullParserException {
        XmlResourceParser xml = context.getResources().getXml(resId);
        return parseSceneTags(xml, sceneName);
    }

    private static Map<ParameterKey, String> parseSceneTags(XmlPullParser xml, String sceneName)
            throws ParameterInvalidException, IOException, XmlPullParserException {
        // The numbers below are XmlPullParser event codes: 1 is END_DOCUMENT, 2 is START_TAG and 3
        // is END_TAG; since a freshly opened parser has depth 0 and every end tag is at depth 1 or
        // more, the loop runs to the end of the document.
        int innerDepth = xml.getDepth();
        int eventType;
        // Starting at "scene" lets a first level tag be accepted even if no scene tag came before
        // it.
        String currentPrefix = "scene";
        Map<ParameterKey, String> tmpParameters = new HashMap<>();
        ParameterKey tmpKey = new ParameterKey();
        while ((((eventType = xml.next()) != 3) || (xml.getDepth() > innerDepth)) && (eventType != 1)) {
            // Text and end tags are skipped, so nesting is judged only from the order of start
            // tags, never from where tags close.
            if (eventType != 2) {
                continue;
            }
            String prefix = xml.getName();
            switch (prefix) {
                case "scene":
                    tmpKey.setScene(sceneName);
                    break;
                case "level":
                    // Example: the sequence scene, level, target, animator, parameter, parameter,
                    // target is accepted, and the last target replaces the target name while level
                    // and animator keep their earlier values; a parameter straight after that
                    // target is rejected until an animator tag follows.
                    if ((currentPrefix.equals("scene")) || (currentPrefix.equals("parameter"))) {
                        String nameStr = readNameAttr(xml);
                        if (nameStr == null) {
                            throw new ParameterInvalidException("parser error, lack of level name attr");
                        }
                        tmpKey.setLevel(nameStr);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                case "target":
                    if ((currentPrefix.equals("level")) || (currentPrefix.equals("parameter"))) {
                        String nameStr = readNameAttr(xml);
                        if (nameStr == null) {
                            throw new ParameterInvalidException("parser error, lack of target name attr");
                        }
                        tmpKey.setTarget(nameStr);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                case "animator":
                    if ((currentPrefix.equals("target")) || (currentPrefix.equals("parameter"))) {
                        String nameStr = readNameAttr(xml);
                        if (nameStr == null) {
                            throw new ParameterInvalidException("parser error, lack of animator name attr");
                        }
                        tmpKey.setAnimator(nameStr);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                case "parameter":
                    if ((currentPrefix.equals("animator")) || (currentPrefix.equals("parameter"))) {
                        String name = readNameAttr(xml);
                        String val = readValAttr(xml);
                        if ((name == null) || (val == null)) {
                            throw new ParameterInvalidException("parser error, lack of parameter name or value attr");
                        }
                        tmpKey.setParameter(name);
                        // A fresh copy is stored because tmpKey keeps changing; a repeated full
                        // path overwrites the earlier value.
                        tmpParameters.put(new ParameterKey(tmpKey.getScene(), tmpKey.getLevel(), tmpKey.getTarget(),
                                tmpKey.getAnimator(), tmpKey.getParameter()), val);
                    } else {
                        throw new ParameterInvalidException("parser error, invalid structure");
                    }
                    break;
                default:
                    throw new ParameterInvalidException("parser error, invalid tag");
            }
            currentPrefix = prefix;
        }
        // The last start tag must be a parameter, so an empty document or one ending on a level,
        // target or animator tag is rejected.
        if (!currentPrefix.equals("parameter")) {
            throw new ParameterInvalidException("parser error, invalid structure");
        }
        return tmpParameters.isEmpty() ? null : tmpParameters;
    }

    private static String readNameAttr(XmlPullParser xml) {
        // A null namespace matches the attribute by its plain name.
        String nameStr = xml.getAttributeValue(null, "name");
        if (nameStr == null) {
            // Only logs; the null return is turned into a ParameterInvalidException by the caller.
            Log.e("AnimSceneUtil", "parser incorrectly, the name attr doesn't exist in this tag " + xml.getName());
        }
        return nameStr;
    }

    private static String readValAttr(XmlPullParser xml) {
        String valStr = xml.getAttributeValue(null, "val");
        if (valStr == null) {
            Log.e("AnimSceneUtil", "parser incorrectly, the val attr doesn't exist in this tag " + xml.getName());
        }
        return valStr;
    }
}
