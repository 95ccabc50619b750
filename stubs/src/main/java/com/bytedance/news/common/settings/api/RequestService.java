// Stand-in for the settings library's request service, written for this project: fetches the
// settings; may return null.
package com.bytedance.news.common.settings.api;

public interface RequestService {
    Response request();
}
