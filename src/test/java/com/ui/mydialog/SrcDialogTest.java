/*
 * Tests SrcDialog, a list of source names whose callback receives the tapped row index and an
 * attenuation byte. In the non-main form an attenuation button opens a second list. Its pick sets
 * the byte handed on with the next row tap, and a tap that skips it hands on
 * CsysMess.Dm.SrcAtten.Value instead. The main form hides the attenuation controls, and closing it
 * hands on -1.
 */
package com.ui.mydialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dsp.comm.CsysMess;
import com.ui.aty.OptActivity;
import com.ui.aty.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The source dialog. */
@RunWith(RobolectricTestRunner.class)
public class SrcDialogTest
{
    private OptActivity activity;
    /**
     * long, so the int expectations in assertEquals widen and the long overload compares them.
     */
    private long index;
    private byte value;

    @Before
    public void start()
    {
        CsysMess.Bo = null;
        activity = Robolectric.buildActivity(OptActivity.class).setup().get();
    }

    private Dialog open(boolean ismain)
    {
        // Three rows titled with R.string.app_name; ismain picks the form of the dialog.
        SrcDialog.showListSrcDialog(activity, Arrays.asList("AUX", "BT", "USB"), R.string.app_name, ismain, (i, v) -> {
            index = i;
            value = v;
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickHandsTheRowAndAttenuationOn()
    {
        Dialog dialog = open(false);
        dialog.findViewById(R.id.btn_atten_value).performClick();
        // The attenuation choices appear in the newest dialog, an AlertDialog over the source
        // list; item 2 is picked.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        // Drains the main looper so that the pick's queued work runs before the source row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) dialog.findViewById(R.id.lv)).performItemClick(1);
        assertEquals(1, index);
        // The third attenuation item leads to the byte 50 handed on with row 1, and the tap also
        // closes the dialog.
        assertEquals(50, value);
        assertFalse(dialog.isShowing());

        // A pick that leaves the spinner alone hands on the stored value, not the last pick.
        CsysMess.Dm.SrcAtten.Value = 30;
        dialog = open(false);
        shadowOf((ListView) dialog.findViewById(R.id.lv)).performItemClick(0);
        assertEquals(0, index);
        assertEquals(30, value);
    }

    @Test
    public void mainListHidesAttenuationAndCloseHandsMinusOne()
    {
        Dialog dialog = open(true);
        // In the main form the whole attenuation row is GONE, not just hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_src_value).getVisibility());
        dialog.findViewById(R.id.btn_close).performClick();
        // Closing without a pick calls back with index -1; the value is not checked.
        assertEquals(-1, index);
        assertFalse(dialog.isShowing());
    }
}
