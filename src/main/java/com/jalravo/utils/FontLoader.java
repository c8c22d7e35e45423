/*
 * Loads the Roboto Regular font from the app's assets, creating a new Typeface on every call.
 */
package com.jalravo.utils;

import android.content.Context;
import android.graphics.Typeface;

public abstract class FontLoader {

    public static Typeface loadRoboto(Context context){
        return  Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
    }

}
