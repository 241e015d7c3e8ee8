package com.hihonor.onehopassistantsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Data Class For Drag File
 *
 */
final public class DragFileInfo {
    /**
     * The SerializedName keys must match the incoming JSON field names; Gson fills these fields
     * without a setter.
     */
    @SerializedName("fileCount")
    private int fileCount;
    @SerializedName("fileName")
    private String fileName;
    @SerializedName("label")
    private String label;
    @SerializedName("notifyFileType")
    private int notifyFileType;

    /**
     * get fileCount value
     *
     * @return fileCount value
     */
    public int getFileCount() {
        return fileCount;
    }

    /**
     * get fileName value
     *
     * @return fileName value
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * get label value
     *
     * @return label value
     */
    public String getLabel() {
        return label;
    }

    /**
     * get notifyFileType value
     *
     * @return notifyFileType value
     */
    public int getNotifyFileType() {
        return notifyFileType;
    }
}
