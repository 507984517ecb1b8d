/*
 * Plays the audio named by a media/voice protocol URL and prefers a cached local copy. The cache
 * key is the link's last path segment. On a miss, the remote link is played directly and
 * downloaded in parallel into the audio directory under that same name. The next request for a
 * link ending in the same name then plays from disk.
 */
package com.ixrelin.esong.webProtocol.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ixrelin.esong.manager.MediaManager;
import com.ixrelin.esong.manager.SSFileManager;
import com.ixrelin.esong.manager.SSLogManager;
import com.ixrelin.esong.request.CommonRequestsManager;
import com.ixrelin.esong.webProtocol.paramBean.LinkEntity;
import com.ixrelin.sdk.ssnetworking.callback.DownloadProgressCallback;

import java.io.File;
import java.io.InputStream;

public class PlayAudioHandler extends AbsProtocolHandler<LinkEntity> {
    private static final String TAG = PlayAudioHandler.class.getSimpleName();

    @Override
    void onHandler(LinkEntity data, Context context) {
        String link = data.getLink();
        if (!TextUtils.isEmpty(link)) {
            String fileName = getFileName(link);
            String localUrl = getLocalAudioPath(fileName);
            // isAudioExist yields the local path, or an empty value when no cached file has this
            // name.
            if (!TextUtils.isEmpty(localUrl)) {
                playAudio(localUrl);
            } else {
                playAudio(link);
                // Streaming starts before the download is requested, so playback does not wait for
                // the file to be saved.
                downAudioFile(link);
            }
        }
    }

    private void playAudio(String filePath) {
        MediaManager.getInstance().play(filePath);
    }

    private String getLocalAudioPath(String fileName) {
        SSLogManager.d(TAG, "fileName: " + fileName);

        return SSFileManager.isAudioExist(fileName);
    }

    private String getFileName(String url) {
        int index = url.lastIndexOf("/");
        return url.substring(index + 1);
    }

    private void downAudioFile(String url) {
        SSLogManager.d(TAG, "remote url: " + url);
        CommonRequestsManager crm = new CommonRequestsManager(TAG);
        // The callback is given the audio directory and the file name derived from the URL, so the
        // saved file matches what getLocalAudioPath looks up.
        crm.downLoadFile(url, new DownloadProgressCallback(SSFileManager.provideAudioDir(), getFileName(url)) {


            @Override
            public File parseResponse(InputStream inputStream, long contentLength) {
                return super.parseResponse(inputStream, contentLength);
            }

            @Override
            public void onResponse(File response) {

            }

            @Override
            public void onError(com.ixrelin.sdk.ssnetworking.Error error) {

            }

            @Override
            public void onComplete() {
                // Logs the full local path expected for the downloaded file once the transfer
                // completes.
                SSLogManager.d(TAG, "local url: " + SSFileManager.getAudioFullPath(PlayAudioHandler.this.getFileName(url)));
            }


        });
    }

}
