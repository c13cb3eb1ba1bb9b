package com.ui.mydialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.ui.aty.R;

public class TipDialog
{
    public interface OnSelectedListener
    {
        /** index is 0 for Yes and -1 for Cancel. */
        void selected(String val, long index);
    }

    public static void showYesCancelDialog(final Context context, int title, int message, boolean cancelable, final OnSelectedListener mListener)
    {
        new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.Yes, (dialog, which) -> mListener.selected(context.getString(R.string.Yes), 0))
                .setNegativeButton(R.string.Cancel, (dialog, which) -> mListener.selected(context.getString(R.string.Cancel), -1))
                .show();
    }
}
