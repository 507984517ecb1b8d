/*
 * Carries the upload endpoint and form fields for one log upload; each setter returns this so
 * calls can chain, and ISSLogUpload reads every field into its multipart request.
 */
package com.ixrelin.restructure.sdk.logs.entity;

public class ISSLogParams {
    /**
     * Sent as the token form field; any field left unset stays null and is passed to the request
     * builder as null.
     */
    private String token;
    private String uploadLogUrl;
    private String versionName;
    /**
     * Sent under the form name version, while versionName goes out as versionname.
     */
    private String versionCode;
    /**
     * Sent as the apiVersion form field.
     */
    private String apiVersion;
    /**
     * Free-text field sent as descript with each zip.
     */
    private String descript;

    public String getUploadLogUrl() {
        return uploadLogUrl;
    }

    /**
     * Target address for every zip posted by one doUpload call.
     */
    public ISSLogParams setUploadLogUrl(String uploadLogUrl) {
        this.uploadLogUrl = uploadLogUrl;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ISSLogParams setToken(String token) {
        this.token = token;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public ISSLogParams setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public ISSLogParams setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public ISSLogParams setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public String getDescript() {
        return descript;
    }

    public ISSLogParams setDescript(String descript) {
        this.descript = descript;
        return this;
    }
}
