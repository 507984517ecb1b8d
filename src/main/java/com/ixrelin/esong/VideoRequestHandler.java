/*
 * Lets Picasso load thumbnails for local video files. canHandleRequest accepts only URIs whose
 * scheme is "video", and load builds a mini-size thumbnail from the URI path and reports it as
 * loaded from disk.
 */
package com.ixrelin.esong;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {

    public String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request request) {
        // 通过scheme判断处理的Request
        String scheme = request.uri.getScheme();
        return SCHEME_VIDEO.equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path = request.uri.getPath();
        // A URI with no path gives no Result, so no thumbnail is attempted.
        if (TextUtils.isEmpty(path)){
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        return new Result(bitmap,Picasso.LoadedFrom.DISK);
    }
}
