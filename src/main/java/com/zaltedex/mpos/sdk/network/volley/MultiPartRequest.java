/*
 * Builds a multipart/form-data POST body in memory when Volley asks for it. Text fields come
 * first, then files, then the closing boundary. Each file is read from the path given as its map
 * value and sent under its map key. Responses are never cached, and a parsed reply goes to the
 * listener when one is set. Subclasses supply the parsing of the network response.
 */
package com.zaltedex.mpos.sdk.network.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * multipart/form-data POST of text fields and files (field name to file path); subclasses parse
 * the reply.
 */
public abstract class MultiPartRequest<T> extends Request<T> {

    /**
     * Fixed separator between parts; the multipart format requires that it never occurs inside a
     * field value or inside file content.
     */
    private static final String BOUNDARY = "----MPosFormBoundary7d4a6d158c9";

    private final Map<String, String> params;
    private final Map<String, String> files;
    private final Response.Listener<T> listener;

    public MultiPartRequest(String url, Map<String, String> params, Map<String, String> files,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.files = files;
        this.listener = listener;
        // POST replies are not cached, so every submission reaches the server.
        setShouldCache(false);
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are left out of the body instead of being sent as the text
                    // "null".
                    if (e.getValue() == null) {
                        continue;
                    }
                    // Each text part is the delimiter line, a Content-Disposition header naming
                    // the field, a UTF-8 text content type, a blank line, then the value followed
                    // by CRLF.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
                }
            }
            if (files != null) {
                for (Map.Entry<String, String> e : files.entrySet()) {
                    // Only the last path segment goes into filename, for example
                    // "/sdcard/sign/1.png" is sent as "1.png".
                    File file = new File(e.getValue());
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The whole file is copied into the body buffer. try-with-resources closes the
                    // stream even when a read fails.
                    try (FileInputStream in = new FileInputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    // A CRLF after the file bytes is needed so the next delimiter starts on its
                    // own line.
                    write(out, "\r\n");
                }
            }
            // The closing delimiter carries a trailing "--" to mark the end of the body.
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // An IOException, such as a missing file, is rethrown as AuthFailureError, so the
            // request fails through Volley's error listener instead of sending a partial body.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }
}
