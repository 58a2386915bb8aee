package com.elmevan.videocollage.iother;

import android.app.Application;
import android.content.Context;

/**
 * Base class of the application. It keeps the application context in a static field as soon as the
 * app is created, so classes without a context of their own (IConstant, adapters) can reach it.
 */
public class IContext extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
