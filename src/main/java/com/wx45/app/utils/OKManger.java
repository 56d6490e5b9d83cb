/*
 * Wraps one shared OkHttpClient in a lazily created singleton. Every request is enqueued on
 * OkHttp's threads, and each result or error is posted through a main-looper Handler, so callbacks
 * can touch views. String calls report failure as a null result, byte calls through onError, and
 * the form call through onError with the Call and its cause.
 */
package com.wx45.app.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 请求管理：异步请求，结果回到主线程
 */
public class OKManger {

    public interface StringCallback {
        void onResponse(String result);
    }

    public interface BytesCallback {
        void onResponse(byte[] result);

        void onError();
    }

    public interface JsonCallback {
        void onResponse(JSONObject result);

        void onError(Call call, IOException e);
    }

    private static OKManger manger;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread first
     * created the singleton.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * synchronized keeps two threads from building two instances on first use.
     */
    public static synchronized OKManger getInstance() {
        if (manger == null) {
            manger = new OKManger();
        }
        return manger;
    }

    // 请求返回字符串，失败时返回 null
    public void asyncJsonStringByURL(String url, final StringCallback callBack) {
        enqueue(new Request.Builder().url(url).build(), callBack);
    }

    // 请求返回字节数组
    public void asyncGetByteByURL(String url, final BytesCallback callBack) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(callBack::onError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is turned into an IOException and sent down the same failure
                // path, so callers only ever see onError.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // The body is read here on the OkHttp thread; only the finished array crosses to
                // the main thread.
                final byte[] bytes = response.body().bytes();
                handler.post(() -> callBack.onResponse(bytes));
            }
        });
    }

    // 以表单文件的方式上传字节数组
    public void sendBytesByPostMethod(String url, String name, String fileName, byte[] data, final StringCallback callBack) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, RequestBody.create(data, MediaType.parse("application/octet-stream")))
                .build();
        enqueue(new Request.Builder().url(url).post(body).build(), callBack);
    }

    // 提交表单，返回 JSON
    public void sendComplexForm(String url, Map<String, String> params, final JsonCallback callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text "null" instead of failing.
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        client.newCall(new Request.Builder().url(url).post(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(() -> callBack.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any body that parses as a JSON object reaches onResponse, whatever the
                    // status code. A parse failure goes to onError wrapped in an IOException.
                    final JSONObject json = new JSONObject(response.body().string());
                    handler.post(() -> callBack.onResponse(json));
                } catch (JSONException e) {
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    private void enqueue(Request request, final StringCallback callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.onResponse(null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response gives null, the same as a network failure.
                final String result = response.isSuccessful() ? response.body().string() : null;
                handler.post(() -> callBack.onResponse(result));
            }
        });
    }
}
