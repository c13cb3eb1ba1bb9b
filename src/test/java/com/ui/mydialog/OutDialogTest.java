/*
 * Tests OutDialog, which lets the user assign an output channel to one speaker button, a position
 * and side, and hands the choice on through a callback. Each test builds OptActivity, writes
 * speaker choices straight into the shared CsysMess.Dm.OutModeList entries of other channels, then
 * opens the dialog for one channel. Buttons are then found by view name, and the tests check which
 * are enabled and what the callback receives.
 */
package com.ui.mydialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.dsp.comm.CsysMess;
import com.dsp.comm.DspModel;
import com.ui.aty.OptActivity;
import com.ui.aty.R;
import com.ui.common.CCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The output-mode dialog and the rules that limit the speakers offered. */
@RunWith(RobolectricTestRunner.class)
public class OutDialogTest
{
    private OptActivity activity;
    /**
     * Stays null until the dialog's callback runs, so assertNull(picked) proves that no choice was
     * handed on.
     */
    private Object[] picked;

    @Before
    public void start()
    {
        // Clears any link left in the shared static field, so each activity starts without one.
        CsysMess.Bo = null;
        activity = Robolectric.buildActivity(OptActivity.class).setup().get();
    }

    /**
     * Writes the chosen Site, Side and Spk of one channel into the shared model, as if that
     * channel already held a speaker.
     */
    private static void hold(String chn, int site, int side, int spk)
    {
        DspModel.OutMode mode = CsysMess.Dm.OutModeList.get(chn);
        mode.Site = (byte) site;
        mode.Side = (byte) side;
        mode.Spk = (byte) spk;
    }

    private Dialog open(String chn)
    {
        // The callback packs its four arguments into one array, so a whole pick can be compared
        // with a single assertArrayEquals.
        new OutDialog().showOutDialog(activity, chn, (text, site, side, spk) -> picked = new Object[]{text, site, side, spk});
        return ShadowDialog.getLatestDialog();
    }

    private static Button spk(Dialog dialog, String name)
    {
        // Speaker buttons are fetched by their view name from the decor view, not by R.id.
        return (Button) CCommon.getViewByName(dialog.getWindow().getDecorView(), name);
    }

    @Test
    public void pickHandsTheSpeakerOn()
    {
        // Out1 holds Site 0, Side 1, Spk 1 before the dialog for Out3 opens.
        hold("Out1", 0, 1, 1);
        Dialog dialog = open("Out3");
        // The title shows the channel index plus one, so Out3 reads CH 4.
        assertEquals("CH 4", ((TextView) dialog.findViewById(R.id.txt_ch)).getText().toString());
        assertEquals("FL High", spk(dialog, "spk_fl_0").getText().toString());
        assertEquals("SUB R", spk(dialog, "spk_sub_1").getText().toString());
        assertEquals(Color.WHITE, spk(dialog, "spk_fl_0").getCurrentTextColor());
        assertFalse(spk(dialog, "spk_fl_2").isEnabled());
        assertFalse(spk(dialog, "spk_fl_5").isEnabled());
        assertTrue(spk(dialog, "spk_fl_3").isEnabled());

        // OK with no speaker picked only shows the R.string.Choice toast and leaves the dialog
        // open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.Choice), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // fl_0 still gives no callback when picked, so at this point it is not a valid choice for
        // Out3.
        spk(dialog, "spk_fl_0").performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNull(picked);

        spk(dialog, "spk_fr_3").performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        // For fr_3 the callback receives its label and the bytes Site 0, Side 2, Spk 4, and OK
        // then closes the dialog.
        assertArrayEquals(new Object[]{"FR Low", (byte) 0, (byte) 2, (byte) 4}, picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void speakersHeldElsewhereLimitTheChoices()
    {
        // Five other channels hold speakers, so the dialog for Out5 has to leave out what they
        // hold.
        hold("Out0", 1, 1, 7);
        hold("Out1", 2, 3, 4);
        hold("Out2", 3, 1, 8);
        hold("Out3", 0, 2, 7);
        hold("Out4", 0, 2, 1);
        Dialog dialog = open("Out5");
        assertFalse(spk(dialog, "spk_fr_1").isEnabled());
        assertFalse(spk(dialog, "spk_rl_0").isEnabled());
        assertTrue(spk(dialog, "spk_rl_2").isEnabled());
        assertTrue(spk(dialog, "spk_rr_0").isEnabled());
        assertTrue(spk(dialog, "spk_c_0").isEnabled());
        assertFalse(spk(dialog, "spk_c_2").isEnabled());
        assertTrue(spk(dialog, "spk_sub_1").isEnabled());
        assertFalse(spk(dialog, "spk_sub_2").isEnabled());
        assertTrue(spk(dialog, "spk_fl_5").isEnabled());
        // btn_close dismisses the dialog; picked is not checked here.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        // Out2's own hold is still in place, yet sub_2, disabled for Out5, is offered when the
        // dialog is opened for Out2.
        dialog = open("Out2");
        assertTrue(spk(dialog, "spk_sub_2").isEnabled());
    }
}
