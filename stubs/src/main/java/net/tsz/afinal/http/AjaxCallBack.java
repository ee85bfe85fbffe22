/*
 * Stand-in for afinal's (net.tsz.afinal) request callback: what FinalHttp reports, on the main
 * thread, while and after it downloads.
 */
package net.tsz.afinal.http;

/**
 * Lacks afinal's onStart and progress-rate settings.
 */
public class AjaxCallBack<T> {

    /** count is the total size in bytes (0 when unknown), current the bytes received so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
