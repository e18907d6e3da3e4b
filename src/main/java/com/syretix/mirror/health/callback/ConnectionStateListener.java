/*
 * Gives health code the device package's connection-state listener contract unchanged, adding no
 * methods.
 */
package com.syretix.mirror.health.callback;

public interface ConnectionStateListener extends com.syretix.mirror.device.listener.ConnectionStateListener {
}
