package com.ui.aty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ble.BleLink;
import com.ble.DspDevice;
import com.dsp.comm.CsysMess;
import com.dsp.comm.DspModel;
import com.ui.common.CCommon;
import com.ui.filter.EqList;
import com.ui.widget.EqView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The EQ page, started as the app starts it, against the stand-in DSP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class EqPageTest
{
    private static final int GAIN = 2, Q = 3, FC = 4, BYPASS = 5;
    private DspDevice device;
    private OptActivity page;

    @Before
    public void connect()
    {
        OptActivity.Chn = "Out0";
        CCommon.LinkMap.clear();
        device = new DspDevice(0x00011001L);
        CsysMess.Bo = new BleLink(device.ProId, device.fromDevice, device.toDevice);
    }

    private OptActivity start()
    {
        page = Robolectric.buildActivity(OptActivity.class).setup().get();
        idle();
        return page;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button channel(int i)
    {
        return page.findViewById(page.getResources().getIdentifier("Out" + i, "id", page.getPackageName()));
    }

    private EqView band(int i)
    {
        return (EqView) ((LinearLayout) page.findViewById(R.id.rel_eqlist)).getChildAt(i);
    }

    private static String text(EqView band, int child)
    {
        return ((TextView) band.getChildAt(child)).getText().toString();
    }

    private static List<DspModel.Eq> bands(String chn)
    {
        return CsysMess.Dm.EqList.get(chn);
    }

    private static AlertDialog dialog()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button)
    {
        dialog().getButton(button).performClick();
        idle();
    }

    private static SeekBar seekBar(View v)
    {
        if (v instanceof SeekBar) return (SeekBar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void opensThePageOfTheProduct()
    {
        CsysMess.Bo = null;
        start();
        assertFalse(CsysMess.Dm.Online);
        assertEquals(4097, CsysMess.Dm.DevInfo.ProId);
        assertEquals(10, ((LinearLayout) page.findViewById(R.id.rel_eqlist)).getChildCount());

        connect();
        CsysMess.Bo = new BleLink(0x00021002L, device.fromDevice, device.toDevice);
        start();
        assertTrue(CsysMess.Dm.Online);
        for (int i = 0; i < 16; i++) assertEquals(i < 4 ? View.VISIBLE : View.INVISIBLE, channel(i).getVisibility());
        assertEquals(Color.RED, channel(0).getCurrentTextColor());
        assertEquals(Color.GRAY, channel(1).getCurrentTextColor());
        assertEquals(5, ((LinearLayout) page.findViewById(R.id.rel_eqlist)).getChildCount());
        assertEquals("1000Hz", text(band(2), FC));
        assertEquals("Q 1.00", text(band(2), Q));
        EqList curve = page.findViewById(R.id.eqList);
        assertEquals(0f, curve.getResponse(1000), 0.1f);
        assertEquals(-3f, curve.getResponse(20), 0.1f);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void switchingChannelRecoloursAndRefillsTheBands()
    {
        CCommon.LinkMap.put("Out2", "Out3");
        start();
        bands("Out2").get(0).Gain = 600;
        CCommon.GeqMap.put("Out2", true);
        channel(2).performClick();
        assertEquals("Out2", OptActivity.Chn);
        assertEquals(Color.RED, channel(2).getCurrentTextColor());
        assertEquals(Color.RED, channel(3).getCurrentTextColor());
        assertEquals(Color.GRAY, channel(0).getCurrentTextColor());
        assertEquals("6.0dB", text(band(0), GAIN));
        assertEquals("GEQ", ((Button) page.findViewById(R.id.btn_peq)).getText().toString());
    }

    @Test
    public void valueDialogEditsTheBandAndSendsOnceAfterTheDebounce() throws InterruptedException
    {
        CCommon.LinkMap.put("Out0", "Out1");
        start();
        AtomicInteger sets = new AtomicInteger();
        CsysMess.Bo.addDeviceCallbackListener((proId, err, data) -> {
            if (err == 0 && data[1] == (byte) 0xB1) sets.incrementAndGet();
        });
        band(2).getChildAt(GAIN).performClick();
        SeekBar bar = seekBar(dialog().getWindow().getDecorView());
        bar.setProgress(185);
        bar.setProgress(190);
        assertEquals(400, bands("Out0").get(2).Gain);
        assertEquals("4.0dB", text(band(2), GAIN));
        assertEquals(4f, ((EqList) page.findViewById(R.id.eqList)).getResponse(125), 0.1f);
        assertTrue(device.Bands.isEmpty());

        for (int i = 0; i < 50 && device.Bands.size() < 2; i++) Thread.sleep(100);
        idle();
        assertEquals(2, sets.get());
        assertEquals(400, device.Bands.get(0).get(2)[2]);
        assertEquals(400, device.Bands.get(1).get(2)[2]);
        assertEquals(400, bands("Out1").get(2).Gain);

        band(2).getChildAt(FC).performClick();
        seekBar(dialog().getWindow().getDecorView()).setProgress(180);
        assertEquals(200, bands("Out0").get(2).Fc);
        assertEquals("200Hz", text(band(2), FC));
    }

    @Test
    public void bypassTapTogglesAndSendsAtOnce()
    {
        start();
        band(1).getChildAt(BYPASS).performClick();
        assertEquals(1, bands("Out0").get(1).Bypass);
        assertEquals("BYP", text(band(1), BYPASS));
        assertEquals(1, device.Bands.get(0).get(1)[4]);
        band(1).getChildAt(BYPASS).performClick();
        assertEquals(0, device.Bands.get(0).get(1)[4]);
    }

    @Test
    public void draggingChangesTheBandAndReleaseSendsIt()
    {
        start();
        SeekBar fader = (SeekBar) band(0).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        float y = fader.getHeight() / 2f;
        fader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fader.getWidth() / 2f, y, 0));
        fader.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fader.getWidth() - 1, y, 0));
        short dragged = bands("Out0").get(0).Gain;
        assertTrue(dragged > 0);
        assertTrue(device.Bands.isEmpty());
        fader.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, fader.getWidth() - 1, y, 0));
        assertEquals(bands("Out0").get(0).Gain, device.Bands.get(0).get(0)[2]);
    }

    @Test
    public void resetEqRestoresTheDefaultsOnYesOnly()
    {
        start();
        band(3).getChildAt(BYPASS).performClick();
        CCommon.LinkMap.put("Out0", "Out1");
        bands("Out0").get(0).Gain = 500;
        bands("Out1").get(4).Gain = 300;

        page.findViewById(R.id.btn_reset_eq).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(500, bands("Out0").get(0).Gain);

        page.findViewById(R.id.btn_reset_eq).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, bands("Out0").get(0).Gain);
        assertEquals(0, bands("Out0").get(3).Bypass);
        assertEquals(250, bands("Out0").get(3).Fc);
        assertEquals(300, bands("Out0").get(4).Gain);
        assertEquals("3.0dB", text(band(4), GAIN));
        assertTrue(device.Bands.isEmpty());
    }

    @Test
    public void peqButtonSwitchesToGeqAfterAskingAndBackAtOnce()
    {
        start();
        Button peq = page.findViewById(R.id.btn_peq);
        bands("Out0").get(0).Gain = 500;
        peq.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(CCommon.GeqMap.get("Out0"));
        assertEquals("GEQ", peq.getText().toString());
        assertEquals(0, bands("Out0").get(0).Gain);

        Dialog tip = ShadowDialog.getLatestDialog();
        band(0).getChildAt(Q).performClick();
        band(0).getChildAt(FC).performClick();
        assertSame(tip, ShadowDialog.getLatestDialog());

        bands("Out0").get(0).Gain = 500;
        peq.performClick();
        assertFalse(CCommon.GeqMap.get("Out0"));
        assertEquals("PEQ", peq.getText().toString());
        assertSame(tip, ShadowDialog.getLatestDialog());
        assertEquals(500, bands("Out0").get(0).Gain);
    }

    @Test
    public void savePresetWaitsForTheDevicesAnswer() throws ReflectiveOperationException
    {
        Robolectric.buildActivity(OptActivity.class).setup().destroy();
        start();
        // The page that is gone no longer listens to the link.
        for (String name : new String[]{"callbacks", "offLineListeners"}) {
            Field listeners = BleLink.class.getDeclaredField(name);
            listeners.setAccessible(true);
            assertEquals(1, ((List<?>) listeners.get(CsysMess.Bo)).size());
        }
        CsysMess.Dm.PstInfo.Current = 2;
        bands("Out0").get(0).Gain = 500;
        band(0).getChildAt(BYPASS).performClick();
        page.findViewById(R.id.btn_save_preset).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        idle();
        assertFalse(wait.isShowing());
        assertArrayEquals(device.Bands.get(0).get(0), device.Presets.get(2).get(0).get(0));

        device.Reachable = false;
        page.findViewById(R.id.btn_save_preset).performClick();
        wait = ShadowDialog.getLatestDialog();
        idle();
        assertFalse(CsysMess.Dm.Online);
        assertTrue(wait.isShowing());
        wait.cancel();
        page.findViewById(R.id.btn_save_preset).performClick();
        assertSame(wait, ShadowDialog.getLatestDialog());
    }
}
