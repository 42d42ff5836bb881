// Stand-in for the AlertView dialog library (com.bigkoo.alertview), which no registry serves:
// only what this plug-in calls, shown as an Android AlertDialog.
package com.bigkoo.alertview;

public interface OnItemClickListener {

    /** position counts the destructive, then the other buttons from 0; cancel is -1. */
    void onItemClick(Object alertView, int position);
}
