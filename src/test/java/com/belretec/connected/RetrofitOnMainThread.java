package com.belretec.connected;

import retrofit2.Retrofit;

/**
 * Retrofit picks its platform once, by the VM name: on a phone (Dalvik/ART) its callbacks run on
 * the main thread, which the app's callbacks rely on (they touch views). Under Robolectric the VM
 * is a plain JVM, so before the app's first Retrofit call the platform is chosen as on a phone.
 */
public final class RetrofitOnMainThread {
    private RetrofitOnMainThread() {
    }

    public static void install() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
    }
}
