/*
 * Builds and runs one HTTP request with the Apache HttpClient. For a GET, the parameters are
 * URL-encoded into the query string. For a POST, they are sent as a UTF-8 form body. The response
 * entity is handed back only on status 200.
 */
package com.pridanor.together.api.util;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Send request to server according request type.
 */
public class HttpHelper {

    /**
     * Send request to server according request type.
     *
     * @param url Server URL.
     * @param params Request parameters.
     * @param requestType Request type: 1 for GET, 2 for POST.
     * @return Response entity, or null if the status code is not 200.
     */
    public static HttpEntity sendRequest(String url, List<NameValuePair> params, int requestType) throws ClientProtocolException, IOException {
        HttpEntity result = null;
        HttpClient client = new DefaultHttpClient();
        // Each call builds its own client, and only the connection timeout is set here, 6000
        // milliseconds.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
        HttpUriRequest request = null;

        switch (requestType) {
            case 1:
                // For a GET, each pair becomes name=value, with both sides URL-encoded as UTF-8
                // and pairs joined by '&'. A null value is written as the text "null" through
                // String.valueOf.
                StringBuilder buffer = new StringBuilder(url);
                if (params != null && !params.isEmpty()) {
                    buffer.append('?');
                    for (NameValuePair nameValuePair : params) {
                        buffer.append(URLEncoder.encode(nameValuePair.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(nameValuePair.getValue()), "UTF-8")).append('&');
                    }
                    buffer.deleteCharAt(buffer.length() - 1);
                }

                request = new HttpGet(buffer.toString());
                break;
            case 2:
                request = new HttpPost(url);
                if (params != null && !params.isEmpty()) {
                    // The pairs go into a UTF-8 form body; with null or empty params, the POST is
                    // sent with no body at all.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                    ((HttpPost) request).setEntity(entity);
                }
                break;
        }
        HttpResponse response = client.execute(request);
        // The entity is returned unread, so the caller consumes its content. For any other status,
        // the entity is dropped.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            result = response.getEntity();
        }
        return result;
    }
}
