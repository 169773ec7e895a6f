/*
 * Reply returned by HttpRequestHelper, exposing only its body text.
 */
package com.teltetix.ezdisplay.http.request;

public interface HttpResponse {
    public String getBody();
}
