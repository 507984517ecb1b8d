/*
 * Holds two registries: JS-callable objects keyed by namespace, and a queue of outgoing native
 * calls. Incoming calls enter through BridgeInterface, are resolved by namespace and method name
 * through reflection, and are answered either at once or later through JsCompletionHandler.
 * Outgoing calls and changes to the queue are funneled onto the main thread by runOnMainThread.
 * Every loadUrl or reload re-creates the queue, so calls wait for the new page's dsinit.
 */
package com.ixrelin.esong.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JS 桥 WebView（dsbridge 协议）
 * <p>
 * JS → Native: the page calls {@code _dsbridge.call("namespace.method", argStr)}, argStr being
 * {"data": …, "_dscbstub": "cbName"}. The object registered under the namespace (no dot: namespace
 * "") answers through a public {@link JavascriptInterface} method {@code m(Object)} (sync, the result
 * comes back as {"code":0,"data":result}) or {@code m(Object, CompletionHandler)} (async, the result
 * reaches the page's callback stub). Anything that can't be called answers {"code":-1,"data":""}.
 * <p>
 * Native → JS: {@link #callHandler} runs {@code window._handleMessageFromNative(...)}; calls made
 * before the page's dsbridge sent "_dsb.dsinit" are queued and sent then.
 * <p>
 * Scripts always run on the main thread.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";
    private static final String INTERNAL_NAMESPACE = "_dsb";

    /**
     * A concurrent map, because page calls read it off the main thread while objects may be
     * registered from elsewhere. It holds one object per namespace.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new ConcurrentHashMap<>();
    /**
     * Native calls held back until the page sends dsinit; null once it has. Main thread only.
     */
    private List<CallInfo> callInfoList = new ArrayList<>();
    /**
     * Incremented on the main thread for each callHandler, so the first call gets 1. It is never
     * reset between pages.
     */
    private int callID = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered with WebView's own method so the page sees window._dsbridge; every other
        // object goes into the namespace map instead.
        super.addJavascriptInterface(new BridgeInterface(), BRIDGE_NAME);
        addJavascriptObject(new InnerJavascriptInterface(), INTERNAL_NAMESPACE);
    }

    /**
     * 注册 JS 可调用的对象，namespace 为空时用 ""
     */
    public void addJavascriptObject(Object object, String namespace) {
        // Registering under an existing namespace replaces the earlier object. A null object is
        // ignored, leaving any previous one in place.
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    /**
     * Native 调用 JS 注册的 handler，不关心返回值
     */
    public void callHandler(final String method, final Object[] args) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The id is assigned when the runnable runs, so ids follow main-thread order
                // rather than the order of callers.
                CallInfo callInfo = new CallInfo(method, ++callID, args);
                if (callInfoList != null) {
                    callInfoList.add(callInfo);
                } else {
                    dispatchJavascriptCall(callInfo);
                }
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // A new page must send dsinit again before native calls reach it.
        resetStartupQueue(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        resetStartupQueue(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void reload() {
        // reload passes null, which always resets the queue.
        resetStartupQueue(null);
        super.reload();
    }

    private void resetStartupQueue(String url) {
        // javascript: urls run script in the current page without loading a new one, so the page's
        // dsinit still holds and the queue is left as it is.
        if (url != null && url.startsWith("javascript:")) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the list rather than clearing it, so calls still queued for the old
                // page are dropped.
                callInfoList = new ArrayList<>();
            }
        });
    }

    private void dispatchStartupQueue() {
        // null means dsinit has already run. A second dsinit does nothing until a new page load
        // sets a list again.
        if (callInfoList != null) {
            for (CallInfo info : callInfoList) {
                dispatchJavascriptCall(info);
            }
            callInfoList = null;
        }
    }

    private void dispatchJavascriptCall(CallInfo info) {
        // Example: method "refresh", id 3 and args {1} give
        // window._handleMessageFromNative({"method":"refresh","callbackId":3,"data":"[1]"}).
        evaluateJavascript(String.format("window._handleMessageFromNative(%s)", info.toString()));
    }

    private void evaluateJavascript(final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses super because this class's own evaluateJavascript takes one argument;
                // WebView's two-argument form is called with no result callback.
                DWebView.super.evaluateJavascript(script, null);
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs at once when already on the main thread; from any other thread it is posted and
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * "namespace.method" → {namespace, method}; no dot → {"", method}
     */
    private static String[] parseNamespace(String method) {
        // Splits at the last dot, so "a.b.c" gives namespace "a.b" and method "c".
        int pos = method.lastIndexOf('.');
        String namespace = "";
        if (pos != -1) {
            namespace = method.substring(0, pos);
            method = method.substring(pos + 1);
        }
        return new String[]{namespace, method};
    }

    /**
     * Finds the annotated bridge method: the async form (Object, CompletionHandler) or the sync
     * form (Object). Returns null when there is none.
     */
    private static Method findBridgeMethod(Class<?> cls, String name, boolean async) {
        try {
            // getMethod finds only public methods, inherited ones included. The parameter types
            // must be exactly Object, or Object and CompletionHandler.
            Method method = async ? cls.getMethod(name, Object.class, CompletionHandler.class)
                    : cls.getMethod(name, Object.class);
            // Without the annotation the method counts as absent, so a method that is only public
            // cannot be called from the page.
            if (method.getAnnotation(JavascriptInterface.class) == null) {
                Log.e(TAG, "Method " + name + " is not declared with the JavascriptInterface annotation");
                return null;
            }
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private String call(String methodName, String argStr) {
        // The failure answer is prepared first, so every early return sends code -1.
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", -1);
            ret.put("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (methodName == null) {
            Log.e(TAG, "Js bridge called without a method name");
            return ret.toString();
        }
        String[] nameStr = parseNamespace(methodName.trim());
        final String name = nameStr[1];
        Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
        if (jsb == null) {
            Log.e(TAG, "Js bridge called \"" + methodName + "\", but no object is registered under namespace \""
                    + nameStr[0] + "\"");
            return ret.toString();
        }

        Object arg = null;
        String callback = null;
        try {
            // Any parse problem, including a body that is not a JSON object, returns code -1
            // before any method is looked up.
            JSONObject args = new JSONObject(argStr);
            if (args.has("_dscbstub")) {
                callback = args.getString("_dscbstub");
            }
            // A missing or JSON-null data passes null to the method.
            if (args.has("data") && !args.isNull("data")) {
                arg = args.get("data");
            }
        } catch (Exception e) {
            Log.e(TAG, "The argument of \"" + methodName + "\" must be a JSON object string", e);
            return ret.toString();
        }

        Class<?> cls = jsb.getClass();
        // The async form is tried first, so when a class has both forms the async one is called.
        boolean async = true;
        Method method = findBridgeMethod(cls, name, true);
        if (method == null) {
            async = false;
            method = findBridgeMethod(cls, name, false);
        }
        if (method == null) {
            Log.e(TAG, "No method \"" + methodName + "\" found; check the signature or namespace of the method");
            return ret.toString();
        }
        // Lets a public method declared in a non-public class, such as InnerJavascriptInterface,
        // be invoked through reflection.
        method.setAccessible(true);

        try {
            if (async) {
                // The answer goes to the callback stub later; the call itself only reports it was made.
                method.invoke(jsb, arg, new JsCompletionHandler(callback));
                ret.put("code", 0);
            } else {
                Object retData = method.invoke(jsb, arg);
                ret.put("code", 0);
                // wrap turns maps, collections, arrays and beans into JSON values, which the page
                // receives as data.
                ret.put("data", JSONObject.wrap(retData));
            }
        } catch (InvocationTargetException e) {
            Log.e(TAG, "Call of \"" + methodName + "\" failed", e.getCause());
        } catch (Exception e) {
            Log.e(TAG, "Call of \"" + methodName + "\" failed: the parameter in Java is invalid", e);
        }
        return ret.toString();
    }

    /**
     * Sends the result of an async native method to the page's callback stub; complete deletes
     * the stub, setProgressData keeps it for later values.
     */
    private class JsCompletionHandler implements CompletionHandler<Object> {
        /**
         * Name of the page's global callback function, or null.
         */
        private final String cb;

        JsCompletionHandler(String cb) {
            this.cb = cb;
        }

        @Override
        public void complete() {
            complete(null, true);
        }

        @Override
        public void complete(Object retValue) {
            complete(retValue, true);
        }

        @Override
        public void setProgressData(Object value) {
            complete(value, false);
        }

        /**
         * Example: cb "cb1" and value 5 give cb1({"code":0,"data":5}.data);delete window.cb1, so
         * the page's callback receives 5 and is then removed.
         */
        private void complete(Object retValue, boolean complete) {
            if (cb == null) {
                return;
            }
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", 0);
                ret.put("data", JSONObject.wrap(retValue));
                String script = String.format("%s(%s.data);", cb, ret.toString());
                if (complete) {
                    script += "delete window." + cb;
                }
                evaluateJavascript(script);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The object the page reaches as window._dsbridge.
     */
    private class BridgeInterface {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            return DWebView.this.call(methodName, argStr);
        }
    }

    /**
     * dsbridge 内部方法（namespace "_dsb"）
     */
    private class InnerJavascriptInterface {

        /**
         * 是否有 Native 方法，args {name, type}，type 为 all / syn / asyn
         */
        @JavascriptInterface
        public boolean hasNativeMethod(Object args) {
            // Only a JSON object argument is understood; any other shape answers false.
            if (!(args instanceof JSONObject)) {
                return false;
            }
            JSONObject jsonObject = (JSONObject) args;
            String methodName = jsonObject.optString("name").trim();
            String type = jsonObject.optString("type").trim();
            String[] nameStr = parseNamespace(methodName);
            Object jsb = javaScriptNamespaceInterfaces.get(nameStr[0]);
            if (jsb == null) {
                return false;
            }
            boolean syn = findBridgeMethod(jsb.getClass(), nameStr[1], false) != null;
            boolean asyn = findBridgeMethod(jsb.getClass(), nameStr[1], true) != null;
            // Example: {name:"common.pay", type:"syn"} is true only when the object under common
            // has pay(Object). An unknown type answers false.
            return ("all".equals(type) && (syn || asyn))
                    || ("asyn".equals(type) && asyn)
                    || ("syn".equals(type) && syn);
        }

        /**
         * JS 处理 Native 调用后的返回值，args {id, data, complete}; no native call waits for one,
         * the page's call is only answered.
         */
        @JavascriptInterface
        public void returnValue(Object args) {
        }

        /**
         * 页面 dsbridge 初始化完成，发送之前排队的 Native 调用
         */
        @JavascriptInterface
        public void dsinit(Object args) {
            // Moves to the main thread, because callInfoList is only touched there.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dispatchStartupQueue();
                }
            });
        }

        /**
         * 关闭页面
         */
        @JavascriptInterface
        public void closePage(Object args) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Finishes only when the view's context is itself an Activity; a wrapped
                    // context does nothing.
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }

    /**
     * One native → JS call: {"method":…, "callbackId":…, "data":"[args as JSON]"}
     */
    private static class CallInfo {
        private final String method;
        private final int callbackId;
        private final String data;

        CallInfo(String method, int callbackId, Object[] args) {
            // null args send an empty array.
            if (args == null) {
                args = new Object[0];
            }
            JSONArray array = new JSONArray();
            for (Object arg : args) {
                array.put(JSONObject.wrap(arg));
            }
            this.method = method;
            this.callbackId = callbackId;
            // Kept as the text of a JSON array, so the message carries it as a quoted string
            // rather than a nested array.
            this.data = array.toString();
        }

        @Override
        public String toString() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("method", method);
                jo.put("callbackId", callbackId);
                jo.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo.toString();
        }
    }
}
