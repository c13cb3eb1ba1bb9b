package com.ui.mydialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per string; a row's id is its position.
 */
public class DialogItemAdapter extends ArrayAdapter<String>
{
    public DialogItemAdapter(Context context, List<String> list)
    {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
