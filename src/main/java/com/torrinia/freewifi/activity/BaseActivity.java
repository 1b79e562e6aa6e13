/*
 * Base activity that turns off the options menu and gives subclasses three helpers: filling an
 * optional title bar from resource ids, showing a centered progress dialog, and showing short
 * toasts. setTitle looks views up by id, so it must run after setContentView. If the layout has no
 * title_layout, setTitle does nothing.
 */
package com.torrinia.freewifi.activity;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.torrinia.freewifi.R;

public class BaseActivity extends Activity {

    /**
     * Holds the runtime subclass's simple name, so each subclass gets its own tag without
     * overriding it.
     */
    public final String TAG = this.getClass().getSimpleName();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }


    /**
     * Each id that is 0 or less skips its part. For example, setTitle(0, R.string.log, 0) sets
     * only the title text and leaves the back arrow and option text as the layout has them.
     */
    protected void setTitle(int backImgId, int titleStrId, int titleOptionStrId) {
        View layoutView = findViewById(R.id.title_layout);
        if (layoutView != null) {
            if (backImgId > 0) {
                ImageView backView = (ImageView) findViewById(R.id.title_back);
                backView.setImageResource(backImgId);
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow behaves like the system back key.
                        onBackPressed();
                    }
                });
            }
            if (titleStrId > 0) {
                TextView titleView = (TextView) findViewById(R.id.title_text);
                titleView.setText(titleStrId);
            }
            if (titleOptionStrId > 0) {
                TextView optionView = (TextView) findViewById(R.id.title_option_text);
                optionView.setText(titleOptionStrId);
                optionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog is already shown when returned, so the caller keeps it in order to dismiss it
     * later.
     */
    public DialogPlus showProgress(boolean cancelable, OnCancelListener listener) {
        DialogPlus dialogPlus = new DialogPlus.Builder(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_progress))
                .setBackgroundColorResourceId(R.color.transparent)
                .setGravity(DialogPlus.Gravity.CENTER)
                .setCancelable(cancelable)
                .setOnCancelListener(listener).create();
        dialogPlus.show();
        return dialogPlus;
    }

    public void showToast(int toastStrId) {
        Toast.makeText(this, toastStrId, Toast.LENGTH_SHORT).show();
    }
}
