/*
 * Mixed static helpers: showing toasts with at most one cancelable toast kept, a power-of-two
 * exponent, and small checks on HTTP method names and okhttp3 HttpUrl values.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import okhttp3.HttpUrl;

/**
 * 工具
 */
public class ToastUtil {

    /** 最近的Toast*/
    public static Toast lastToast;
    /** 显示短提示*/
    public static void show(Context context, String message) {
        showToast(context, message, false, true);
    }
    /** 显示长提示*/
    public static void showLongToast(Context context, String message) {
        showToast(context, message, true, true);
    }

    public static void showToast(Context context, String message, boolean longDuration, boolean cancelable) {
        Toast toast;
        // The previous cancelable toast is cancelled before a new one is shown; a toast shown with
        // cancelable false is never stored, so no later call can cancel it.
        if (null != lastToast) {
            lastToast.cancel();
            lastToast = null;
        }

        toast = Toast.makeText(context, message,
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (cancelable) {
            lastToast = toast;
        }
        toast.show();
    }

    /** 向上取最近的2幂指数*/
    public static int ceilPow2Exponent(float value) {
        int exp = 0;
        // Finds the smallest exponent whose power of two reaches value, capped at 31: 5 gives 3, 8
        // gives 3, and 0 or a negative gives 0.
        while ((1 << exp) < value && exp < 31) {
            exp++;
        }
        return exp;
    }



    public static boolean canHaveBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /** 拼接地址与查询参数*/
    public static String buildUrl(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        // The result carries no scheme or host, only the encoded path plus the query when one is
        // present.
        if (query != null) return path + "?" + query; else return path;
    }

    /** 判断是否写入方法*/
    public static boolean isWriteMethod(String method) {
        return method.equals("POST") || method.equals("PATCH") || method.equals("PUT") || method.equals("DELETE") || method.equals("MOVE");
    }
}
