/*
 * Gson fills type and data from the JSON keys "type" and "data". data stays an unparsed
 * JsonObject, and the class has no setters.
 */
package com.hihonor.onehopassistantsdk.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class VirtualInputEvent {
    @SerializedName("type")
    private int type;

    @SerializedName("data")
    private JsonObject data;

    public JsonObject getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
