// Stand-in for the Umeng share and sign-in service (com.umeng.socialize), which no registry serves:
// only what this plug-in calls; nothing is shared and no one signs in.
package com.umeng.socialize.shareboard;

/** A button of the share panel. */
public class SnsPlatform {

    public String mShowWord;
}
