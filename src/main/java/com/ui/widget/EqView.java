package com.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * One EQ band: its number, a gain fader (-15..15 dB), its Gain, Q and Fc, and a bypass mark. A tap
 * on a value calls IMyClick with getValueType() naming it; a GEQ band ignores taps on Q and Fc.
 * Gain and Q are kept in hundredths and Fc in Hz, as in the model.
 */
public class EqView extends LinearLayout
{
    public enum EqType
    {
        Peq, Geq
    }

    public interface IMyClick
    {
        void onMyClick(View v);
    }

    public interface MyValueChanged
    {
        void OnMyValueChanged(View v);
    }

    public interface IStopTrackingTouch
    {
        void onStopTrackingTouch(View v);
    }

    private final TextView txtId;
    private final SeekBar fader;
    private final TextView txtGain;
    private final TextView txtQ;
    private final TextView txtFc;
    private final TextView txtBypass;
    private short gain;
    private short q;
    private short fc;
    private byte bypass;
    private String valueType = "";
    private EqType eqTp = EqType.Peq;
    private IMyClick myClick;
    private MyValueChanged valueChanged;
    private IStopTrackingTouch stopTracking;

    public EqView(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        txtId = addText("");
        fader = new SeekBar(context);
        fader.setMax(300);
        addView(fader, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        txtGain = addText("Gain");
        txtQ = addText("Q");
        txtFc = addText("Fc");
        txtBypass = addText("Bypass");
        fader.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (!fromUser) return;
                setDevGain((short) (progress * 10 - 1500));
                if (valueChanged != null) valueChanged.OnMyValueChanged(EqView.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (stopTracking != null) stopTracking.onStopTrackingTouch(EqView.this);
            }
        });
    }

    private TextView addText(final String type)
    {
        TextView txt = new TextView(getContext());
        txt.setGravity(Gravity.CENTER);
        txt.setTextSize(11f);
        addView(txt);
        if (!type.isEmpty()) {
            txt.setOnClickListener(v -> {
                if (eqTp == EqType.Geq && (type.equals("Q") || type.equals("Fc"))) return;
                valueType = type;
                if (myClick != null) myClick.onMyClick(this);
            });
        }
        return txt;
    }

    public void setIdText(String text)
    {
        txtId.setText(text);
    }

    /** "Gain", "Q", "Fc" or "Bypass": the value last tapped. */
    public String getValueType()
    {
        return valueType;
    }

    public void setEqTp(EqType type)
    {
        eqTp = type;
        txtQ.setAlpha(type == EqType.Geq ? 0.4f : 1f);
        txtFc.setAlpha(type == EqType.Geq ? 0.4f : 1f);
    }

    public void setDevGain(short value)
    {
        gain = value;
        txtGain.setText(String.format(Locale.US, "%.1fdB", value / 100f));
        fader.setProgress((value + 1500) / 10);
    }

    public void setGain(float db)
    {
        setDevGain((short) (db * 100));
    }

    public short getDevGain()
    {
        return gain;
    }

    public void setDevQ(short value)
    {
        q = value;
        txtQ.setText(String.format(Locale.US, "Q %.2f", value / 100f));
    }

    public void setQ(float value)
    {
        setDevQ((short) (value * 100));
    }

    public short getDevQ()
    {
        return q;
    }

    public void setDevFc(short hz)
    {
        fc = hz;
        txtFc.setText(hz + "Hz");
    }

    public void setFc(float hz)
    {
        setDevFc((short) hz);
    }

    public short getDevFc()
    {
        return fc;
    }

    public void setBypass(byte value)
    {
        bypass = value;
        txtBypass.setText(value == 1 ? "BYP" : "ON");
        txtBypass.setTextColor(value == 1 ? Color.GRAY : Color.rgb(0, 150, 0));
    }

    public byte getBypass()
    {
        return bypass;
    }

    public void setOnMyClickListener(IMyClick listener)
    {
        myClick = listener;
    }

    public void setOnMyValueChanged(MyValueChanged listener)
    {
        valueChanged = listener;
    }

    public void setonStopTrackingTouchListener(IStopTrackingTouch listener)
    {
        stopTracking = listener;
    }
}
