package com.ui.common;

public interface IFragment
{
    void refreshForm();

    /** Places the controls once the views are laid out; offsets are margins in px. */
    void initilControl(int[] offsets);
}
