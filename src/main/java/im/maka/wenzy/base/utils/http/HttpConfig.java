package im.maka.wenzy.base.utils.http;

import com.maka.core.constants.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import im.maka.wenzy.base.MakaApplicationLike;

/**
 * The server settings, shipped with the app in assets/http_config.properties. A run may point any
 * of them elsewhere with a Java system property named "http_config." plus the setting's name.
 * init() reads them, apply() publishes them in AppConstants.config.
 */
public final class HttpConfig {

    private static final String FILE = "http_config.properties";
    private static final String OVERRIDE_PREFIX = "http_config.";

    /**
     * True when the settings name the test environment ("env=test").
     */
    public static boolean isTestEnv;

    private static final Properties settings = new Properties();

    private HttpConfig() {
    }

    public static void init() {
        settings.clear();
        try (InputStream in = MakaApplicationLike.getAppContext().getAssets().open(FILE)) {
            settings.load(in);
        } catch (IOException e) {
            // Without the file every setting is empty and the environment is not the test one.
        }
        for (String name : settings.stringPropertyNames()) {
            String override = System.getProperty(OVERRIDE_PREFIX + name);
            if (override != null) {
                settings.setProperty(name, override);
            }
        }
        isTestEnv = "test".equals(settings.getProperty("env"));
    }

    public static void apply() {
        AppConstants.config.set(new AppConstants.Config(
                settings.getProperty("webBaseUrl", ""), settings.getProperty("logUrl", ""),
                settings.getProperty("channel", ""), settings.getProperty("wxAppId", ""),
                settings.getProperty("wxMiniProgramId", ""), settings.getProperty("wxKefuCorpId", ""),
                settings.getProperty("wxKefuUrl", "")));
    }
}
