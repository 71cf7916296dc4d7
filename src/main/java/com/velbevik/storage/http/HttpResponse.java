/*
 * statusCode starts at -1, so a response that never received a status fails isSuccess, which
 * accepts only 200 to 299.
 */
package com.velbevik.storage.http;

import java.io.InputStream;

public final class HttpResponse<T> {
    public T body;
    public InputStream errorStream;
    public InputStream inputStream;
    public int statusCode = -1;

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }
}
