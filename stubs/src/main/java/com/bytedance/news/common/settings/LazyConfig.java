// Stand-in for the settings library's lazily made configuration, written for this project.
package com.bytedance.news.common.settings;

public interface LazyConfig {
    SettingsConfig create();
}
