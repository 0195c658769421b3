/*
 * Builds a Volley request whose body is multipart/form-data. The body has one part per text field
 * from getParams(), then one per file from getByteData(), each file part carrying its field name,
 * file name and an image content type, and ends with a closing boundary. The headers are the map
 * given to the constructor. The response is not parsed: the whole NetworkResponse goes to the
 * listener, and the request is not cached.
 */
package com.mellevik.org.imageutils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mellevik.org.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields of getParams() and the files of getByteData(),
 * each file under its own field name. The answer is handed over as the raw NetworkResponse.
 */
public class ImageUploadActivity extends Request<NetworkResponse> {

    /**
     * The boundary is fixed per request object from the clock at creation. The same value must
     * appear in the content type and between the parts.
     */
    private final String boundary = "mellevik-" + System.currentTimeMillis();
    private final Map<String, String> mHeaders;
    private final Response.Listener<NetworkResponse> mListener;

    public ImageUploadActivity(int method, String url, Map<String, String> headers,
                               Response.Listener<NetworkResponse> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A null header map becomes an empty one. A given map is kept by reference, so later
        // changes to it reach this request.
        mHeaders = headers == null ? new HashMap<>() : headers;
        mListener = listener;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    /**
     * The files to send, by field name; none unless a subclass gives some.
     */
    protected Map<String, DataPart> getByteData() {
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each text part is the boundary line, a Content-Disposition header naming the field,
            // a blank line and the value. A null value is sent as empty text.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    // Files without bytes are left out entirely instead of being sent as empty
                    // parts.
                    if (part == null || part.getContent() == null)
                        continue;
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"\r\n");
                    write(out, "Content-Type: " + part.getType() + "\r\n\r\n");
                    out.write(part.getContent());
                    write(out, "\r\n");
                }
            }
            // The boundary followed by two dashes ends the body, and it is written even when there
            // are no parts.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            Util.showLog("multipart body " + e.getMessage());
        }
        // If a write fails, the bytes written so far are still returned.
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (mListener != null)
            mListener.onResponse(response);
    }

    /**
     * One file of the request: its name and bytes (an image; PNG unless the name says JPEG).
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.content = data;
        }

        String getFileName() {
            return fileName;
        }

        byte[] getContent() {
            return content;
        }

        String getType() {
            // Matched on the lower-cased name, so "photo.JPG" gives image/jpeg, while "scan.webp"
            // or a null name gives image/png.
            String name = fileName == null ? "" : fileName.toLowerCase();
            return name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        }
    }
}
