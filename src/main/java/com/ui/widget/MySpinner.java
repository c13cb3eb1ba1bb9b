package com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ui.aty.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A text on a background image; tapped, it offers its list.
 */
public class MySpinner extends FrameLayout
{
    public interface OnItemSelectedListener
    {
        void onItemSelected(Context context, int position);
    }

    private final TextView text;
    private List<String> data = new ArrayList<>();
    private OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                .setItems(data.toArray(new String[0]), (dialog, which) -> {
                    if (listener != null) listener.onItemSelected(getContext(), which);
                })
                .show());
    }

    public void setText(String s)
    {
        text.setText(s);
    }

    public void setTextSize(float sp)
    {
        text.setTextSize(sp);
    }

    /** colorRes is a colour resource. */
    public void setTextColor(int colorRes)
    {
        text.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setBackImage(int drawableRes)
    {
        setBackgroundResource(drawableRes);
    }

    public void setData(List<String> list)
    {
        data = list;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l)
    {
        listener = l;
    }
}
