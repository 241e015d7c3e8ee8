/*
 * Immutable holder: the three fields are final and set once in the constructor. There are no
 * checks, so a null modelId or subModelId passes straight through to its getter.
 */
package com.hihonor.onehopassistantsdk.model;

/**
 * Parameters of the OneHop service binding: whether it was triggered by NFC, and the model and
 * sub-model ids sent to the service as extras.
 */
public final class OnehopInstanceCreateParam {
    private final boolean nfcTrigger;

    private final String modelId;

    private final String subModelId;

    public OnehopInstanceCreateParam(boolean nfcTrigger, String modelId, String subModelId) {
        this.nfcTrigger = nfcTrigger;
        this.modelId = modelId;
        this.subModelId = subModelId;
    }

    public boolean isNfcTrigger() {
        return nfcTrigger;
    }

    public String getModelId() {
        return modelId;
    }

    public String getSubModelId() {
        return subModelId;
    }
}
