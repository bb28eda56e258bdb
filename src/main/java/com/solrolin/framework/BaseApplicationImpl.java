/*
 * Application base for the framework: subclasses supply an ApiProvider through getComponent, and
 * MultiDex is installed once the base context attaches.
 */
package com.solrolin.framework;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public abstract class BaseApplicationImpl extends MultiDexApplication {

    abstract public ApiProvider getComponent();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
