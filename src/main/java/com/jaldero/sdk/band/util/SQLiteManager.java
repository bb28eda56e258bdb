/*
 * Holds an Android Context given at construction and defines no other members.
 */
package com.jaldero.sdk.band.util;

import android.content.Context;

public class SQLiteManager {
    private Context context;

    public SQLiteManager(Context context){
        this.context = context;
    }
}
