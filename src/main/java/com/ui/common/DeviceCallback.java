package com.ui.common;

public interface DeviceCallback
{
    /** A reply of the device; err is 0 when it took the frame. */
    void onDeviceCallback(Long proId, int err, byte[] data);
}
