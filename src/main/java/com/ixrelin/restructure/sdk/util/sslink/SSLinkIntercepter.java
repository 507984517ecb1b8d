/*
 * Callback that linkTo consults before starting an activity; returning true ends handling.
 */
package com.ixrelin.restructure.sdk.util.sslink;

import android.content.Context;

public interface SSLinkIntercepter {

    /**
     * 拦截器处理Link
     *
     * @return 是否被拦截处理
     */
    boolean onIntercept(Context context, String link);

}
