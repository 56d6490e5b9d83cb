/*
 * Uploads a picture file with a user id and account as a multipart POST through Volley, and turns
 * the server reply into a full address string. The constructor stores its inputs and builds the
 * multipart body at once. Volley then asks getBodyContentType and getBody for the header and the
 * bytes, and passes the raw reply to deliverResponse.
 */
package com.obtevo.app.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureMultipartRequest extends StringRequest {
    private static final String RESPONSE_JSON_TAG = "{";
    private static final String RESPONSE_JSON_KEY_MSG = "msg";
    private static final String ZW_URL = "http://www.shop.example/";

    private static final int TIMEOUT_MS = 10000;

    private static final String PART_USER_ID = "user_id";
    private static final String PART_ACCOUNT = "account";
    private static final String PART_SUBMIT = "submit";

    private MultipartEntity entity = new MultipartEntity();

    private String picturePath;

    private String userId;
    private String account;

    public PictureMultipartRequest(String url, String picturePath, String userId, String account,
                                   Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);

        // Turns off caching and sets a 10 second timeout with Volley's default retry count and
        // backoff.
        setShouldCache(false);

        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        this.picturePath = picturePath;
        this.userId = userId;
        this.account = account;

        // Must run after the fields are set, because it reads picturePath, userId and account.
        buildMultipartEntity();
    }

    private void buildMultipartEntity() {
        File file = new File(picturePath);
        entity.addPart("file", new FileBody(file));
        try {
            entity.addPart(PART_USER_ID, new StringBody(userId));
            entity.addPart(PART_ACCOUNT, new StringBody(account));
            // If a StringBody cannot be built, the exception is printed and any parts after it are
            // left out of the body.
            entity.addPart(PART_SUBMIT, new StringBody("submit"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The entity is written afresh on every call. On an IOException, the bytes written so
            // far are still returned.
            entity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // The content type carries the multipart boundary, which must match the one written by
        // getBody.
        return entity.getContentType().getValue();
    }

    @Override
    protected void deliverResponse(String response) {
        String msg = null;
        try {
            // Parsing starts at the first '{' so any leading non-JSON text is skipped. For
            // example, the reply abc{"msg":"a.png"} gives msg a.png, and ZW_URL followed by a.png
            // is delivered. If there is no '{', indexOf gives -1 and substring throws; that
            // exception is delivered as an error.
            msg = new JSONObject(response.substring(response.indexOf(RESPONSE_JSON_TAG))).getString(RESPONSE_JSON_KEY_MSG);
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            deliverError(new VolleyError(e));
            return;
        }
        super.deliverResponse(ZW_URL + msg);
    }

}
