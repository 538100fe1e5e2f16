// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), not the real SDK. There is
// no carrier gateway here: a token request shows no page and reports failure to the listener.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public final class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return new PnsReporter() {
            @Override public void setLoggerEnable(boolean enable) {}
            @Override public void setUploadEnable(boolean enable) {}
        };
    }

    public void setAuthSDKInfo(String info) {}
    public void setUIClickListener(AuthUIControlClickListener listener) {}
    public void userControlAuthPageCancel() {}
    public void setAuthUIConfig(AuthUIConfig config) {}
    public void hideLoginLoading() {}
    public void quitLoginPage() {}
    public void setAuthListener(TokenResultListener listener) { this.listener = listener; }

    /**
     * The context and timeout are ignored, no page is shown, and the failure reaches the listener
     * before this method returns; the SDK reports later, through the listener, after its page or
     * network work ends.
     */
    public void getLoginToken(Context context, int timeout) {
        if (listener != null) listener.onTokenFailed("{\"code\":\"600008\",\"msg\":\"no carrier gateway (stand-in)\"}");
    }
}
