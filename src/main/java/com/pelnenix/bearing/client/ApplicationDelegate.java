package com.pelnenix.bearing.client;

import android.app.Application;
import android.content.Context;

public class ApplicationDelegate extends Application {

    private static Context context;

    /**
     * @return the running application, set when the host creates it from the manifest
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
