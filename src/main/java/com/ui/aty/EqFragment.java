/*
 * Shows and edits the equalizer of the selected output channel, keeping the shared model in
 * CsysMess.Dm, sixteen channel buttons, a row of EqView bands and the EqList curve in step.
 * onCreateView registers for device replies and off-line notices, reads the product's slope table
 * and wires the reset, PEQ/GEQ, save and channel buttons. initilControl later places the buttons
 * from measured sizes and builds the bands through InitiEqList. Band edits go from an EqView into
 * CsysMess.Dm.EqList, then to the curve, then to the device through AmFunBuild.ChEqSet and
 * CCommon.SendLink, either at once or after a 300 ms Timer that reads the static OptActivity.Chn
 * and eqId when it fires. A save sets _sending and shows a wait dialog that the next device
 * callback closes.
 */
package com.ui.aty;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ble.LogUtils;
import com.dsp.comm.AmFunBuild;
import com.dsp.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.DisplayUtil;
import com.ui.common.IFragment;
import com.ui.filter.EqCallback;
import com.ui.filter.EqList;
import com.ui.mydialog.TipDialog;
import com.ui.mydialog.ValueDialog;
import com.ui.table.DataTable;
import com.ui.widget.EqView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EqFragment extends Fragment implements EqCallback, IFragment, DeviceCallback, DeviceOffLineListener
{

    /**
     * Index of the band touched last. It is static, so every instance shares it. MyChSendTask
     * reads it when the timer fires, not when the send is scheduled, so a delayed send covers
     * whichever band was edited last.
     */
    private static int eqId = 0;
    /**
     * Curve view found in onCreateView; it receives every band, high-pass and low-pass value so
     * the response is drawn from the model.
     */
    private EqList eqList = null;
    /**
     * Slope codes for the product, as hex text. refreshForm indexes this list by the Type of a
     * high-pass or low-pass filter.
     */
    private List<String> eqValList = new ArrayList<String>();
    /**
     * Non-null only while a delayed send is pending, so a burst of edits inside 300 ms schedules a
     * single ChEqSet. It is volatile because the timer thread clears it while the UI thread tests
     * it.
     */
    private volatile Timer mSendtimer;
    /**
     * Wait dialog created by ShowDialog for a preset save and dismissed by onDeviceCallback.
     */
    private Dialog pDlog = null;
    /**
     * Set by the save button; while true, the next device reply closes the wait dialog. An
     * off-line notice clears it.
     */
    private boolean _sending = false;


    /**
     * Inflates the page, registers the device listeners and wires every button. Positions are set
     * later in initilControl, which needs measured widths.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fgt_eq, container, false);

        /*蓝牙*/
        if (CsysMess.Bo != null) {
            // These registrations are undone in onDestroyView; between the two, each device reply
            // reaches onDeviceCallback and each off-line notice reaches onDeviceOffLine.
            CsysMess.Bo.addDeviceCallbackListener(this);
            CsysMess.Bo.addDeviceOffLineListener(this);
        }

        /*取Eq下拉列表*/
        String pid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0x0000FFFFL);
        // ProId is masked to its low 16 bits and turned into decimal text to key the product row,
        // so ProId 0x00120005 looks up "5". Only the first matching row is read.
        DataTable dev = CsysMess.DeviceDt.Select("proid", pid);
        // typelist has its newlines removed and is split on '|'. The part after the first bar is
        // then split on commas, so "x|0x0C,0x18" yields the entries "0x0C" and "0x18".
        String[] arr = dev.GetRow(0).getValue("typelist").toString().replace("\n", "").split("\\|")[1].split(",");
        // Arrays.asList returns a fixed-size list backed by the array; the list is only read
        // afterwards.
        eqValList = Arrays.asList(arr);


        eqList = view.findViewById(R.id.eqList);
        // The curve calls back through EqCallback; onInitiCallback uses this to redraw from the
        // model once the curve is ready.
        eqList.addCallbackListener(this);

        Button btn_reset = (Button) getViewByName(view, "btn_reset_eq");
        btn_reset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // resetEq asks for confirmation before it changes anything.
                resetEq(view);
            }
        });

        final Button btn_peq = (Button) getViewByName(view, "btn_peq");
        btn_peq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // GeqMap holds the GEQ flag per channel. Leaving GEQ needs no confirmation and
                // sends nothing to the device. It clears the flag for this channel and its linked
                // channel and changes only the look of the button and the bands.
                if (CCommon.GeqMap.get(OptActivity.Chn)) {
                    CCommon.GeqMap.put(OptActivity.Chn, false);

                    // An empty string means the channel has no linked channel.
                    String other = CCommon.FindLinkChannel(OptActivity.Chn);
                    if (!other.equals("")) {
                        CCommon.GeqMap.put(other, false);
                    }

                    btn_peq.setBackgroundResource(CCommon.GeqMap.get(OptActivity.Chn) ? R.drawable.btn_style_saves_selected : R.drawable.btn_style_saves);

                    LinearLayout rel = getView().findViewById(R.id.rel_eqlist);
                    for (int i = 0; i < rel.getChildCount(); i++) {
                        EqView eq = (EqView) rel.getChildAt(i);
                        // Each band view in the row is switched to the PEQ look.
                        eq.setEqTp(CCommon.GeqMap.get(OptActivity.Chn) ? EqView.EqType.Geq : EqView.EqType.Peq);
                    }
                    btn_peq.setTextColor(CCommon.GeqMap.get(OptActivity.Chn) ? Color.WHITE : Color.rgb(0, 191, 255));
                    btn_peq.setText(!CCommon.GeqMap.get(OptActivity.Chn) ? R.string.Peq : R.string.Geq);
                }
                else {
                    // Entering GEQ resets every band, so it asks first. The reset matches resetEq,
                    // and the GEQ flag is set only after the model and views are refilled.
                    TipDialog.showYesCancelDialog(view.getContext(), R.string.Geq, R.string.GeqTip, true, new TipDialog.OnSelectedListener()
                    {
                        @Override
                        public void selected(String val, long index)
                        {
                            // An index of -1 is the cancel choice; nothing changes then.
                            if (index == -1) return;

                            String pid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0x0000FFFFL);
                            DataTable dev = CsysMess.DeviceDt.Select("proid", pid);

                            // eqfc gives a default Fc for each band by position, and eqq gives one
                            // Q for all bands. Both are stored as they appear in the table; Q is
                            // later shown divided by 100.
                            String[] eqfcs = dev.GetRow(0).getValue("eqfc").toString().split(",");
                            String eqq = dev.GetRow(0).getValue("eqq").toString();

                            String other = CCommon.FindLinkChannel(OptActivity.Chn);

                            // Each band of this channel is set to zero gain, the default Q and Fc,
                            // and not bypassed. eqfcs needs at least one entry per band.
                            for (int i = 0; i < CsysMess.Dm.EqList.get(OptActivity.Chn).size(); i++) {
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain = 0;
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q = Short.valueOf(eqq);
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc = Short.valueOf(eqfcs[i]);
                                CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass = 0;

                                if (!other.equals("")) {
                                    if (CsysMess.Dm.EqList.get(other).size() > i) {
                                        // Copy is called on this channel's band with the linked
                                        // channel's band of the same index. It is skipped for
                                        // indexes the linked channel lacks.
                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Copy(CsysMess.Dm.EqList.get(other).get(i));//CH1 <-- CH2
                                    }
                                }
                            }
                            LinearLayout rel = getView().findViewById(R.id.rel_eqlist);
                            for (int i = 0; i < rel.getChildCount(); i++) {
                                EqView eq = (EqView) rel.getChildAt(i);
                                int id = eq.getId();
                                // View ids are the band indexes set in InitiEqList, so get(id)
                                // picks the matching band.
                                eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Gain);
                                eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Q);
                                eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Fc);
                                eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Bypass);
                            }

                            // The flag is set for both linked channels, so switching to the linked
                            // channel shows GEQ as well.
                            CCommon.GeqMap.put(OptActivity.Chn, true);
                            if (!other.equals("")) {
                                CCommon.GeqMap.put(other, true);
                            }

                            btn_peq.setBackgroundResource(CCommon.GeqMap.get(OptActivity.Chn) ? R.drawable.btn_style_saves_selected : R.drawable.btn_style_saves);

                            for (int i = 0; i < rel.getChildCount(); i++) {
                                EqView eq = (EqView) rel.getChildAt(i);
                                eq.setEqTp(CCommon.GeqMap.get(OptActivity.Chn) ? EqView.EqType.Geq : EqView.EqType.Peq);
                            }
                            btn_peq.setTextColor(CCommon.GeqMap.get(OptActivity.Chn) ? Color.WHITE : Color.rgb(0, 191, 255));
                            btn_peq.setText(CCommon.GeqMap.get(OptActivity.Chn) ? R.string.Geq : R.string.Peq);

                            // Redraws the curve and the band views from the reset model.
                            refreshForm();

                            //重置GEQ 已经将其他的EQ参数复制到本地的EQ中， 此处不需要再一次复制
                            byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                            // Channel names are "Out" plus a number, so "Out3" gives channel byte
                            // 3. A reset command is sent for this channel and then for the linked
                            // one.
                            AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, true);
                            //重置联动的Eq
                            if (!other.equals("")) {
                                byte oId = Byte.valueOf(other.replace("Out", ""));
                                AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte)0, oId, true);
                            }
                        }
                    });
                }
            }
        });

        Button btn_save = (Button) getViewByName(view, "btn_save_preset");
        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                  // When offline the click does nothing: no dialog is shown and _sending stays as
                  // it is.
                  if (!CsysMess.Dm.Online){
                      //离线时不发送保存指令
                      return;
                  }else{
                      //在线才有保存指令
                      _sending = true;
                      // The dialog stays up until onDeviceCallback sees _sending and dismisses it,
                      // or the user cancels it.
                      ShowDialog(view.getContext().getString(R.string.Wait));
                      // The current preset slot is saved under its own number as its name, so slot
                      // 2 is saved as "2".
                      byte pindex = CsysMess.Dm.PstInfo.Current;
                      String pname = String.valueOf(pindex);
                      AmFunBuild.PstSave(CsysMess.Dm.DevInfo.ProId, pindex, pname, true);
                  }
            }

        });

        // Colours the sixteen channel buttons: the selected channel gets red text on the selected
        // background, the linked channel red text on the normal background, and all others grey.
        String other = CCommon.FindLinkChannel(OptActivity.Chn);
        String Ex = "Out";
        for (int i = 0; i < 16; i++) {
            String name = Ex + i;
            // Looked up by resource name, so the layout must define ids Out0 through Out15.
            Button btn = (Button) getViewByName(view, name);
            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // setChn takes the channel name from the button's tag, so each tag must read
                    // like "Out5".
                    setChn(v);
                }
            });

            //字体色和背景
            int id = name.equals(OptActivity.Chn) ? Color.RED : Color.GRAY;
            btn.setTextColor(id);
            id = name.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal;
            btn.setBackgroundResource(id);

            //关联通道
            if (name.equals(other)) {
                btn.setTextColor(Color.RED);
            }
        }


        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Undoes the registration made in onCreateView, so a page that is gone gets no callbacks.
        if (CsysMess.Bo != null) {
            CsysMess.Bo.removeDeviceCallbackListener(this);
            CsysMess.Bo.removeDeviceOffLineListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Confirms, then returns every band of the selected channel to the product defaults, applies
     * the linked channel's values, redraws, and sends a reset for each affected channel. The GEQ
     * flag is not touched here.
     */
    private void resetEq(View view)
    {
        TipDialog.showYesCancelDialog(view.getContext(), R.string.ResetEQ, R.string.ResetEqTip, true, new TipDialog.OnSelectedListener()
        {
            @Override
            public void selected(String val, long index)
            {
                if (index == -1) return;

                String pid = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0x0000FFFFL);
                DataTable dev = CsysMess.DeviceDt.Select("proid", pid);
                // Same table values as the GEQ path: per-band Fc by position and one shared Q.
                String[] eqfcs = dev.GetRow(0).getValue("eqfc").toString().split(",");
                String eqq = dev.GetRow(0).getValue("eqq").toString();

                String other = CCommon.FindLinkChannel(OptActivity.Chn);

                for (int i = 0; i < CsysMess.Dm.EqList.get(OptActivity.Chn).size(); i++) {
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain = 0;
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q = Short.valueOf(eqq);
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc = Short.valueOf(eqfcs[i]);
                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass = 0;

                    if (!other.equals("")) {
                        if (CsysMess.Dm.EqList.get(other).size() > i) {
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Copy(CsysMess.Dm.EqList.get(other).get(i));//CH1 <-- CH2
                        }
                    }
                }
                // Band views carry their band index as id, so each view is refilled from its own
                // band.
                LinearLayout rel = getView().findViewById(R.id.rel_eqlist);
                for (int i = 0; i < rel.getChildCount(); i++) {
                    EqView eq = (EqView) rel.getChildAt(i);
                    int id = eq.getId();
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Bypass);
                }

                // Redraws the curve from the model after the views are refilled, so both show the
                // same values.
                refreshForm();

                //重置EQ 已经将其他的EQ参数复制到本地的EQ中， 此处不需要再一次复制
                byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, true);
                //重置联动的Eq
                if (!other.equals("")) {
                    byte oId = Byte.valueOf(other.replace("Out", ""));
                    AmFunBuild.ChEqReset(CsysMess.Dm.DevInfo.ProId, (byte)0, oId, true);
                }
            }
        });
    }

    /**
     * Makes the clicked button's channel current. It redraws with that channel, recolours the
     * buttons, rebuilds or refills the band row through InitiEqList, and then sets the mode button
     * and band look from the channel's GEQ flag.
     */
    private void setChn(View v)
    {
        OptActivity.Chn = v.getTag().toString();
        refreshForm(getView());
        //联动的通道
        String other = CCommon.FindLinkChannel(OptActivity.Chn);
        for (int i = 0; i < 16; i++) {
            String chName = "Out" + i;
            // Same name lookup as getViewByName, resolved against the fragment's root view.
            Button btn = getView().findViewById(getResources().getIdentifier(chName, "id", getContext().getPackageName()));
            int id = chName.equals(OptActivity.Chn) ? Color.RED : Color.GRAY;
            btn.setTextColor(id);
            id = chName.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal;
            btn.setBackgroundResource(id);
            //关联通道
            if (chName.equals(other)) {
                btn.setTextColor(Color.RED);
            }
        }
        InitiEqList();
        Button btn_peq = (Button) getViewByName(getView(), "btn_peq");
        btn_peq.setBackgroundResource(CCommon.GeqMap.get(OptActivity.Chn) ? R.drawable.btn_style_saves_selected : R.drawable.btn_style_saves);

        LinearLayout rel = getView().findViewById(R.id.rel_eqlist);
        for (int i = 0; i < rel.getChildCount(); i++) {
            EqView eq = (EqView) rel.getChildAt(i);
            eq.setEqTp(CCommon.GeqMap.get(OptActivity.Chn) ? EqView.EqType.Geq : EqView.EqType.Peq);
        }
        btn_peq.setTextColor(CCommon.GeqMap.get(OptActivity.Chn) ? Color.WHITE : Color.rgb(0, 191, 255));
        btn_peq.setText(CCommon.GeqMap.get(OptActivity.Chn) ? R.string.Geq : R.string.Peq);
    }

    /**
     * Resolves a view id from its resource name in this package, so buttons named with a running
     * index can be found in a loop.
     */
    private View getViewByName(View rootview, String name)
    {
        return rootview.findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    /**
     * Called by the curve once it is set up; a full refresh fills it with the current channel.
     */
    @Override
    public void onInitiCallback(View view)
    {
        refreshForm();
    }

    /**
     * Band presses and value changes on the curve are not acted on here; edits arrive through the
     * EqView listeners.
     */
    @Override
    public void onPressCallback(View view, int type, int index)
    {
        //不用支持
    }

    @Override
    public void onValueChanged(View view, int type, int index)
    {

    }

    //实现DeviceCallback接口
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data)
    {
        // Replies while no save is pending are ignored. After a save, the first reply closes the
        // wait dialog; the flag is cleared only when a dialog was open.
        if (!_sending) return;
        if (pDlog != null) {
            pDlog.dismiss();
            pDlog = null;
            _sending = false;
        }
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {
        // Clears the pending save, so a later reply no longer closes a dialog. An open dialog
        // stays until the user cancels it, which it allows.
        _sending = false;
    }

    //接口IFragment  //控制初始化
    @Override
    public void initilControl(int[] offsets)
    {
        // Places the controls from measured sizes, so it must run after layout. Any exception on
        // the way is shown as a toast instead of being thrown.
        try {

            String Ex = "Out";
            // A 4 dp gap, in pixels, goes before the first button and between buttons.
            int sp = DisplayUtil.dip2px(getContext(), 4);

            RelativeLayout rel = getView().findViewById(R.id.rel_ch);

            //初始化界面通道按键
            Button btn1 = (Button) getViewByName("Out0");
            // Every channel button is placed as if it had Out0's width.
            int mWidth = btn1.getWidth();

            // One button is shown per gain entry in the model; 8 are shown if no model exists.
            int count = CsysMess.Dm !=null? CsysMess.Dm.ChGainList.size(): 8;
            for (int i = 0; i < 16; i++) {
                String name = Ex + i;
                Button btn = (Button) getViewByName(name);

                if (i < count) {
                    btn.setVisibility(View.VISIBLE);
                    // With a 100 px button and an 8 px gap, button 3 goes at 300 + 8 + 24 = 332
                    // px. Each button is centred vertically in rel_ch.
                    int left = (mWidth * i) + sp + sp * i;
                    CCommon.setLayoutXY(btn, left, (rel.getHeight() - btn.getHeight()) / 2);
                }
                else {
                    // INVISIBLE hides the extra buttons but keeps their layout space, unlike GONE.
                    btn.setVisibility(View.INVISIBLE);
                }
            }

            RelativeLayout rel1 = getView().findViewById(R.id.rel_btn);


            Button btn_reset = (Button) getViewByName(getView(), "btn_reset_eq");
            Button btn_peq = (Button) getViewByName(getView(), "btn_peq");

            // The reset button sits offsets[0] + offsets[1] from the left and the mode button the
            // same distance from the right. With a 1000 px row, a 120 px button and offsets 10 and
            // 20, the mode button lands at x = 850.
            CCommon.setLayoutXY(btn_reset, offsets[0] + offsets[1], (rel1.getHeight() - btn_reset.getHeight()) / 2);
            CCommon.setLayoutXY(btn_peq, rel1.getWidth() - btn_peq.getWidth() - offsets[0] - offsets[1], (rel1.getHeight() - btn_peq.getHeight()) / 2);

            InitiEqList();

        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the band row matching the selected channel. When the child count differs, every view
     * is rebuilt with its listeners; otherwise the model values are only copied into the existing
     * views.
     */
    public void InitiEqList()
    {

        try {
            LinearLayout rel = getView().findViewById(R.id.rel_eqlist);
            HorizontalScrollView scrollView = getView().findViewById(R.id.sview_eq);

            // Eight bands fill the visible width and the rest scroll, so an 800 px view gives
            // bands 100 px wide.
            int w = scrollView.getWidth() / 8;

            int len = CsysMess.Dm.EqList.get(OptActivity.Chn).size();
            int count = rel.getChildCount();

            if (count != len) {
                rel.removeAllViews();

                // Reset so the shared band index stays valid for the new, possibly shorter list.
                eqId = 0;
                for (int i = 0; i < len; i++) {
                    final EqView eq = new EqView(getContext());
                    // The label is one-based, so band 0 shows "1".
                    String str = String.format("%01d", i + 1);
                    eq.setIdText(str);
                    // Id and tag both hold the band index; every handler below finds its band
                    // through getId.
                    eq.setId(i);
                    eq.setTag(i);
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass);
                    if (i == 0) eq.setSelected(true);

                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    layout.width = w;
                    eq.setLayoutParams(layout);

                    rel.addView(eq);

                    // A click on the bypass part toggles bypass and sends at once. A click on
                    // Gain, Q or Fc opens a value dialog instead.
                    eq.setOnMyClickListener(new EqView.IMyClick()
                    {
                        @Override
                        public void onMyClick(View v)
                        {
                            final EqView ev = (EqView) v;
                            eqId = v.getId();
                            if (ev.getValueType().equals("Bypass")) {
                                // Toggles between 1 and 0; any stored value other than 1 becomes
                                // 1.
                                if (CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass == 1) {
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = 0;
                                }
                                else {
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = 1;
                                }
                                ev.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                                // Gain and Q are stored in hundredths, while the curve takes real
                                // values, so a Gain of -350 is drawn as -3.5 dB.
                                eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type,
                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc,
                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f,
                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f,
                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                                byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                                // The bypass change is sent directly, without the delay timer.
                                AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, (byte)eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId), true);
                                CCommon.SendLink("Eq", OptActivity.Chn, eqId);
                            }
                            else {
                                // These defaults stay in force only when the value type is none of
                                // the three cases.
                                float minv = 0f;
                                float maxv = 20000f;
                                int rid = 0;
                                String unit = "";
                                float val = 0f;
                                int scale = 1;
                                switch (ev.getValueType()) {
                                    case "Gain":
                                        // Each case sets the range, unit, current value and the
                                        // scale passed to ValueDialog: 10 for Gain, 100 for Q and
                                        // 1 for Fc. Gain and Q are shown as their stored value
                                        // divided by 100.
                                        minv = -15f;
                                        maxv = 15f;
                                        rid = R.string.Gain;
                                        unit = "dB";

                                        val = CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f;
                                        scale = 10;
                                        break;

                                    case "Q":
                                        minv = 0.3f;
                                        maxv = 15f;
                                        rid = R.string.Q;
                                        unit = "";

                                        val = CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f;
                                        scale = 100;
                                        break;

                                    case "Fc":
                                        minv = 20f;
                                        maxv = 20000f;
                                        rid = R.string.Hz;
                                        unit = "Hz";

                                        val = CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc;
                                        scale = 1;
                                        break;

                                    default:
                                        break;
                                }
                                // The title uses the zero-based band index, while the channel
                                // label is one-based, so "Out2" shows as "CH 3".
                                String title = "EQ" + eqId + " " + getView().getContext().getString(rid);
                                int n = Integer.parseInt(OptActivity.Chn.replace("Out", "")) + 1;
                                ValueDialog.showListAlertDialog(getView().getContext(), minv, maxv, scale, title, val, unit, "CH " + n,
                                        new ValueDialog.OnValueChangedListener()
                                        {
                                            @Override
                                            public void valuechanged(float val)
                                            {
                                                switch (ev.getValueType()) {
                                                    case "Gain":
                                                        // The value is scaled back to hundredths and the
                                                        // cast truncates, so 0.707 becomes 70.
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain = (short) (val * 100);
                                                        ev.setGain(val);
                                                        break;
                                                    case "Q":
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q = (short) (val * 100);
                                                        ev.setQ(val);
                                                        break;
                                                    case "Fc":
                                                        // Fc is truncated to whole hertz.
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc = (short) val;
                                                        ev.setFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type,
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc,
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f,
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f,
                                                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                                                // The first change in a burst schedules a send 300
                                                // ms later; later changes only update the model. The
                                                // task then sends the newest values for the band in
                                                // eqId.
                                                if (null == mSendtimer) {
                                                    mSendtimer = new Timer();
                                                    mSendtimer.schedule(new MyChSendTask(), 300);
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    });

                    // Fires while a band is being dragged. The model takes the view's values, and
                    // sending is left to the delay timer.
                    eq.setOnMyValueChanged(new EqView.MyValueChanged()
                    {
                        @Override
                        public void OnMyValueChanged(View v)
                        {
                            EqView ev = (EqView) v;
                            eqId = v.getId();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc = ev.getDevFc();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q = ev.getDevQ();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain = ev.getDevGain();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = ev.getBypass();

                            eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                            if (null == mSendtimer) {
                                mSendtimer = new Timer();
                                mSendtimer.schedule(new MyChSendTask(), 300);
                            }
                        }
                    });

                    // On release the values are sent directly, so the final position reaches the
                    // device without waiting. A timer send that is still pending may follow with
                    // the same values.
                    eq.setonStopTrackingTouchListener(new EqView.IStopTrackingTouch()
                    {
                        @Override
                        public void onStopTrackingTouch(View v)
                        {
                            EqView ev = (EqView) v;
                            eqId = v.getId();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc = ev.getDevFc();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q = ev.getDevQ();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain = ev.getDevGain();
                            CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass = ev.getBypass();

                            eqList.setEq(eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Type,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Fc,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Gain / 100f,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Q / 100f,
                                    CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId).Bypass);

                            byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
                            AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, (byte)eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId), true);
                            CCommon.SendLink("Eq", OptActivity.Chn, eqId);
                        }
                    });
                }
            }
            else {
                // Same count: existing views are refilled by position, and eqId keeps its value.
                for (int i = 0; i < len; i++) {
                    EqView eq = (EqView) rel.getChildAt(i);
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass);
                }
            }
        } catch (Exception ex) {
            // A failure, such as the selected channel having no band list, is shown as a toast.
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    //IFragment   //UI界面刷新
    @Override
    public void refreshForm()
    {
        refreshForm(getView());
    }

    /**
     * Redraws the curve with the band count, each band, the high-pass as filter 1 and the low-pass
     * as filter 2, then refills the band views and recolours the channel buttons. The view
     * argument is used only for the button lookup.
     */
    private void refreshForm(View view)
    {
        try {

            LinearLayout rel = getView().findViewById(R.id.rel_eqlist);

            // The count is set first, so each setEq index below falls within the curve's bands.
            eqList.setPeqCount(CsysMess.Dm.EqList.get(OptActivity.Chn).size());

            for (int i = 0; i < CsysMess.Dm.EqList.get(OptActivity.Chn).size(); i++) {
                eqList.setEq(i, CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Type,
                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Fc,
                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Gain / 100f,
                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Q / 100f,
                        CsysMess.Dm.EqList.get(OptActivity.Chn).get(i).Bypass);

                EqView eq = (EqView) rel.getChildAt(i);
                // The row can hold fewer views than the channel has bands before InitiEqList
                // rebuilds it, so missing views are skipped.
                if (eq != null) {
                    int id = eq.getId();
                    eq.setDevGain(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Gain);
                    eq.setDevQ(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Q);
                    eq.setDevFc(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Fc);
                    eq.setBypass(CsysMess.Dm.EqList.get(OptActivity.Chn).get(id).Bypass);
                }
            }

            // The filter Type selects an entry of eqValList. That entry is read as hex after "0x"
            // is removed, so "0x18" gives 24.
            String str = eqValList.get(CsysMess.Dm.HpList.get(OptActivity.Chn).Type);
            // Values above 0x7F wrap when cast to byte: "0xFF" gives 255, stored as -1.
            byte slope = (byte) Integer.parseInt(str.replace("0x", ""), 16);
            eqList.setHlp(1, CsysMess.Dm.HpList.get(OptActivity.Chn).Fc, slope, CsysMess.Dm.HpList.get(OptActivity.Chn).Bypass);


            str = eqValList.get(CsysMess.Dm.LpList.get(OptActivity.Chn).Type);
            slope = (byte) Integer.parseInt(str.replace("0x", ""), 16);
            eqList.setHlp(2, CsysMess.Dm.LpList.get(OptActivity.Chn).Fc, slope, CsysMess.Dm.LpList.get(OptActivity.Chn).Bypass);


            String other = CCommon.FindLinkChannel(OptActivity.Chn);
            String Ex = "Out";
            for (int i = 0; i < 16; i++) {
                String name = Ex + i;
                Button btn = (Button) getViewByName(view, name);

                //字体色和背景
                int id = name.equals(OptActivity.Chn) ? Color.RED : Color.GRAY;
                btn.setTextColor(id);
                id = name.equals(OptActivity.Chn) ? R.drawable.opt_ch_selected : R.drawable.opt_ch_normal;
                btn.setBackgroundResource(id);

                //关联通道
                if (name.equals(other)) btn.setTextColor(Color.RED);
            }
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private View getViewByName(String name)
    {
        return getView().findViewById(getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }

    /**
     * Runs once on the timer thread. It sends the band in eqId of the channel in OptActivity.Chn
     * as they stand when it fires, plus the link update.
     */
    private class MyChSendTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Cleared before the model is read, so a change made while this runs schedules a send
            // of its own.
            Timer timer = mSendtimer;
            mSendtimer = null;
            LogUtils.v("TimerSend", "***********TimerSend**********");
            byte chId = Byte.valueOf(OptActivity.Chn.replace("Out", ""));
            AmFunBuild.ChEqSet(CsysMess.Dm.DevInfo.ProId, (byte)0, chId, (byte)eqId, CsysMess.Dm.EqList.get(OptActivity.Chn).get(eqId), true);
            CCommon.SendLink("Eq", OptActivity.Chn, eqId);

            // Timer.cancel from inside its own task lets this run finish and then ends the timer
            // thread.
            if (null != timer) {
                timer.cancel();
            }
        }
    }

    /**
     * Builds a cancelable wait dialog with a transparent window background and the given message.
     * It is stored in pDlog so onDeviceCallback can dismiss it.
     */
    private void ShowDialog(String text)
    {
        pDlog = new Dialog(getContext(), R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }
}
