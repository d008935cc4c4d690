package com.daldavia.base.settings.language;

import java.io.Serializable;

/**
 * Root of LanguageConfig.xml. LanguageDao binds config as the element "Config".
 */
public class LanguageConfig implements Serializable {
    private static final long serialVersionUID = -5104641744529582340L;

    private Config config;

    /**
     * Starts with the device's language and country, so callers can read getConfig() at once
     * when no file has been saved yet.
     */
    public LanguageConfig() {
        config = new Config();
    }

    public Config getConfig() {
        return config;
    }
}
