/*
 * Builds the app's shared backend calls: update check, ad configuration, file download and
 * multi-file upload. Each request carries this manager's tag and goes through the inherited
 * enqueue, so common headers are added. The update check is a GET against the API base. The ad
 * lookup posts a JSON body to the second base. Uploads post multipart files to the file base, and
 * the download uses the caller's URL unchanged.
 */
package com.ixrelin.esong.request;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ixrelin.esong.constants.BaseUrlConfig;
import com.ixrelin.sdk.ssnetworking.callback.Callback;
import com.ixrelin.sdk.ssnetworking.callback.DownloadProgressCallback;
import com.ixrelin.sdk.ssnetworking.request.builder.GetRequestBuilder;
import com.ixrelin.sdk.ssnetworking.request.builder.PostFileRequestBuilder;
import com.ixrelin.sdk.ssnetworking.request.builder.PostStringRequestBuilder;
import com.ixrelin.sdk.ssnetworking.request.builder.RequestBuilder;

import java.io.File;
import java.util.List;

public class CommonRequestsManager extends BaseRequestsManager{

    /**
     * Sent as the "key" form parameter of every multi-file upload.
     */
    public static final String UPLOAD_FILE_TYPE = "user_storage";

    public CommonRequestsManager(Object tag){

        super(tag);
    }

    /**
     * 更新
     */
    public void checkUpdate(String versionName,Callback callback){

        // The platform value is a fixed constant sent alongside the caller's version name as query
        // parameters.
        RequestBuilder reqBuilder= RequestBuilder.get().url(getApiUrl("/api/app/check/update"))
                .param("platform", 2).param("versionName", versionName);
        reqBuilder.tag(tag);

        enqueue(reqBuilder, callback);
    }

    /**
     * 广告
     */
    public void getAD(String versionKey,String cityCode,String cityCodeSec,Callback callback){

        JsonObject json = new JsonObject();
        // addProperty stores a null string as JSON null, so missing city codes are still sent as
        // explicit keys.
        json.addProperty("key", versionKey);
        json.addProperty("cityCode", cityCode);
        json.addProperty("secCityCode", cityCodeSec);
        
        PostStringRequestBuilder reqBuilder = RequestBuilder.postString()
                .url(getEasyApiUrl("/merchantapi/webconfig/getConfigBykeyAndCity"))
                .content(json.toString())
                .mediaType("application/json; charset=utf-8")
                .tag(tag);

        enqueue(reqBuilder, callback);
    }

    /**
     * 下载文件
     */
    public void downLoadFile(String url,DownloadProgressCallback callback){

        GetRequestBuilder builder = RequestBuilder.get();
        // No base prefix is applied here, so the url must already be a complete address.
        builder.url(url).tag(tag);
        enqueue(builder, callback);
    }

    /**
     * 文件上傳
     */
    public void uploadMultiFile(List<String> filePaths, SSCallback callback){

        PostFileRequestBuilder builder = RequestBuilder.postFile()
                .url(getFileUrl("/service/file/batchUploadStaticFile"))
                .param("key", UPLOAD_FILE_TYPE)
                .tag(tag);
        // Null or empty paths are skipped. Each part name comes from indexOf, which finds the
        // first occurrence: [a, "", b] yields files0 and files2, and a path listed twice gets the
        // same name both times.
        for (String filePath:filePaths){
            if (!TextUtils.isEmpty(filePath)) {
                builder.file("files" + filePaths.indexOf(filePath), new File(filePath));
            }
        }
        enqueue(builder, callback);
    }

    /**
     * Same pattern as the inherited URL helpers, using the file-service base.
     */
    protected String getFileUrl(String url){

        return BaseUrlConfig.getFileUrl() + url;
    }
}
