/*
 * Holds one uploaded file's server location, exposed read-only through getFileUrl.
 */
package com.ixrelin.esong.entity;

/**
 * One entry of the batch upload answer; fileUrl is where the server keeps the file.
 */
public class UploadFileInfo {

    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
