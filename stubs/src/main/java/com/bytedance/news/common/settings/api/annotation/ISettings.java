// Stand-in for the settings library's marker of settings interfaces, written for this project.
package com.bytedance.news.common.settings.api.annotation;

public interface ISettings {
}
