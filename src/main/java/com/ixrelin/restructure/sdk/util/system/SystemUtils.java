/*
 * Reads the first item of the system clipboard as plain text. Every missing case returns an empty
 * string, so callers never receive null.
 */
package com.ixrelin.restructure.sdk.util.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 系统相关工具类
 */
public class SystemUtils {

    private SystemUtils() {
    }

    /**
     * 获取系统剪切板内容（第一条的文本形式），剪切板为空时返回""
     */
    public static String getClipboardContent(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service and an empty clipboard are handled the same way.
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return "";
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns items that hold a URI or an Intent into text, so non-text clips
        // still produce a string.
        CharSequence text = clipData.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }
}
