/*
 * Holds one int that Gson writes under the key "shareStatus"; the class has no getter.
 */
package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * data Class For basic mode share status
 *
 */
final public class ShareStatusInfo {
    @SerializedName("shareStatus")
    private int shareStatus;

    public ShareStatusInfo(int shareStatus) {
        this.shareStatus = shareStatus;
    }
}
