/*
 * Process-wide on/off flag, enabled by default; MessageHandler re-enables it on SYN_END.
 */
package com.syretix.mirror.util;

public class SyncSwitch {
    private static boolean enabled=true;

    public static void setEnabled(boolean enabled){
        SyncSwitch.enabled=enabled;
    }

    public static boolean isEnabled(){

        return enabled;
    }

}
