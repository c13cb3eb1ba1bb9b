package com.dsp.comm;

import com.ble.BleLink;
import com.ui.table.DataTable;

/**
 * The app's shared state.
 */
public class CsysMess
{
    /** The model of the device being set up. */
    public static DspModel Dm;
    /** The link to the device; null while no device is connected. */
    public static BleLink Bo;
    /** The product table, one row per product. */
    public static DataTable DeviceDt;
}
