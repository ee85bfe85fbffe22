package com.anarchy.classify.simple;

/**
 * Stand-in for the merge ChangeInfo of com.anarchy.classify: where a merged item goes (target) and where it comes
 * from (source), in the parent's coordinates.
 */
public class ChangeInfo {
    /** Where the merged item goes. */
    public int targetLeft;
    public int targetTop;
    public float targetWidth;
    public float targetHeight;
    /** Where the merged item comes from. */
    public int sourceLeft;
    public int sourceTop;
    public float sourceWidth;
    public float sourceHeight;

    @Override
    public String toString() {
        return "ChangeInfo{target=" + targetLeft + "," + targetTop + " " + targetWidth + "x" + targetHeight
                + ", source=" + sourceLeft + "," + sourceTop + " " + sourceWidth + "x" + sourceHeight + "}";
    }
}
