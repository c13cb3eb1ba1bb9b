package com.ui.filter;

import android.view.View;

public interface EqCallback
{
    /** The curve has its size. */
    void onInitiCallback(View view);

    void onPressCallback(View view, int type, int index);

    void onValueChanged(View view, int type, int index);
}
