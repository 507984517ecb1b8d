/*
 * Sends link strings to registered handlers, and otherwise opens them as ACTION_VIEW intents,
 * through one process-wide instance. linkTo first decodes links whose prefix is registered. It
 * then offers each link to the common interceptor, and then to the interceptor registered under
 * the link's scheme, host and path. Only if neither returns true does it start an activity. The
 * register methods fill the shared map, the common slot and the prefix set. The build and parse
 * methods only delegate to ProtocolBuilder and ProtocolParser.
 */
package com.ixrelin.restructure.sdk.util.sslink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrelin.restructure.sdk.util.ExceptionUtils;
import com.ixrelin.restructure.sdk.util.LogUtils;
import com.ixrelin.restructure.sdk.util.sslink.util.ProtocolBuilder;
import com.ixrelin.restructure.sdk.util.sslink.util.ProtocolParser;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SSLinkManager {

    private static final String TAG = "SSLinkManager";

    private Map<String, SSLinkIntercepter> mSSLinkIntercepterMap = new ConcurrentHashMap<>();

    private SSLinkIntercepter mCommonSSLinkIntercepter;

    /**
     * Link prefixes that trigger a full URL-decode of the link; "iss" is present from
     * construction.
     */
    private Set<String> mNeedHandleProtocolNames = new HashSet<>();

    /**
     * Application context from init, used whenever linkTo receives a null context.
     */
    private Context mContext;

    /**
     * The holder class is loaded, and the instance created, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final SSLinkManager sInstance = new SSLinkManager();
    }

    private SSLinkManager() {
        mNeedHandleProtocolNames.add("iss");
    }

    public static synchronized SSLinkManager getInstance() {
        return InstanceHolder.sInstance;

    }

    public void init(Context context) {
        // Without this call, linkTo with a null context has no fallback and returns false.
        mContext = context.getApplicationContext();
    }

    /**
     * 构造SSLink协议文本
     *
     * @param protocolName SSLink协议名称
     * @param protocolData SSLink协议数据
     */
    public String buildProtocolString(String protocolName, Object protocolData) {
        return ProtocolBuilder.buildProtocolString(protocolName, protocolData);
    }

    /**
     * 解析SSLink协议数据(非标准格式)
     *
     * @param protocolString SSLink协议文本
     * @return SSLink协议数据(非标准格式)
     */
    public <T> T parseParams(String protocolString, Class<T> clz) {
        return ProtocolParser.parseParams(protocolString, clz);
    }

    /**
     * 解析SSLink协议数据(非标准格式)
     *
     * @param uri SSLink协议数据
     * @return SSLink协议数据(非标准格式)
     */
    public <T> T parseParams(Uri uri, Class<T> clz) {
        return ProtocolParser.parseParams(uri, clz);
    }

    /**
     * 解析SSLink协议数据(标准格式)
     *
     * @param uri SSLink协议文本
     * @param clz Sslink协议Model类
     * @param <T> Sslink协议数据类型
     * @return SSLink协议数据(标准格式)
     */
    public <T> SSlinkEntity<T> parseSSlinkEntity(String uri, Class<T> clz) {
        return ProtocolParser.parseSSlinkEntity(uri, clz);
    }

    /**
     * 解析SSLink协议数据(标准格式)
     *
     * @param uri SSLink协议
     * @param clz Sslink协议Model类
     * @param <T> Sslink协议数据类型
     */
    public <T> SSlinkEntity<T> parseSSlinkEntity(Uri uri, Class<T> clz) {
        return ProtocolParser.parseSSlinkEntity(uri, clz);
    }

    public boolean linkTo(String link) {
        return linkTo(mContext, link);
    }

    /**
     * 统一处理Link协议
     *
     * @param context 上下文环境,Activity类型的context将以当前Activity跳转页面，否则默认在新的TASK中打开,无intent extra
     * @return 是否被拦截器处理或成功打开页面
     */
    public boolean linkTo(Context context, String link) {
        return linkTo(context, link, null);
    }

    /**
     * 统一处理Link协议
     *
     * @param context 上下文环境,Activity类型的context将以当前Activity跳转页面，否则默认在新的TASK中打开
     * @return 是否被拦截器处理或成功打开页面
     */
    public boolean linkTo(Context context, String link, Bundle extra) {
        if (context == null) {
            LogUtils.log_d(TAG, "context = null");
            context = mContext;
        }
        if (context == null) {
            LogUtils.log_d(TAG, "context = null");
            return false;
        }
        if (TextUtils.isEmpty(link)) {
            LogUtils.log_d(TAG, "link = null or empty");
            return false;
        }
        try {
            for (String protocolName : mNeedHandleProtocolNames) {
                if (link.startsWith(protocolName)) {
                    link = URLDecoder.decode(link, "UTF-8");
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.log_e(TAG, ExceptionUtils.getStackTraceAsString(e));
            return false;
        }
        try {
            // Reading the field once keeps the null check and the call on the same interceptor,
            // even if another thread unregisters it in between.
            SSLinkIntercepter commonIntercepter = mCommonSSLinkIntercepter;
            if (commonIntercepter != null) {
                if (commonIntercepter.onIntercept(context, link)) {
                    return true;
                }
            }
            Uri uri = Uri.parse(link);

            String name = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
            SSLinkIntercepter intercepter = getSSLinkIntercepter(name);
            if (intercepter != null) {
                if (intercepter.onIntercept(context, link)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An exception from parsing or from an interceptor is only logged, and the link still
            // goes on to be opened as an intent.
            LogUtils.log_e(TAG, "intercept error !" + ExceptionUtils.getStackTraceAsString(e));
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (extra != null) {
                intent.putExtras(extra);
            }
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; an Activity context opens the screen in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // If no activity can handle the link, or the start fails in any other way, the error
            // is logged and false is returned.
            LogUtils.log_e(TAG, ExceptionUtils.getStackTraceAsString(e));
        }
        return false;
    }

    /**
     * 注册SSLink协议拦截器
     */
    public synchronized void registerSSLinkIntercepter(String name, SSLinkIntercepter intercepter) {
        // An empty name or a null interceptor is ignored, and a name already present has its
        // interceptor replaced.
        if (!TextUtils.isEmpty(name) && intercepter != null) {
            mSSLinkIntercepterMap.put(name, intercepter);
        }
    }

    /**
     * 解注册SSLink协议拦截器
     */
    public synchronized void unregisterSSLinkIntercepter(String name) {
        mSSLinkIntercepterMap.remove(name);
    }

    /**
     * 获取SSLink协议拦截器
     */
    private SSLinkIntercepter getSSLinkIntercepter(String name) {
        return mSSLinkIntercepterMap.get(name);
    }

    /**
     * 注册全局SSLink协议拦截器
     */
    public synchronized void registerCommonSSLinkIntercepter(SSLinkIntercepter intercepter) {
        // There is one common slot, so registering another interceptor replaces the previous one;
        // it runs before any named interceptor.
        mCommonSSLinkIntercepter = intercepter;
    }

    /**
     * 解注册全局SSLink协议拦截器
     */
    public synchronized void unregisterCommonSSLinkIntercepter() {
        mCommonSSLinkIntercepter = null;
    }

    /**
     * 注册需要处理的协议名称
     */
    public synchronized void registerNeedHandleProtocolName(String protocolName) {
        if (!TextUtils.isEmpty(protocolName)) {
            mNeedHandleProtocolNames.add(protocolName);
        }
    }

    /**
     * 解注册需要处理的协议名称
     */
    public synchronized void unregisterNeedHandleProtocolName(String protocolName) {
        mNeedHandleProtocolNames.remove(protocolName);
    }

}
