/*
 * Hands requests to a shared two-thread pool; at most two run at once, and the rest wait in
 * submission order.
 */
package com.pelronor.si.cd.net.request;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a small pool of background threads.
 */
public class RequestQueue {
    private static RequestQueue instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Ignores context; synchronized so racing first calls still create a single queue.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public void add(HttpRequest request) {
        executor.execute(request);
    }
}
