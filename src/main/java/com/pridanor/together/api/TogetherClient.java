/*
 * Turns a BaseRequest into a POST to the server's /api path and turns the JSON reply into the
 * request's response class. execute validates the request and builds the parameters, then posts
 * them as a plain form or, for a MultipartRequest, as a multipart body with its files. It then
 * parses the reply; each stage catches its own failure and maps it to a fixed code through
 * failure. buildUrl reuses the same parameter map to produce a GET URL, and the instance execute
 * lets a caller with only a method name and response type take the same path.
 */
package com.pridanor.together.api;

import android.content.Context;

import com.pridanor.together.activity.R;
import com.pridanor.together.api.internal.json.ApiClient;
import com.pridanor.together.api.internal.parser.json.JsonConverter;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.api.request2.BaseRequest;
import com.pridanor.together.api.request2.MultipartRequest;
import com.pridanor.together.api.util.HttpHelper;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends requests to <server>/api and reads the JSON replies (see the README's wire protocol). The
 * server is the system property together.server, else the string resource server_url.
 * <p>
 * execute never returns null: a request that breaks its own rules is not sent and gets code 1001,
 * no connection 1002, a status other than 200 1003, an unreadable reply 1004.
 */
public class TogetherClient implements ApiClient {

    /**
     * One client is shared by all multipart calls, so OkHttp can reuse its connection pool.
     */
    private static final OkHttpClient multipartClient = new OkHttpClient();

    public static <T extends TogetherResponse> T execute(BaseRequest<T> request) {
        Map<String, String> params;
        try {
            // The checks and the parameter building all run before anything is sent, so a failure
            // in any of them ends with no network traffic.
            request.validate();
            request.checkParams();
            params = buildParams(request);
        } catch (Exception e) {
            e.printStackTrace();
            return failure(request, 1001);
        }
        String body;
        try {
            body = request instanceof MultipartRequest
                    ? postMultipart(params, ((MultipartRequest<T>) request).getFiles())
                    : post(params);
        } catch (Exception e) {
            e.printStackTrace();
            return failure(request, 1002);
        }
        // A null body, from a non-200 multipart status or a null entity from the form post, ends
        // here.
        if (body == null) {
            return failure(request, 1003);
        }
        try {
            JsonConverter json = new JsonConverter();
            // The reply is read as a generic map first, then converted to the response class. The
            // raw text and the map are stored on the response before its own validate runs, and a
            // throw in any of these steps ends as 1004.
            Map<String, Object> data = (Map<String, Object>) json.fromJson(body, Map.class);
            T response = json.parse(data, request.getResponseClass());
            response.rawResponse = body;
            response.data = data;
            response.validate();
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return failure(request, 1004);
        }
    }

    /**
     * The same request as a GET URL.
     */
    public static String buildUrl(BaseRequest<?> request) throws UnsupportedEncodingException, MalformedURLException {
        // Parameters keep the insertion order of buildParams, with each key and value URL-encoded;
        // method "a" with one own parameter x=1 gives <server>/api?method=a&x=1.
        StringBuilder url = new StringBuilder(getServer()).append("/api");
        char separator = '?';
        for (Map.Entry<String, String> param : buildParams(request).entrySet()) {
            url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            separator = '&';
        }
        return new URL(url.toString()).toString();
    }

    @Override
    public <T extends TogetherResponse> T execute(final String method, final Class<T> responseType) throws ApiException {
        // Only the method and the response class are supplied here; everything else comes from
        // BaseRequest.
        return execute(new BaseRequest<T>() {
            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Class<T> getResponseClass() {
                return responseType;
            }
        });
    }

    private static Map<String, String> buildParams(BaseRequest<?> request) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // method goes in first and v next. The request's own params are added after them and can
        // overwrite either, and addUserParams gets the map last to add or change entries. An
        // overwritten key keeps its first position in the LinkedHashMap.
        params.put("method", request.getMethod());
        if (request.getVersion() != null) {
            params.put("v", request.getVersion());
        }
        Map<String, String> own = request.getParams();
        if (own != null) {
            params.putAll(own);
        }
        request.addUserParams(params);
        return params;
    }

    private static String post(Map<String, String> params) throws Exception {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
        }
        HttpEntity entity = HttpHelper.sendRequest(getServer() + "/api", pairs, 2);
        return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
    }

    private static String postMultipart(Map<String, String> params, Map<String, File> files) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Each file goes under its map key, uses its own file name as the part's file name,
            // and is sent as generic binary.
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        Request request = new Request.Builder().url(getServer() + "/api").post(body.build()).build();
        Response response = multipartClient.newCall(request).execute();
        try {
            // The response is closed in finally, so the connection is released even if reading the
            // body throws.
            return response.code() == 200 ? response.body().string() : null;
        } finally {
            response.close();
        }
    }

    private static <T extends TogetherResponse> T failure(BaseRequest<T> request, int code) {
        // The code is the only field handed to the converter, so the failure response carries just
        // that code.
        return new JsonConverter().parse(Collections.singletonMap("code", code), request.getResponseClass());
    }

    /**
     * The application is found through ActivityThread, as this layer is handed no Context.
     */
    private static String getServer() {
        String server = System.getProperty("together.server");
        // The system property wins, and the app's resource is read only when that property is
        // empty. If the lookup throws, the property's own value is returned as it is.
        if (StringUtils.isEmpty(server)) {
            try {
                Context context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                server = context.getString(R.string.server_url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return server;
    }
}
