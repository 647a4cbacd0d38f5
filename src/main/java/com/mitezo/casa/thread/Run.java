/*
 * Runs a ThreadListener's call on a shared cached thread pool and posts the outcome back to the
 * main looper: onSuccess with the returned value, or onFail with anything thrown, Errors included.
 * Exactly one of the two runs per submit, and both run on the main thread, so they may touch
 * views.
 */
package com.mitezo.casa.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行 call()，结果回到主线程的 onSuccess / onFail
 */
public class Run {

    private static final Run INSTANCE = new Run();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private Run() {
    }

    public static Run getInstance() {
        return INSTANCE;
    }

    public <T> void submit(final ThreadListener<T> listener) {
        // The handler is bound to the main looper explicitly, so submit may be called from any
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only a throw from call reaches the catch; an exception from onSuccess
                    // happens later on the main thread and never becomes onFail.
                    final T result = listener.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Throwable e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(e);
                        }
                    });
                }
            }
        });
    }
}
