package com.anarchy.classify.simple;

/**
 * Stand-in for the merge ChangeInfo of com.anarchy.classify: where a merged item goes (target) and where it comes
 * from (source), in the parent's coordinates.
 */
public class b_2 {
    /** target left, top, width, height */
    public int a;
    public int b;
    public float c;
    public float d;
    /** source left, top, width, height */
    public int e;
    public int f;
    public float g;
    public float h;

    @Override
    public String toString() {
        return "ChangeInfo{target=" + a + "," + b + " " + c + "x" + d + ", source=" + e + "," + f + " " + g + "x" + h + "}";
    }
}
