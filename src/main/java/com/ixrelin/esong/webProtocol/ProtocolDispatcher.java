package com.ixrelin.esong.webProtocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixrelin.esong.activity.WebActivity;
import com.ixrelin.esong.entity.PictureObtainInfo;
import com.ixrelin.esong.entity.WXShareEntity;
import com.ixrelin.esong.utils.AppUtils;
import com.ixrelin.esong.webProtocol.handler.AbsProtocolHandler;
import com.ixrelin.esong.webProtocol.handler.CallHandler;
import com.ixrelin.esong.webProtocol.handler.PlayAudioHandler;
import com.ixrelin.esong.widget.CustomToast;

public class ProtocolDispatcher {
    public boolean dispatchProtocol(String uri, Context context) {
        System.out.println("========000======" + uri);

        // A null or empty URI counts as handled, so the caller does nothing further with it.
        if (TextUtils.isEmpty(uri)) {
            return true;
        }

        Uri mUri = Uri.parse(uri);
        String keyUrl = mUri.getScheme() + "://" + mUri.getHost() + mUri.getPath();

        AbsProtocolHandler handler = null;
        switch (keyUrl) {
            case "iss://esong/origin/call":
                handler = new CallHandler();
                break;
            case "iss://esong/media/voice":// 播放音频
                handler = new PlayAudioHandler();
                break;
        }

        // A matched handler always yields true, even when its parsing fails, because handleData
        // swallows exceptions.
        if (handler != null) {
            handler.handleData(uri, context);
            return true;
        } else {
            return handleCommonProtocol(uri, context);
        }
    }

    // 通用协议
    private boolean handleCommonProtocol(String uri, Context context) {
        // Starts as true: only an unknown prefix sets it false, so an exception thrown while
        // handling still reports the URI as handled.
        boolean isHandled = true;

        try {
            System.out.println("========111======" + uri);

            if (uri.startsWith("shansong://ObtainPicture:/")) {
                if (context instanceof WebActivity) {
                    int index = 26;
                    String json = uri.substring(index);
                    PictureObtainInfo pictureObtainInfo;
                    pictureObtainInfo = new Gson().fromJson(json, PictureObtainInfo.class);
                    ((WebActivity) context).choosePic(pictureObtainInfo);
                }
            } else if (uri.startsWith("esong://DirectShare/")) {
                int index = 20;
                String json = uri.substring(index);
                WXShareEntity shareEntity = new Gson().fromJson(json, WXShareEntity.class);

                ((WebActivity) context).shareWX(shareEntity);

            } else if (uri.startsWith("weixin://wap/pay")) {
                // Both branches finish the current Activity; when WeChat is missing, only the
                // toast is shown before closing.
                if (!AppUtils.isAppInstalled("com.tencent.mm")) {
                    CustomToast.showShort("未安装微信或微信版本过低");
                    if (context instanceof Activity) ((Activity) context).finish();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    context.startActivity(intent);
                    if (context instanceof Activity) ((Activity) context).finish();
                }
            } else if (uri.startsWith("alipays://")) {
                Uri pUri = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, pUri);
                // resolveActivity returns null when no installed app can open the alipays URL. In
                // both outcomes a WebActivity navigates back; a non-WebActivity context with
                // Alipay present starts nothing.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    CustomToast.showShort("未安装支付宝或支付宝版本过低");
                    if (context instanceof WebActivity) ((WebActivity) context).goBack();
                } else if (context instanceof WebActivity) {
                    context.startActivity(intent);
                    ((WebActivity) context).goBack();
                }
            } else {
                isHandled = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("========222======" + isHandled);
        return isHandled;
    }
}
