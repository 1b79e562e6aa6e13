/*
 * Stand-in for the DialogPlus library (its served release lacks the members this app calls).
 */
package com.orhanobut.dialogplus;

public interface OnCancelListener {

    void onCancel(DialogPlus dialog);
}
