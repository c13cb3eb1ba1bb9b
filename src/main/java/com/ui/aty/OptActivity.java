package com.ui.aty;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.AppCompatActivity;

import com.dsp.comm.CsysMess;
import com.dsp.comm.DspModel;
import com.ui.common.DisplayUtil;
import com.ui.table.DataTable;

import java.io.IOException;
import java.io.InputStream;

/**
 * The EQ page of the output channels. Builds the model for the connected device's product, or
 * for the first product of the table while no device is connected.
 */
public class OptActivity extends AppCompatActivity
{
    /** The current output channel. */
    public static String Chn = "Out0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try (InputStream in = getAssets().open("device.tsv")) {
            CsysMess.DeviceDt = DataTable.Load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        DataTable.DataRow row;
        long proId;
        if (CsysMess.Bo != null) {
            proId = CsysMess.Bo.ProId;
            row = CsysMess.DeviceDt.Select("proid", String.valueOf(proId & 0x0000FFFFL)).GetRow(0);
        }
        else {
            row = CsysMess.DeviceDt.GetRow(0);
            proId = Long.parseLong(row.getValue("proid").toString());
        }
        CsysMess.Dm = new DspModel(proId, row);
        CsysMess.Dm.Online = CsysMess.Bo != null;

        final EqFragment fragment = new EqFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // The fragment's views exist once the window is first laid out.
        final View view = getWindow().getDecorView();
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int margin = DisplayUtil.dip2px(OptActivity.this, 8);
                fragment.initilControl(new int[]{margin, margin});
            }
        });
    }
}
