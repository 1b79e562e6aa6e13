/*
 * Stand-in for the DialogPlus library (its served release lacks the members this app calls):
 * the dialog's content, given as a layout.
 */
package com.orhanobut.dialogplus;

/**
 * The library's ViewHolder can also be built from a View.
 */
public class ViewHolder {

    final int layoutId;

    public ViewHolder(int layoutId) {
        this.layoutId = layoutId;
    }
}
