/*
 * Uploads log files of one type in the background. doUpload starts a worker thread unless one is
 * already pending or running. The worker deletes .log and .zip files older than a day, passes the
 * dashed-number log files to ISSLogUtil.zipFileListAndDelete for a dated archive, and then posts
 * every non-empty zip in the directory as a multipart request. The taskdoing flag stops
 * overlapping tasks on one uploader, while a lock on the task class keeps uploaders from zipping
 * and posting at the same time. A zip is deleted only after a successful response, so unsent ones
 * stay for a later call until they age past a day.
 */
package com.ixrelin.restructure.sdk.logs.net;

import com.google.gson.Gson;
import com.ixrelin.restructure.sdk.logs.config.ISSLogConfig;
import com.ixrelin.restructure.sdk.logs.entity.ISSLogParams;
import com.ixrelin.restructure.sdk.logs.entity.ISSLogResponse;
import com.ixrelin.restructure.sdk.logs.listener.LogUploadListener;
import com.ixrelin.restructure.sdk.logs.util.ISSLogUtil;
import com.ixrelin.sdk.ssnetworking.SSNetWorking;
import com.ixrelin.sdk.ssnetworking.callback.Callback;
import com.ixrelin.sdk.ssnetworking.client.okhttp.OkHttpClient;
import com.ixrelin.sdk.ssnetworking.request.builder.PostFileRequestBuilder;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ISSLogUpload {
    /**
     * Age limit in days; isOutDayFile turns it into milliseconds, so 1 gives 24 * 60 * 60 * 1000 =
     * 86,400,000.
     */
    private static final int OUT_DAY_DELETE_LOG = 1;
    /**
     * LogType value that picks the directory through ISSLogUtil.getFileDirByType.
     */
    private String type;
    /**
     * Set by doUpload before the task starts and cleared by the task when it ends, so a second
     * call made before the first task runs is dropped too.
     */
    private volatile boolean taskdoing = false;

    /**
     * Prefix of each archive name, so with the default a zip is named shansongyuanLog_ followed by
     * the yyyy-MM-dd date.
     */
    private String mZipName = "shansongyuanLog";

    public ISSLogUpload(String type) {
        this.type = type;
    }

    /**
     * Returns this for chaining; it only affects zips made by tasks that run later.
     */
    public ISSLogUpload setZipName(String zipName) {
        mZipName = zipName;
        return this;
    }

    /**
     * synchronized so the check and the set of taskdoing happen as one step; a call made while a
     * task is pending or running is dropped and its listener is never called.
     */
    public synchronized void doUpload(ISSLogParams params, LogUploadListener listener) {
        if (!taskdoing) {
            taskdoing = true;
            new LogSyncTask(params, listener).start();
        }
    }

    /**
     * Inner class, so it reads the outer uploader's type and clears that uploader's taskdoing
     * flag.
     */
    class LogSyncTask extends Thread {
        private LogUploadListener listener;
        private ISSLogParams params;

        LogSyncTask(ISSLogParams params, LogUploadListener listener) {
            this.listener = listener;
            this.params = params;
        }

        @Override
        public void run() {
            // Runs just above the lowest thread priority, so log work gives way to other threads.
            setPriority(MIN_PRIORITY + 1);
            taskdoing = true;
            try {
                File file = new File(ISSLogUtil.getFileDirByType(type));
                // With no log directory there is nothing to prune or send, so the flag is cleared
                // and the listener is not called.
                if (!file.exists()) {
                    taskdoing = false;
                    return;
                }
                // Old files are pruned before zipping, so a stale zip is removed rather than
                // posted.
                deleteOutFile(file);
                // Locks on the class, not the instance, so two uploaders never zip or post at the
                // same time.
                synchronized (LogSyncTask.class) {
                    zipLogFile(file);
                    postLogFile(file, params, listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after an exception too, so one failure does not block later doUpload calls.
            taskdoing = false;
        }
    }

    /**
     * Sends each non-empty zip in dirFile as its own request, so the listener may be called once
     * per file, or not at all when no zip is found.
     */
    private void postLogFile(final File dirFile, final ISSLogParams params, final LogUploadListener listener) throws Exception {

        File[] filesList = dirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".zip");
            }
        });

        if (filesList != null && filesList.length > 0) {
            for (final File zFile : filesList) {
                // Empty zips are skipped and stay on disk until the age check deletes them.
                if (zFile.exists() && zFile.isFile() && zFile.length() > 0) {
                    PostFileRequestBuilder builder = new PostFileRequestBuilder();
                    builder.url(params.getUploadLogUrl())
                            .param("token", params.getToken())
                            .param("versionname", params.getVersionName())
                            .param("version", params.getVersionCode())
                            .param("apiVersion", params.getApiVersion())
                            .param("descript", params.getDescript());
                    builder.file("file", zFile);

                    // A new networking client with a timeout of 30000 and cookies enabled is built
                    // for every file, using the context stored by ISSLogConfig.initLog.
                    new SSNetWorking.Builder()
                            .setClient(new OkHttpClient(ISSLogConfig.instance().getContext()))
                            .setTimeOut(30000)
                            .enableCookies(true)
                            .build()
                            .enqueue(builder.build(), new Callback<ISSLogResponse>() {

                        @Override
                        public void onResponse(ISSLogResponse response) {
                            // A null or unsuccessful response keeps the zip and calls onFailed.
                            if (response != null && response.isSuccess()) {
                                zFile.delete();
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else if (listener != null) {
                                listener.onFailed();
                            }
                        }

                        @Override
                        public void onError(com.ixrelin.sdk.ssnetworking.Error error) {
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }

                        @Override
                        public ISSLogResponse parseResponse(InputStream in, long length) throws IOException {
                            Gson gson = new Gson();
                            InputStreamReader inputStreamReader = new InputStreamReader(in);
                            return gson.fromJson(inputStreamReader, ISSLogResponse.class);

                        }
                    });
                }
            }
        }
    }

    /**
     * Deletes .log and .zip files in dirFile last modified more than OUT_DAY_DELETE_LOG days ago;
     * the filter does the age test and deleteLogFile does the removal.
     */
    private void deleteOutFile(File dirFile) {
        File[] fileList = dirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                boolean result = false;
                if (dir != null && dir.exists() && filename != null) {
                    StringBuffer path = new StringBuffer();
                    path.append(dir.getAbsolutePath());
                    path.append(File.separator);
                    path.append(filename);
                    if (isEnable(filename) && isOutDayFile(new File(path.toString()))) {
                        result = true;
                    }
                }

                return result;
            }

            private boolean isEnable(String filename) {
                return filename.endsWith(".log") || filename.endsWith(".zip");
            }

            private boolean isOutDayFile(File file) {
                try {
                    if (file != null && file.exists()) {
                        long lastTime = file.lastModified();
                        long currentTime = new Date().getTime();
                        // Example: with a limit of 1, a file last changed 25 hours ago differs by
                        // 90,000,000 ms, which exceeds 86,400,000, so it is deleted; a file
                        // exactly 24 hours old is kept.
                        if (currentTime - lastTime > 24 * 60 * 60 * 1000 * OUT_DAY_DELETE_LOG) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        deleteLogFile(fileList);
    }

    private void deleteLogFile(File[] fileList) {
        // listFiles returns null when the directory cannot be listed, and then nothing is deleted.
        if (fileList == null) {
            return;
        }

        try {
            for (File file : fileList) {
                if (file != null && file.exists() && file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bundles the dashed-number log files into one zip named from mZipName and today's date, and
     * removes that zip only if zipping failed and left it empty.
     */
    private void zipLogFile(final File dirFile) {
        StringBuffer outFileName = new StringBuffer();
        outFileName.append(dirFile.getPath());
        outFileName.append("/");
        outFileName.append(mZipName);
        outFileName.append("_");
        // Two runs on the same day build the same archive name.
        outFileName.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        outFileName.append(".zip");
        File[] fileList = dirFile.listFiles(new FilenameFilter() {
            private boolean isEnable(String filename) {
                // This needs a dash, one or more digits, any one character and then "log" at the
                // end. For example, "a-2.log" and "a-12.log" both match.
                return filename.matches(".*\\-\\d+.log");
            }

            @Override
            public boolean accept(File dir, String filename) {
                return isEnable(filename);
            }
        });
        // The zip call runs only when matching files exist, and the empty-file check runs only
        // when that call returns false.
        if (fileList != null && fileList.length > 0 && !ISSLogUtil.zipFileListAndDelete(outFileName.toString(), fileList, dirFile)) {
            File zipResultFile = new File(outFileName.toString());
            // An archive that is not empty is kept even after a failed call, so it can still be
            // posted.
            if (zipResultFile.exists() && zipResultFile.length() == 0) {
                zipResultFile.delete();
            }
        }
    }
}
