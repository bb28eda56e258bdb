// Stand-in for JPush's JPushMessage (cn.jpush.android.api), which no registry serves: the
// result of an alias operation (errorCode 0 = success).
package cn.jpush.android.api;

public class JPushMessage {
    private final String alias;
    private final int errorCode;

    public JPushMessage(String alias, int errorCode) {
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
