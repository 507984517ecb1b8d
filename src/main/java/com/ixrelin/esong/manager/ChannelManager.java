/*
 * Resolves the app's distribution channel, checking in order an in-process static copy, the value
 * saved in preferences, and finally the channel Walle reads from the installed package under the
 * key "esong", which is then saved.
 */
package com.ixrelin.esong.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixrelin.esong.RootApplication;
import com.ixrelin.esong.config.SSPreference;
import com.meituan.android.walle.WalleChannelReader;

public class ChannelManager {

    private static String mChannel = "";

    public static String getChannel(Context context) {

        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }

        String channel = SSPreference.getInstance(RootApplication.getInstance()).getAppChannel();

        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(context, "esong");
            SSPreference.getInstance(RootApplication.getInstance()).setAppChannel(channel);
        }

        mChannel = channel;

        return channel;
    }

}
