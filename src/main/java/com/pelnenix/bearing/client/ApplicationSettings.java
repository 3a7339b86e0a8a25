package com.pelnenix.bearing.client;

import java.util.Arrays;

import com.pelnenix.apple05LTIb2C.R;

public class ApplicationSettings {

    /**
     * @return true when the features array in the app's resources lists the given name
     */
    public static boolean isFeatureEnabled(String name) {
        return Arrays.asList(ApplicationDelegate.getContext().getResources()
            .getStringArray(R.array.features)).contains(name);
    }
}
