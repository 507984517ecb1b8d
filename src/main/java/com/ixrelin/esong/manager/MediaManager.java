package com.ixrelin.esong.manager;

import android.media.MediaPlayer;

public class MediaManager {

    private static final String TAG = MediaManager.class.getSimpleName();

    private static MediaManager mInstance;
    private MediaPlayer mPlayer;


    public static MediaManager getInstance() {

        if (mInstance == null) {
            synchronized (MediaManager.class) {
                if (mInstance == null) {
                    mInstance = new MediaManager();
                }
            }
        }

        return mInstance;
    }


    /**
     * Exceptions are swallowed. After a clip completes, the player is released and cleared, so the
     * next call builds a new one.
     */
    public void play(String path) {

        try {

            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(path);
            } else {
                // An earlier clip (playing, still preparing, or left idle by a source that failed)
                // is dropped: reset returns the player to idle before the new source is set.
                mPlayer.reset();
                mPlayer.setDataSource(path);
            }

            // 准备播放
            mPlayer.prepareAsync();
            // 准备监听
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // 当prepare完成之后，调用
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //开始播放
                    mPlayer.start();
                }
            });
            //结束监听
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    //停止播放
                    mPlayer.stop();

                    //结束之后，资源回收
                    mPlayer.release();

                    // Cleared so that the next play() creates a fresh player instead of touching
                    // the released one.
                    mPlayer = null;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
