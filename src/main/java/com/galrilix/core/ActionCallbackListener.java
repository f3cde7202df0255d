package com.galrilix.core;

/**
 * The answer of one server call, delivered on the main thread.
 */
public interface ActionCallbackListener<T> {

    void onSuccess(T data);

    /**
     * @param errorEvent the server's error event (e.g. SYS_NoLogin), or NETWORK_ERROR
     * @param message    text for the user
     */
    void onFailure(String errorEvent, String message);
}
