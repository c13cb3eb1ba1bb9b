/*
 * Shows a list dialog of sources with an optional attenuation spinner, and reports the tapped
 * entry's id and the attenuation byte through OnSelectedListener. All state lives in static fields
 * shared by the item, close and spinner handlers. A second call therefore replaces the listener,
 * dialog and values that the first call's handlers use.
 */
package com.ui.mydialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dsp.comm.CsysMess;
import com.ui.aty.R;
import com.ui.widget.MySpinner;

import java.util.ArrayList;
import java.util.List;

public class SrcDialog {

    public static void showListSrcDialog(Context context, List<String> list, int title, boolean ismain, final OnSelectedListener mListener) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.srcdialog, null);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        ListView lv = view.findViewById(R.id.lv);
        TextView txt = view.findViewById(R.id.txt_title);
        txt.setText(title);
        // Reset on every show. The item click dismisses the dialog right after setting this, so
        // the close button reports -1.
        _selectIndex = -1;
        // With ismain the attenuation row is hidden, yet _val still carries the stored value to
        // the listener.
        if (ismain) {
            LinearLayout ll = view.findViewById(R.id.ll_src_value);
            ll.setVisibility(View.GONE);
        }


        DialogItemAdapter adapter = new DialogItemAdapter(context, list);
        lv.setAdapter(adapter);

        _mListener = mListener;

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the adapter's row id, not the list position.
                _selectIndex = id;
                if (_mListener != null)
                    _mListener.selected(_selectIndex, _val);
                alertDialog1.dismiss();
            }
        });

        Button btn = view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Close also calls the listener, so callers must treat index -1 as no pick.
                if (_mListener != null)
                    _mListener.selected(_selectIndex, _val);
                alertDialog1.dismiss();
            }
        });


        final MySpinner btn_atten = view.findViewById(R.id.btn_atten_value);
        btn_atten.setTextColor(R.color.darkgray);
        // The label and _val start from the stored attenuation, so a pick that leaves the spinner
        // alone hands that value on.
        _val = CsysMess.Dm.SrcAtten.Value;
        btn_atten.setText(CsysMess.Dm.SrcAtten.Value + "%");
        btn_atten.setTextSize(14f);
        btn_atten.setBackImage(R.drawable.btn_style_arcatt);
        final List<String> vlist = new ArrayList<String>();
        vlist.add("0%");
        vlist.add("30%");
        vlist.add("50%");
        vlist.add("80%");
        vlist.add("100%");
        btn_atten.setData(vlist);
        btn_atten.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Context context, int position) {
                // "80%" becomes "80" and then the byte 80; every choice in vlist fits in a byte.
                String s = vlist.get(position).replace("%", "");
                _val = Byte.valueOf(s);
                btn_atten.setText(vlist.get(position));
            }
        });

        alertDialog1 = alertBuilder.create();
        alertDialog1.show();
        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        // Four fifths of the screen width, with the division done first: 1080 px gives 216, and
        // 216 times 4 = 864 px.
        lp.width = (dm.widthPixels / 5) * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        window.setContentView(view);
    }

    public interface OnSelectedListener {
        void selected(long selectIndex, byte value);
    }

    private static long _selectIndex = -1;

    private static AlertDialog alertDialog1;
    private static OnSelectedListener _mListener;
    /**
     * Attenuation handed to the listener; set from CsysMess.Dm.SrcAtten.Value on each show and
     * replaced by spinner picks.
     */
    private static byte _val = 0;

}
