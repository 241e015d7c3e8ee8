/*
 * Collects per-product settings from SAX callbacks into a map keyed by product name. startElement
 * opens a new ProductConfig at each product element and records the current element name.
 * characters copies text into that config's name, model id or sub model id. endElement stores the
 * finished config and clears the state. The callbacks share currentElement and currentProduct, so
 * getProductConfig only gives parsed values after a full parse.
 */
package com.hihonor.associateassistant.utils;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parsing the product_config.xml file
 *
 */
public class ProductConfigHelper extends DefaultHandler {
    /**
     * Maps a product name to its parsed config. A later product with the same name replaces the
     * earlier one.
     */
    private Map<String, ProductConfig> productConfigs = new HashMap<>(10);

    private String currentElement = null;
    private ProductConfig currentProduct = null;

    /**
     * get product config by name
     *
     * @param name the name of product
     * @return product config
     */
    public ProductConfig getProductConfig(String name) {
        // An unknown name yields a new config with the default model and sub model ids and a null
        // name, so callers never get null.
        return productConfigs.getOrDefault(name, new ProductConfig());
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text outside a product is dropped here. So is text after endElement has cleared
        // currentElement, such as whitespace between elements.
        if (currentElement == null || currentProduct == null) {
            return;
        }
        String str = new String(ch, start, length);
        if ("name".equals(currentElement)) {
            currentProduct.setName(str);
        } else if ("model_id".equals(currentElement)) {
            currentProduct.setModelId(str);
        } else if ("sub_model_id".equals(currentElement)) {
            currentProduct.setSubModelId(str);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (currentProduct == null) {
            return;
        }
        if (localName == null) {
            AaLog.error("ProductConfigHelper", "localName is null");
            currentElement = null;
            return;
        }
        if ("product".equals(localName)) {
            // A product with no name element is stored under the null key.
            productConfigs.put(currentProduct.getName(), currentProduct);
            currentProduct = null;
        }
        currentElement = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (localName == null) {
            AaLog.error("ProductConfigHelper", "localName is null");
            currentElement = null;
            return;
        }
        if ("product".equals(localName)) {
            currentProduct = new ProductConfig();
        }
        currentElement = localName;
    }

    @Override
    public void startDocument() {
    }

    /**
     * device info
     */
    public static class ProductConfig {
        private String name;
        /**
         * These defaults stay in place when a product element has no model_id or sub_model_id
         * child.
         */
        private String modelId = "000051";
        private String subModelId = "FF";

        public String getModelId() {
            return modelId;
        }

        public String getName() {
            return name;
        }

        public String getSubModelId() {
            return subModelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSubModelId(String subModelId) {
            this.subModelId = subModelId;
        }
    }
}
