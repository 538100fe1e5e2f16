// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth), not the real SDK.
package com.mobile.auth.gatewayauth;

public interface PnsReporter {
    void setLoggerEnable(boolean enable);

    void setUploadEnable(boolean enable);
}
