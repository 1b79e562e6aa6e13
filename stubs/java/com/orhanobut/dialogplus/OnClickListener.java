/*
 * Stand-in for the DialogPlus library (its served release lacks the members this app calls).
 */
package com.orhanobut.dialogplus;

import android.view.View;

public interface OnClickListener {

    /**
     * A view of the header or the footer was clicked.
     */
    void onClick(DialogPlus dialog, View view);
}
