/*
 * Resolves this device's model id and sub model id. A non-empty padcollaboration system property
 * wins and is split into both values. Otherwise init must first have parsed the bundled
 * product_config.xml asset into a shared ProductConfigHelper, which is then looked up by the build
 * product name. Until init has created the helper, both getters log an error and return fixed
 * fallback values.
 */
package com.hihonor.associateassistant.utils;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.associateassistant.Environment;
import com.hihonor.associateassistant.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Get local product info
 *
 */
public class ProductConfigUtils {
    private static final String TAG = ProductConfigUtils.class.getSimpleName();

    /**
     * Read once when the class loads; "default" is used when the property is unset.
     */
    private static final String productName = SystemPropertiesEx.get("ro.build.product", "default");
    private static final String padModelId = SystemPropertiesEx.get("msc.multiscreen.padcollaboration.modelId");
    private static ProductConfigHelper productConfigHelper = null;

    private ProductConfigUtils() {
    }

    /**
     * Get product modelId
     *
     * @return modelId
     */
    public static String getModelId() {
        if (!TextUtils.isEmpty(padModelId)) {
            AaLog.debug(TAG, "PRODUCT_MODEL_ID :{}", padModelId);
            // All but the last two characters form the model id. For a value "ABCDEFGH" this
            // returns "ABCDEF", and getSubModelId returns "GH".
            return padModelId.substring(0, padModelId.length() - 2);
        }
        if (productConfigHelper != null) {
            String modelId = productConfigHelper.getProductConfig(productName).getModelId();
            AaLog.info(TAG, "getModelId. productName: {}, modelId: {}", productName, modelId);
            return modelId;
        } else {
            AaLog.error(TAG, "getModelId error. name: " + productName);
        }
        // Same fallback as the ProductConfig default model id.
        return "000051";
    }

    /**
     * Get product subModelId
     *
     * @return subModelId
     */
    public static String getSubModelId() {
        if (!TextUtils.isEmpty(padModelId)) {
            return padModelId.substring(padModelId.length() - 2);
        }
        if (productConfigHelper != null) {
            String subModelId = productConfigHelper.getProductConfig(productName).getSubModelId();
            AaLog.info(TAG, "getSubModelId. productName: {}, subModelid:{}", productName, subModelId);
            return subModelId;
        } else {
            AaLog.error(TAG, "getSubModelId error. name: " + productName);
        }
        return "FF";
    }

    /**
     * init
     *
     * @param context for get res
     */
    public static void init(Context context) {
        if (context == null) {
            AaLog.error(TAG, "context is null init fail");
            return;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open("product_config.xml");
            // The helper is published before parsing. After a SAX error the getters still see
            // whatever products were parsed before the failure. When the asset cannot be opened,
            // the field keeps its previous value.
            productConfigHelper = new ProductConfigHelper();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The feature name comes from a string resource read through Environment's context,
            // not through the context passed in.
            factory.setFeature(Environment.getContext().getResources().getString(R.string.url_schm), true);
            SAXParser parser = factory.newSAXParser();
            // This setting comes after newSAXParser, so the parser created above does not receive
            // it.
            factory.setValidating(true);
            parser.parse(in, productConfigHelper);
        } catch (IOException ignore) {
            AaLog.error(TAG, "init open xml error.");
        } catch (ParserConfigurationException ignore) {
            AaLog.error(TAG, "ParserConfigurationException.");
        } catch (SAXException ignore) {
            AaLog.error(TAG, "SAXException.");
        } finally {
            // The stream is closed on every path, including parse failures.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    AaLog.error(TAG, "close error.");
                }
            }
        }
    }
}
