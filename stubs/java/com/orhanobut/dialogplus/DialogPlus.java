/*
 * Stand-in for the DialogPlus library: its only served release lacks DialogPlus.Builder,
 * DialogPlus.Gravity and setBackgroundColorResourceId, which this app calls. A small working
 * replacement with the called members only: the header, the content and the footer shown one
 * under the other in a dialog over the activity.
 */
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class DialogPlus {

    /**
     * Only CENTER exists here; the library's Gravity also has TOP and BOTTOM.
     */
    public enum Gravity {
        CENTER(android.view.Gravity.CENTER);

        final int value;

        Gravity(int value) {
            this.value = value;
        }
    }

    private final Dialog dialog;
    private final LinearLayout root;

    DialogPlus(final Builder builder) {
        Context context = builder.context;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.backgroundColorResourceId == 0 ? Color.WHITE
                : context.getResources().getColor(builder.backgroundColorResourceId));
        LayoutInflater inflater = LayoutInflater.from(context);
        addPart(inflater, builder.headerId, builder.onClickListener);
        if (builder.contentHolder != null) {
            addPart(inflater, builder.contentHolder.layoutId, null);
        }
        addPart(inflater, builder.footerId, builder.onClickListener);

        // The library draws into the activity's decor view rather than opening a platform Dialog
        // as this stub does.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(builder.gravity.value);
        dialog.setCancelable(builder.cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (builder.onCancelListener != null) {
                    builder.onCancelListener.onCancel(DialogPlus.this);
                }
            }
        });
    }

    private void addPart(LayoutInflater inflater, int layoutId, OnClickListener listener) {
        if (layoutId != 0) {
            View part = inflater.inflate(layoutId, root, false);
            root.addView(part);
            if (listener != null) {
                listenToClicks(part, listener);
            }
        }
    }

    /**
     * Every view that holds no others reports its clicks to the listener.
     */
    private void listenToClicks(final View view, final OnClickListener listener) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listenToClicks(group.getChildAt(i), listener);
            }
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(DialogPlus.this, v);
                }
            });
        }
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private int headerId;
        private int footerId;
        private ViewHolder contentHolder;
        private int backgroundColorResourceId;
        /**
         * CENTER by default here, whereas the library's builder defaults to BOTTOM.
         */
        private Gravity gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private OnCancelListener onCancelListener;
        private OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeader(int layoutId) {
            this.headerId = layoutId;
            return this;
        }

        public Builder setFooter(int layoutId) {
            this.footerId = layoutId;
            return this;
        }

        public Builder setContentHolder(ViewHolder holder) {
            this.contentHolder = holder;
            return this;
        }

        public Builder setBackgroundColorResourceId(int colorResourceId) {
            this.backgroundColorResourceId = colorResourceId;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        public DialogPlus create() {
            return new DialogPlus(this);
        }
    }
}
