/*
 * Keeps the server settings as one immutable Config in an atomic reference. A publisher swaps in a
 * whole new Config, and each get() returns a complete set of values that cannot change afterwards.
 */
package com.maka.core.constants;

import java.util.concurrent.atomic.AtomicReference;

public final class AppConstants {

    /**
     * The server settings that HttpConfig.apply() published.
     */
    public static final AtomicReference<Config> config = new AtomicReference<>(new Config("", "", "", "", "", "", ""));

    /**
     * Not instantiable; everything here is static.
     */
    private AppConstants() {
    }

    /**
     * Immutable value object: every field is final and set once in the constructor, so one Config
     * can be shared between threads without copying.
     */
    public static final class Config {
        /**
         * Base of the app's web pages; ends with "/".
         */
        public final String webBaseUrl;
        /**
         * Where reported events are posted.
         */
        public final String logUrl;
        /**
         * The distribution channel.
         */
        public final String channel;
        /**
         * WeChat: the app id, the mini program's original id, and the customer-service corp id and url.
         */
        public final String wxAppId, wxMiniProgramId, wxKefuCorpId, wxKefuUrl;

        public Config(String webBaseUrl, String logUrl, String channel,
                      String wxAppId, String wxMiniProgramId, String wxKefuCorpId, String wxKefuUrl) {
            this.webBaseUrl = webBaseUrl;
            this.logUrl = logUrl;
            this.channel = channel;
            this.wxAppId = wxAppId;
            this.wxMiniProgramId = wxMiniProgramId;
            this.wxKefuCorpId = wxKefuCorpId;
            this.wxKefuUrl = wxKefuUrl;
        }
    }
}
