/*
 * Runs HttpUtil.post for one URL and body on a background thread and passes the response string to
 * a ResultCallback on the main thread. A ProgressDialog is shown before the request and dismissed
 * after it, but only when message is non-empty, and message starts as "". Failures reach the
 * callback as an empty or partial string rather than as an exception.
 */
package com.jalnerix.saleapp.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

public class RequestTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private String url;
    private String params;
    private String message = "";
    private ResultCallback callback;
    private ProgressDialog progressDialog;

    public RequestTask(Context context, String url, String params, ResultCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String result = "";
        try {
            // post already catches its own exceptions; this catch covers anything else and leaves
            // result as "".
            result = HttpUtil.post(url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!TextUtils.isEmpty(message)) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Dismisses the dialog only if one was created and is still showing, then always calls the
        // callback, which must not be null.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        callback.onResult(result);
    }
}
