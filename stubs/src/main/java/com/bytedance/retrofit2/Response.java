// Stand-in for the HTTP client's response, written for this project: BS() is the body.
package com.bytedance.retrofit2;

public class Response<T> {
    private final T body;

    Response(T body) {
        this.body = body;
    }

    public T BS() {
        return body;
    }
}
