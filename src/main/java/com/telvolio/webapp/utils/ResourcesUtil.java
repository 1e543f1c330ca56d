/*
 * Looks up a mipmap resource id by name in the app's own package; getIdentifier returns 0 when no
 * such resource exists.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

public class ResourcesUtil {

    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
