package com.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.dsp.comm.DspModel;
import com.ui.aty.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CCommon
{
    /** Channel name to true while its EQ is a GEQ. */
    public static Map<String, Boolean> GeqMap = new HashMap<>();
    /** Linked channels, one entry a pair; edits of either are copied to the other. */
    public static Map<String, String> LinkMap = new HashMap<>();

    /** The channel linked with chn, or "". */
    public static String FindLinkChannel(String chn)
    {
        for (Map.Entry<String, String> pair : LinkMap.entrySet()) {
            if (pair.getKey().equals(chn)) return pair.getValue();
            if (pair.getValue().equals(chn)) return pair.getKey();
        }
        return "";
    }

    /** Copies item index of kind ("Eq") from chn to its linked channel and sends it. */
    public static void SendLink(String kind, String chn, int index)
    {
        String other = FindLinkChannel(chn);
        if (other.equals("") || !kind.equals("Eq")) return;
        List<DspModel.Eq> bands = CsysMess.Dm.EqList.get(other);
        if (bands.size() <= index) return;
        bands.get(index).Copy(CsysMess.Dm.EqList.get(chn).get(index));
        byte oId = Byte.valueOf(other.replace("Out", ""));
        AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte) 0, oId, (byte) index, bands.get(index), true);
    }

    public static View getViewByName(View root, String name)
    {
        Context context = root.getContext();
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    /** The speaker's label, such as "FL High" or "SUB L"; site 0 and side 0 is none. */
    public static String setOutputText(Context context, byte site, byte side, byte spk)
    {
        if (site == 0 && side == 0) return context.getString(R.string.None);
        int pos = site < 2 ? site * 2 + side - 1 : site == 2 ? 4 : 4 + side;
        String place = context.getResources().getStringArray(R.array.out_site)[pos];
        return (place + " " + context.getResources().getStringArray(R.array.out_spk)[spk]).trim();
    }

    /** Places view at x, y px inside its RelativeLayout. */
    public static void setLayoutXY(View view, int x, int y)
    {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }
}
