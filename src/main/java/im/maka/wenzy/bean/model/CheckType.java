package im.maka.wenzy.bean.model;

/**
 * MKTypeCheck's params: a bridge command to look up, or a scheme when check_type is empty.
 */
public class CheckType {

    private String check_type;
    private String check_scheme;

    public String getCheck_type() {
        return check_type;
    }

    public String getCheck_scheme() {
        return check_scheme;
    }
}
