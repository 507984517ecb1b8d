/*
 * Turns a WXShareEntity into a WeChat request and sends it through the given IWXAPI. sendReq
 * launches a mini program at once for platform 2. For every other platform, it builds a
 * SendMessageToWX.Req inside a ThreadUtils single task, where images are downloaded and
 * compressed, and sends the result in onSuccess. compressImage shrinks a bitmap until its JPEG
 * fits a kilobyte cap, getBitmapBytes feeds it either a downloaded image or the app icon, and
 * getScene picks the chat or timeline scene.
 */
package com.ixrelin.esong.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.ixrelin.esong.R;
import com.ixrelin.esong.entity.WXShareEntity;
import com.ixrelin.restructure.sdk.imageloader.ISSImage;
import com.ixrelin.restructure.sdk.util.ThreadUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WeChatShareFactory {

    /**
     * A null entity sends nothing.
     */
    public static void sendReq(final Context context, final WXShareEntity entity, final IWXAPI api) {
        if (entity == null) return;
        // Platform 2 skips the message path entirely: it builds a launch request and sends it on
        // the calling thread, with no image work.
        if (entity.getPlatform()==2){
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = entity.getShareId();// 小程序原始id,
            req.path = entity.getPath();//拉起小程序页面的可带参路径，不填默认拉起小程序首页
            // Entity code 0 maps to the test build, 1 to the preview build, and any other value to
            // the release build; share type 3 below repeats this mapping.
            if (entity.getMiniprogramType()==0){
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;// 正式版:0，测试版:1，体验版:2

            }else if (entity.getMiniprogramType()==1){
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
            }else {
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

            }
            api.sendReq(req);
            return;
        }
        // Every other platform builds its message in doInBackground, so image downloads and
        // compression happen there, and the message is sent only from onSuccess.
        ThreadUtils.executeBySingle(new ThreadUtils.Task<SendMessageToWX.Req>() {
            @Override
            public SendMessageToWX.Req doInBackground() throws Throwable {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The share type picks the media object; each case sets a transaction tag and a
                // message, and an unknown type returns null.
                switch (entity.getShareType()) {
                    case 1:
                        //文本
                        WXTextObject textObj = new WXTextObject();
                        textObj.text = entity.getShareContent();
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = textObj;
                        msg.description = entity.getShareContent();
                        // Adding the context's hash makes this tag differ between contexts, while
                        // the other cases use fixed tags.
                        req.transaction = "text" + context.hashCode(); //用于唯一标识一个请求
                        req.message = msg;
                        break;
                    case 2:
                        //图片
                        Bitmap shareBitmap = ISSImage.getInstance().downBitmap(context, entity.getImage());
                        WXImageObject shareImageObject = new WXImageObject(shareBitmap);
                        WXMediaMessage shareImageMsg = new WXMediaMessage();
                        shareImageMsg.mediaObject = shareImageObject;
                        shareImageMsg.thumbData = compressImage(context, shareBitmap, 32);
                        req.transaction = "img"; //用于唯一标识一个请求
                        req.message = shareImageMsg;
                        break;
                    case 0:
                    /*
                     * 初始化一个WXWebpageObject，填充URL
                     */
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = entity.getTargetUrl();
                    /*
                     * 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                     */
                        WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
                        mediaMessage.title = entity.getShareTitle();
                        mediaMessage.description = entity.getShareContent();
                        // The thumbnail is capped at 64 KB; an empty image URL falls back to the
                        // app icon.
                        mediaMessage.thumbData = getBitmapBytes(context, entity.getImage(), 64);
                    /*
                     * 构造一个Req
                     */
                        req.transaction = "web"; //用于唯一标识一个请求
                        req.message = mediaMessage;
                        break;
                    case 3:
                     // 初始化一个 WXMiniProgramObject，填充相关参数
                        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                        // A fixed web page URL is set whatever the entity holds; targetUrl is not
                        // used for this case.
                        miniProgramObj.webpageUrl="https://webpage.example/";
            if (entity.getMiniprogramType()==0){
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;// 正式版:0，测试版:1，体验版:2
            }else if (entity.getMiniprogramType()==1){
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
            }else {
                miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;

            }
                        miniProgramObj.userName = entity.getShareId();     // 小程序原始id
                        miniProgramObj.path = entity.getPath();            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
                        // 用 WXMiniProgramObject 对象初始化一个 WXMediaMessage 对象
                        WXMediaMessage miniProgramMsg = new WXMediaMessage(miniProgramObj);
                        miniProgramMsg.title = entity.getShareTitle();                    // 小程序消息title
                        miniProgramMsg.description = entity.getShareContent();              // 小程序消息desc
                        // Mini program cards get a 120 KB thumbnail cap, larger than the 64 KB
                        // used for web, video and music.
                        miniProgramMsg.thumbData =getBitmapBytes(context, entity.getImage(), 120);
                        // Integer division prints whole kilobytes, rounded down; for example,
                        // 122880 bytes prints 120.
                        System.out.println("----文件大小--------"+miniProgramMsg.thumbData.length/1024);

                        // 构造一个 Req
                        req.transaction = "miniProgram";
                        req.message = miniProgramMsg;
                        req.scene =SendMessageToWX.Req.WXSceneSession;  // 目前只支持会话
                        // Returning here skips the scene selection below, so the platform code has
                        // no effect on this share type.
                        return req;
                    case 5:

                     //  视频
                        WXVideoObject video = new WXVideoObject();
                        // Video and music take their media URL from path, not from targetUrl.
                        video.videoUrl = entity.getPath();
                        WXMediaMessage videoMsg = new WXMediaMessage(video);
                        videoMsg.title = entity.getShareTitle();
                        videoMsg.description = entity.getShareContent();
                        videoMsg.thumbData = getBitmapBytes(context, entity.getImage(), 64);
                        req.transaction = "video"; //用于唯一标识一个请求
                        req.message = videoMsg;
                        break;
                    case 6:
                        //音频
                        WXMusicObject music = new WXMusicObject();
                        music.musicUrl = entity.getPath();
                        WXMediaMessage musicMsg = new WXMediaMessage();
                        musicMsg.mediaObject = music;
                        musicMsg.title = entity.getShareTitle();
                        musicMsg.description = entity.getShareContent();
                        musicMsg.thumbData = getBitmapBytes(context, entity.getImage(), 64);
                        req.transaction = "music";
                        req.message = musicMsg;
                        break;
                    default:
                        return null;
                }
                // The scene comes from getScene: platform 3 posts to the timeline, and any other
                // code goes to a chat session.
                if (getScene(entity.getPlatform())!=-9999){
                    req.scene = getScene(entity.getPlatform());
                }
                return req;
            }

            @Override
            public void onSuccess(SendMessageToWX.Req result) {
                // An unknown share type builds no request: nothing is sent.
                if (result != null) {
                    api.sendReq(result);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable t) {

            }
        });
    }

    /**
     * Encodes at JPEG quality 85 and scales once by the square root of the byte ratio, since JPEG
     * size roughly follows pixel area. It then shrinks each side to 0.9 while the result still
     * exceeds size KB. For example, a 256 KB encoding with size 64 gives maxBytes 65536, a ratio
     * of 0.25 and a scale of 0.5, halving width and height; a 70 KB result then takes one 0.9
     * pass.
     */
    public static byte[] compressImage(Context context, Bitmap image,int size) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, baos);

        // size is in kilobytes, so 32 gives 32768 bytes.
        int maxBytes = size * 1024;

            // 先按目标大小与当前大小之比的平方根整体缩放
            float scale = (float) Math.sqrt((float) maxBytes / (float) baos.toByteArray().length);

            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            // Scaling uses filtering (the true argument), and createBitmap leaves the source
            // bitmap unchanged.
            Bitmap scaled = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            // The first encoding was only used to measure size, so it is cleared before the scaled
            // one is written.
            baos.reset();//重置baos即清空baos
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, baos);

            // 仍超出目标大小时，每次再缩小到0.9倍
            while (baos.toByteArray().length > maxBytes) {

                System.out.println(baos.toByteArray().length);
                // Each pass cuts width and height by 10 percent, about 19 percent of the pixels,
                // and applies to the latest scaled bitmap rather than the original.
                matrix.setScale(0.9f, 0.9f);
                scaled = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
                baos.reset();//重置baos即清空baos

                scaled.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            }

        // Returns the bytes of the last encoding, which is at or under maxBytes once the loop has
        // run.
        return baos.toByteArray();
    }


    /**
     * TextUtils.isEmpty treats null and empty alike, so either one uses the bundled app_icon
     * drawable instead of a download.
     */
    public static byte[] getBitmapBytes(Context context, String image,int size) {
        if (!TextUtils.isEmpty(image)) {
            Bitmap bitmap = ISSImage.getInstance().downBitmap(context, image);
            return compressImage(context, bitmap,size);
        } else {
            return compressImage(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon),size);
        }
    }



        /**
         * Only code 3 maps to the timeline; 4 and every other code give the chat session scene.
         */
        private static int getScene(int platfrom){
        if (platfrom==4){
            return SendMessageToWX.Req.WXSceneSession;
        }else if (platfrom==3){
            return SendMessageToWX.Req.WXSceneTimeline;
        }else {
            return SendMessageToWX.Req.WXSceneSession;
        }
        }
}
