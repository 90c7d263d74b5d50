/*
 * Sends one URL-encoded form post from a worker thread and hands the outcome back on the main
 * thread. run calls post, which checks connectivity, writes the encoded params, requires status
 * 200 and reads the whole body as UTF-8 text. deliver then posts a task to the main looper that
 * calls one of the two listeners. The cancelled flag is the only state shared across threads, and
 * it is checked only when that task runs.
 */
package com.pelronor.si.cd.net.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pelronor.si.cd.net.ErrorListener;
import com.pelronor.si.cd.net.NoNetworkException;
import com.pelronor.si.cd.net.RequestException;
import com.pelronor.si.cd.net.RequestParams;
import com.pelronor.si.cd.net.RequestTimeoutException;
import com.pelronor.si.cd.net.ResultListener;
import com.pelronor.si.cd.util.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * One form post to the server base URL plus the action. It runs off the main thread; the answer's
 * text or the fault is delivered on the main thread, and nothing once it is cancelled.
 */
public class HttpRequest implements Runnable {
    /** How long connecting and reading may each take. */
    public static int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final String action;
    private final RequestParams params;
    private final ResultListener resultListener;
    private final ErrorListener errorListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel may be called from any thread while the main-thread delivery task
     * reads it.
     */
    private volatile boolean cancelled;

    public HttpRequest(Context context, String action, RequestParams params, ResultListener resultListener,
            ErrorListener errorListener) {
        // Holds the application context rather than the one passed in, so a queued or running
        // request does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.action = action;
        this.params = params;
        this.resultListener = resultListener;
        this.errorListener = errorListener;
    }

    /**
     * Does not stop the network work; it only makes any delivery that has not yet run on the main
     * thread do nothing.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            deliver(post(), null);
        } catch (RequestException e) {
            deliver(null, e);
        }
    }

    /**
     * NoNetworkException is thrown before the try block, so the catch-all below never rewraps it.
     */
    private String post() throws RequestException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new NoNetworkException();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppInfo.getServerUrl(context) + action).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.toFormString().getBytes("UTF-8"));
            out.close();
            // Reading the code sends the request; anything but 200, say 204 or 500, fails with a
            // message such as "server answered 204".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new RequestException("server answered " + code, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each pass appends only the n
            // bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            // Decoding once at the end keeps multi-byte UTF-8 characters intact even when a read
            // split them across buffers.
            return text.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new RequestTimeoutException(e);
        } catch (RequestException e) {
            throw e;
        } catch (Exception e) {
            throw new RequestException(e.getMessage(), e);
        }
    }

    private void deliver(final String result, final RequestException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                if (error == null) {
                    resultListener.onResult(result);
                } else {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }
}
