// Stand-in for the Flurry Analytics SDK internals (com.flurry.sdk, obfuscated names), which analytics.flurry builds on:
// the provider base: subscribe (o), notify (m), run a task (f), start (n). Tasks run at once, on the calling thread.
package com.flurry.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.flurry.Callback;
import analytics.flurry.SafeRunnable;

public class a2_2<T> {
    protected final String name;
    private final List<Callback<T>> callbacks = new CopyOnWriteArrayList<>();

    public a2_2(String name) {
        this.name = name;
    }

    public void o(Callback<T> callback) {
        callbacks.add(callback);
    }

    public void m(T data) {
        for (Callback<T> callback : callbacks) {
            callback.onResult(data);
        }
    }

    public void f(SafeRunnable runnable) {
        runnable.run();
    }

    public void n() {
    }
}
