package com.dsp.comm;

import com.ui.common.CCommon;
import com.ui.table.DataTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one DSP, keyed by output channel name ("Out0", "Out1", ...).
 */
public class DspModel
{
    public static class Info
    {
        /** The low 16 bits are the product table's proid. */
        public long ProId;
    }

    public static class Preset
    {
        public byte Current;
    }

    public static class Atten
    {
        public byte Value;
    }

    /** One EQ band: Gain and Q in hundredths, Fc in Hz. */
    public static class Eq
    {
        public byte Type;
        public short Fc;
        public short Gain;
        public short Q;
        public byte Bypass;

        /** Copies the values of other into this band. */
        public void Copy(Eq other)
        {
            Type = other.Type;
            Fc = other.Fc;
            Gain = other.Gain;
            Q = other.Q;
            Bypass = other.Bypass;
        }
    }

    /** A high- or low-pass filter; Type indexes the product's typelist. */
    public static class Filter
    {
        public byte Type;
        public short Fc;
        public byte Bypass;
    }

    public static class OutMode
    {
        public byte Site;
        public byte Side;
        public byte Spk;
    }

    public final Info DevInfo = new Info();
    public boolean Online;
    public final Preset PstInfo = new Preset();
    public final Atten SrcAtten = new Atten();
    public final Map<String, List<Eq>> EqList = new HashMap<>();
    public final Map<String, Filter> HpList = new HashMap<>();
    public final Map<String, Filter> LpList = new HashMap<>();
    public final Map<String, OutMode> OutModeList = new HashMap<>();
    public final Map<String, Short> ChGainList = new HashMap<>();

    /**
     * Builds the defaults of the product in row: flat bands at its eqfc and eqq, high-pass at
     * 20 Hz and low-pass at 20 kHz with the second slope of its typelist, no output mode, gain 0.
     */
    public DspModel(long proId, DataTable.DataRow row)
    {
        DevInfo.ProId = proId;
        int count = Integer.parseInt(row.getValue("outcount").toString());
        String[] eqfcs = row.getValue("eqfc").toString().split(",");
        short eqq = Short.valueOf(row.getValue("eqq").toString());
        for (int ch = 0; ch < count; ch++) {
            String name = "Out" + ch;
            List<Eq> bands = new ArrayList<>();
            for (String fc : eqfcs) {
                Eq eq = new Eq();
                eq.Fc = Short.valueOf(fc);
                eq.Q = eqq;
                bands.add(eq);
            }
            EqList.put(name, bands);
            HpList.put(name, filter((short) 20));
            LpList.put(name, filter((short) 20000));
            OutModeList.put(name, new OutMode());
            ChGainList.put(name, (short) 0);
            CCommon.GeqMap.put(name, false);
        }
    }

    private static Filter filter(short fc)
    {
        Filter f = new Filter();
        f.Type = 1;
        f.Fc = fc;
        return f;
    }
}
