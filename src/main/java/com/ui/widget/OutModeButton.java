package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A speaker button of the output-mode dialog, tagged "site,side,spk".
 */
public class OutModeButton extends Button
{
    /** The output channel that holds this speaker. */
    private String channel = "";

    public OutModeButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setChannel(String chn)
    {
        channel = chn;
    }
}
