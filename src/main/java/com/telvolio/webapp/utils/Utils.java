/*
 * Small helpers: parse an alpha string, check for a connected network, and show a short toast.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

    // below 255 is see-through; empty or not a number is opaque
    public static boolean isAlpha(String alpha) {
        try {
            // Negative numbers count as see-through too: "-1" gives true, while "255" or "300"
            // give false.
            return Integer.parseInt(alpha) < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns 1 only when there is an active network and it reports connected. It returns 0
     * otherwise, including when getActiveNetworkInfo gives null, as the offline test sets up.
     */
    public static int isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() ? 1 : 0;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
