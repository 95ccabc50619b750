/*
 * Retrofit interface for one GET call to the settings endpoint; it sends a caller name as a query
 * parameter and returns a SettingsResponse.
 */
package com.bytedance.ttgame.module.asr.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;

import audio.optional.voice.SettingsResponse;

public interface ASRSettingsApi {
	@GET("/service/settings/v3/")
	Call<SettingsResponse> fetchSettings(
			@AddCommonParam boolean noCommonParam,
			@Query("caller_name") String callerName
	);
}
