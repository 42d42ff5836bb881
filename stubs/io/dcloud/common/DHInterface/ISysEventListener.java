// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

    enum SysEventType {
        /** Delivered as Object[]{requestCode, resultCode, data}. */
        onActivityResult
    }

    boolean onExecute(SysEventType type, Object args);
}
