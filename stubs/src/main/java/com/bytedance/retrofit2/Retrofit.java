// Stand-in for the HTTP client, written for this project: an API interface's @GET methods make
// real GET requests with HttpURLConnection, their @Query arguments in the query string, and Gson
// reads the body into the call's type. A status other than 2xx throws IOException.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Retrofit {
    private static final Gson GSON = new Gson();
    private final String baseUrl;

    public Retrofit(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args) : call(method, args));
    }

    private Call<Object> call(Method method, Object[] args) {
        StringBuilder url = new StringBuilder(baseUrl.replaceAll("/+$", "")).append(method.getAnnotation(GET.class).value());
        char separator = '?';
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Query && args[i] != null) {
                    url.append(separator).append(URLEncoder.encode(((Query) annotation).value(), StandardCharsets.UTF_8))
                            .append('=').append(URLEncoder.encode(String.valueOf(args[i]), StandardCharsets.UTF_8));
                    separator = '&';
                }
            }
        }
        Type bodyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " from " + url);
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    return new Response<>(GSON.fromJson(reader, bodyType));
                }
            } finally {
                connection.disconnect();
            }
        };
    }
}
