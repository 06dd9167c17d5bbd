/*
 * Carries the reply body, decoded as UTF-8, and the HTTP status code that
 * SuklMessenger.postMessage copies from the server response.
 */
package com.cz.a3cz.suklMessenger;

public class SuklResponse {
    private String content;
    private int httpCode;

    public String getContent() {
        return content;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }
}
