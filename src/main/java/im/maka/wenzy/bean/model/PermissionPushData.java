package im.maka.wenzy.bean.model;

/**
 * Whether the app may post notifications: "enable" is "1" or "0".
 */
public class PermissionPushData {

    private String enable;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
