/*
 * Lazily created singleton that wraps one OkHttpClient and one Gson for asynchronous GET requests.
 * get hands the URL to doGet, which builds the request, and execute enqueues it. On OkHttp's
 * background thread, execute reads the body and either passes the raw text through or parses it
 * with Gson into the callback's type argument. Results and failures are both posted through a
 * main-looper Handler, so HttpCallback methods run on the UI thread.
 */
package com.pridanor.together.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 的封装
 */
public class HttpUtils {

    private static HttpUtils instance;
    private OkHttpClient client;
    private Gson gson;
    private Handler mainHandler;

    /**
     * Synchronized so that two concurrent first calls cannot create two clients.
     */
    private static synchronized HttpUtils getInstance(){
        if(instance==null){
            instance = new HttpUtils();
        }
        return instance;
    }

    private HttpUtils(){
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        gson = new Gson();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static abstract class HttpCallback<T> {
        Type type;

        public HttpCallback(){
            // The target type is read from the subclass, so callers write new HttpCallback<Foo>()
            // { ... } with a concrete type argument; a raw subclass throws.
            type = resolveType(getClass());
        }

        static Type resolveType(Class<?> subClass) {
            Type superType = subClass.getGenericSuperclass();
            if (superType instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            // Takes the first type argument of the direct superclass. canonicalize gives a Type
            // that Gson can use for generic targets such as List<Foo>.
            Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
            return $Gson$Types.canonicalize(type);
        }

        /**
         * 网络请求失败
         */
        public abstract void onFailure2(Exception e);

        /**
         * Json 相应回调
         */
        public abstract void onSuccess(T t);
    }

    private void notifyFailure(final HttpCallback callback, final Exception e){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onFailure2(e);
                }
            }
        });
    }

    private void notifySuccess(final HttpCallback callback, final Object result){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    callback.onSuccess(result);
                }
            }
        });
    }

    private void execute(final HttpCallback callback, Request request){
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String json = response.body().string();
                    // A String type argument skips Gson and delivers the body text unchanged. The
                    // HTTP status code is not checked, so error bodies go through the same path.
                    if(callback.type == String.class){
                        //String Callback
                        notifySuccess(callback, json);
                    }else{
                        //Json Callback
                        Object result = gson.fromJson(json, callback.type);
                        notifySuccess(callback, result);
                    }
                } catch (Exception e) {
                    // Body-read errors and Gson parse errors reach onFailure2 in the same way as
                    // network errors.
                    notifyFailure(callback, e);
                }
            }
        });
    }

    public static void get(String url, HttpCallback callback){
        getInstance().doGet(url, callback);
    }

    private void doGet(String url, HttpCallback callback){
        // An invalid URL makes Request.Builder throw on the caller's thread rather than reaching
        // the callback.
        Request request = new Request.Builder().url(url).build();
        execute(callback, request);
    }
}
