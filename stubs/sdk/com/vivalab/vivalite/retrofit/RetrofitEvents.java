// Stand-in for the maker's HTTP wrapper SDK (not available): where the wrapper publishes the error codes
// and messages of failed calls, to the listener set with RetrofitRequestBuilder.setErrorListener.
package com.vivalab.vivalite.retrofit;

public final class RetrofitEvents {

    private static volatile Listener listener;

    private RetrofitEvents() {
    }

    static void setListener(Listener errorListener) {
        listener = errorListener;
    }

    static void publishError(int code, String message) {
        Listener current = listener;
        if (current != null) {
            current.onError(code, message);
        }
    }

    static void publishMessage(String message) {
        Listener current = listener;
        if (current != null) {
            current.onMessage(message);
        }
    }

    public interface Listener {

        void onError(int code, String message);

        void onMessage(String message);
    }
}
