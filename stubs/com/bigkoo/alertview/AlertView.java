// Stand-in for the AlertView dialog library (com.bigkoo.alertview), which no registry serves:
// only what this plug-in calls, shown as an Android AlertDialog.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    public enum Style {
        Alert
    }

    /** The dialog's buttons for the words, in order; at most three buttons are given. */
    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        List<String> words = new ArrayList<>();
        if (destructive != null) {
            words.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            words.addAll(Arrays.asList(others));
        }
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).create();
        for (int i = 0; i < words.size(); i++) {
            final int position = i;
            dialog.setButton(BUTTONS[i], words.get(i), (d, which) -> onItemClickListener.onItemClick(this, position));
        }
        if (cancel != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, (d, which) -> onItemClickListener.onItemClick(this, -1));
        }
    }

    public void show() {
        dialog.show();
    }
}
