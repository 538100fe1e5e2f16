/*
 * getMessage returns null when the params carry no message.
 */
package im.maka.wenzy.bean.model;

/**
 * MKToast's params.
 */
public class ToastPara {

    private String message;

    public String getMessage() {
        return message;
    }
}
