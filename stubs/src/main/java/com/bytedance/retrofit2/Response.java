// Stand-in for the HTTP client's response, written for this project.
package com.bytedance.retrofit2;

public class Response<T> {
    private final T body;

    Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
