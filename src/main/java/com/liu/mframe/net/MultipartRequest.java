/*
 * Builds a multipart/form-data POST body in memory: one text part per entry of params, then the
 * file's bytes as one part named filePartName, then the closing boundary. Volley asks
 * getBodyContentType and getBody for the wire form, and hands the reply text decoded by
 * parseNetworkResponse to the listener through deliverResponse.
 */
package com.liu.mframe.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A multipart/form-data POST: params as fields and file under filePartName. The answer is
 * delivered as text.
 */
public class MultipartRequest extends Request<String> {
    /**
     * Made once when the class loads, so every request in this process shares one boundary; the
     * header from getBodyContentType and each delimiter in getBody must use this same value.
     */
    private static final String BOUNDARY = "----MultipartRequestBoundary" + System.currentTimeMillis();
    private Response.Listener<String> listener;
    private String filePartName;
    private File file;
    private Map<String, String> params;

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            String filePartName, File file, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.filePartName = filePartName;
        this.file = file;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (String key : params.keySet()) {
                    // For example, params {a=1} gives --BOUNDARY and CRLF, then
                    // Content-Disposition: form-data; name="a", a blank line, then 1 and CRLF.
                    bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                            + params.get(key) + "\r\n").getBytes("UTF-8"));
                }
            }
            bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filePartName
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The file is copied in 8 KB chunks and closed in finally, even when a read fails.
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file part's data, and the boundary with two trailing dashes ends
            // the whole body.
            bos.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody can only throw AuthFailureError as a checked exception, so an IOException
            // from the file is wrapped in one.
            throw new AuthFailureError("文件读取失败", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset named in the response headers, and the platform default when that
            // charset name is not supported.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
