/*
 * Resolves resource ids at run time by type and name through the static ctx.
 */
package com.zero.flutter_gromore_ads.utils;

import android.content.Context;

/**
 * Looks resources up by name in ctx's package.
 */
public class Rmidu {

    /**
     * Must be set before any getId call, because getId uses it without a null check.
     */
    public static Context ctx;

    /**
     * The id of the resource of that type ("id", "layout", ...) and name, or 0 when there is none.
     */
    public static int getId(String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
