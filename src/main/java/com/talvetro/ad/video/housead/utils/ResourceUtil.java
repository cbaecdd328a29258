package com.talvetro.ad.video.housead.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ResourceUtil {

    /** An image of the SDK's jar, e.g. "housead_close.png" from assets/ in the jar; null if missing. */
    public static Drawable getResource(Context context, String name) {
        try (InputStream in = ResourceUtil.class.getClassLoader().getResourceAsStream("assets/" + name)) {
            return in == null ? null : new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
