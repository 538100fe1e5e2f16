package com.maka.core.constants;

import java.util.concurrent.atomic.AtomicReference;

public final class AppConstants {

    /**
     * The server settings that HttpConfig.apply() published.
     */
    public static final AtomicReference<Config> config = new AtomicReference<>(new Config("", "", ""));

    private AppConstants() {
    }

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

        public Config(String webBaseUrl, String logUrl, String channel) {
            this.webBaseUrl = webBaseUrl;
            this.logUrl = logUrl;
            this.channel = channel;
        }
    }
}
