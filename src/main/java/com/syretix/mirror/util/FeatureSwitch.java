package com.syretix.mirror.util;

public class FeatureSwitch {
    private static boolean enabled=true;

    public static void setEnabled(boolean enabled){
        FeatureSwitch.enabled=enabled;
    }

    public static boolean isEnabled(){

        return enabled;
    }

}
