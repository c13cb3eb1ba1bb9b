package com.ui.common;

public interface DeviceOffLineListener
{
    /** The device did not take writedata. */
    void onDeviceOffLine(Long proId, byte[] writedata);
}
