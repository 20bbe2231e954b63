/*
 * Wraps an Android BluetoothDevice for the JSR-82 side, giving its address as twelve hex digits
 * and its class of device as a DeviceClass.
 */
package com.evradex.android.bluetooth;

import android.bluetooth.BluetoothDevice;

import javax.bluetooth.DeviceClass;

/**
 * Base of the local and remote devices: the Android device each one stands for.
 */
public class Device {

    /**
     * Package-private, so other classes in this package, tests among them, can reach the Android
     * device itself.
     */
    BluetoothDevice androidDevice;

    protected Device(BluetoothDevice androidDevice) {
        this.androidDevice = androidDevice;
    }

    // Android writes 00:11:22:AA:BB:CC; devices are known by the bare hex form 001122AABBCC.
    public String getBluetoothAddress() {
        return androidDevice.getAddress().replace(":", "");
    }

    public DeviceClass getDeviceClass() {
        return new DeviceClass(androidDevice.getBluetoothClass());
    }
}
