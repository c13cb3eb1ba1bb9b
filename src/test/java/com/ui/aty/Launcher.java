package com.ui.aty;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ble.BleLink;
import com.ble.DspDevice;
import com.dsp.comm.CsysMess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as README says (mvn -q test -Dtest=Launcher): connects the stand-in DSP, opens
 * OptActivity in landscape and prints the EQ page and what the device holds. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launcher
{
    @Test
    public void run()
    {
        DspDevice device = new DspDevice(0x10001001L);
        // Set before buildActivity so that OptActivity already finds this link in the shared
        // static field when its setup runs.
        CsysMess.Bo = new BleLink(device.ProId, device.fromDevice, device.toDevice);
        OptActivity activity = Robolectric.buildActivity(OptActivity.class).setup().get();
        // Runs the work still queued on the main thread, so the views read below already show what
        // that queued work sets.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the low 16 bits are printed; a ProId of 0x10001001L would show as 0x1001, that is
        // 4097.
        StringBuilder out = new StringBuilder("EQ page, product " + (CsysMess.Dm.DevInfo.ProId & 0xFFFF) + "\nChannels:");
        for (int i = 0; i < 16; i++) {
            // Looks up the buttons Out0 to Out15 by resource name, so the layout must define an id
            // for each.
            Button btn = activity.findViewById(activity.getResources().getIdentifier("Out" + i, "id", activity.getPackageName()));
            // Hidden channels are skipped; an asterisk follows the button whose tag equals the
            // selected channel OptActivity.Chn.
            if (btn.getVisibility() == View.VISIBLE)
                out.append(' ').append(btn.getText()).append(btn.getTag().equals(OptActivity.Chn) ? "*" : "");
        }
        out.append("\nBands of ").append(OptActivity.Chn).append(':');
        LinearLayout bands = activity.findViewById(R.id.rel_eqlist);
        for (int i = 0; i < bands.getChildCount(); i++) {
            LinearLayout band = (LinearLayout) bands.getChildAt(i);
            out.append("\n ");
            for (int j = 0; j < band.getChildCount(); j++) {
                // Button extends TextView, so any button in a band row is printed along with the
                // plain labels.
                if (band.getChildAt(j) instanceof TextView) out.append(' ').append(((TextView) band.getChildAt(j)).getText());
            }
        }
        // Bands only has entries for channels whose bands differ from their defaults, so "none"
        // means no EQ change has reached the device.
        out.append("\nDevice holds changed bands: ").append(device.Bands.isEmpty() ? "none" : device.Bands.keySet());
        System.out.println(out);
    }
}
