/*
 * time is a boxed Long, so getTime returns null when absent.
 */
package im.maka.wenzy.bean.model;

/**
 * MKVibrate's params: how long to vibrate, in ms.
 */
public class VibratePara {

    private Long time;

    public Long getTime() {
        return time;
    }
}
