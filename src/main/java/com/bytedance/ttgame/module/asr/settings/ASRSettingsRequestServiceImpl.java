/*
 * Fetches settings over HTTP and turns the reply into the settings framework's Response. request()
 * builds a Retrofit client for the GSDK server URL and runs fetchSettings synchronously, which
 * blocks the calling thread. A thrown exception, a null body or isSuccess() being false each give
 * a Response with success = false. Otherwise constructSettingsData wraps the reply data's settings
 * and vidInfo in JSONObjects.
 */
package com.bytedance.ttgame.module.asr.settings;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.asr.api.ASRSettingsApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;

import audio.optional.voice.SettingsResponse;

import org.json.JSONObject;

import timber.log.Timber;

public class ASRSettingsRequestServiceImpl implements RequestService {
	private final static String TAG = "ASRSettingsRequestServiceImpl";
	private final static String CALLER_NAME = "gsdk";

	@Override
	public Response request() {
		IRetrofitService retrofitService = ServiceManager.get().getService(IRetrofitService.class);
		ASRSettingsApi settingsApi = retrofitService.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
				.create(ASRSettingsApi.class);
		Call<SettingsResponse> call = settingsApi.fetchSettings(true, CALLER_NAME);
		SettingsResponse asrResponse = null;
		try {
			// Any failure, whether network or HTTP, leaves asrResponse null and is reported
			// below as an unsuccessful Response.
			asrResponse = call.execute().body();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (asrResponse == null || !asrResponse.isSuccess()) {
			Response response = new Response();
			response.success = false;
			return response;
		} else {
			return constructSettingsData(asrResponse);
		}
	}

	private Response constructSettingsData(SettingsResponse asrResponse) {
		// A successful reply with no data makes this method return null, not a failed Response, so
		// request() itself can return null.
		if (asrResponse.data == null) {
			return null;
		} else {
			Response response = new Response();
			try {
				// A missing settings or vidInfo becomes an empty JSONObject rather than null.
				JSONObject settings = asrResponse.data.settings != null ? new JSONObject(asrResponse.data.settings) : new JSONObject();
				response.success = asrResponse.isSuccess();
				response.settingsData = new SettingsData(settings, null);
				response.vidInfo = asrResponse.data.vidInfo != null ? new JSONObject(asrResponse.data.vidInfo) : new JSONObject();
			} catch (Exception e) {
				// If building a JSONObject throws, the partly filled response is still returned;
				// fields after the failing step keep whatever a new Response starts with.
				Timber.tag(TAG).w(e.toString());
			}

			return response;
		}
	}
}
