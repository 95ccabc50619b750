// Stand-in for the HTTP client's call, written for this project.
package com.bytedance.retrofit2;

import java.io.IOException;

public interface Call<T> {
    Response<T> execute() throws IOException;
}
