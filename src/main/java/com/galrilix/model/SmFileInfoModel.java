/*
 * Mutable description of a file: type, key, URL, extension, alias name, description, md5, image
 * height and width, and a vVLength int. Every field has a setter, but only fileUrl has a getter,
 * so the rest can be read only reflectively. SaFreightRefundDetailModel and SaRefundEditModel both
 * hold lists of it.
 */
package com.galrilix.model;

import java.io.Serializable;

public class SmFileInfoModel implements Serializable {
    private int fileType;
    private String fileKey;
    private String fileUrl;
    private String extensionName;
    private String aliasFileName;
    private String description;
    private String md5;
    private int imageHeight;
    private int imageWidth;
    private int vVLength;

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public void setAliasFileName(String aliasFileName) {
        this.aliasFileName = aliasFileName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * The setter capitalises both letters of the vV prefix, giving setVVLength for field vVLength.
     */
    public void setVVLength(int vVLength) {
        this.vVLength = vVLength;
    }
}
