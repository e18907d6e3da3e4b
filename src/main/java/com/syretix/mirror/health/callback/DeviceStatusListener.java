/*
 * Gives health code the device package's device-status listener contract unchanged, adding no
 * methods.
 */
package com.syretix.mirror.health.callback;

public interface DeviceStatusListener extends com.syretix.mirror.device.listener.DeviceStatusListener {
}
