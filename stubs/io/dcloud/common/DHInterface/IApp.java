// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.DHInterface;

/** The running app of the page. */
public interface IApp {

    /** An absolute file path: an absolute path stays, a relative one is resolved against the page's folder. */
    String convert2LocalFullPath(String fullUrl, String path);

    String convert2AbsFullPath(String fullUrl, String path);

    void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);

    void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type);
}
