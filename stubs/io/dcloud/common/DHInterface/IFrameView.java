// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.DHInterface;

/** The frame that holds a page's web view. */
public interface IFrameView {

    IApp obtainApp();
}
