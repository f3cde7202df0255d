/*
 * Base of every action group: a subclass passes its group name, and post builds the path "/api/" +
 * name + "/" + method and a JSON map from alternating names and values before handing both to
 * ActionClient.post.
 */
package com.galrilix.core.action;

import com.galrilix.api.net.PersistentCookieStore;
import com.galrilix.core.ActionCallbackListener;
import com.galrilix.core.ActionClient;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One group of server calls: /api/{name}/{method}, the arguments sent by their parameter names.
 */
public abstract class BaseAction {

    protected final ActionClient client;
    /**
     * Group segment of every path this action posts to.
     */
    private final String name;

    protected BaseAction(ActionClient client, String name) {
        this.client = client;
        this.name = name;
    }

    /**
     * For example post("findDetail", type, l, "freightId", 5) from FreightAction posts
     * {"freightId":5} to /api/Freight/findDetail.
     */
    protected <T> void post(String method, Type type, ActionCallbackListener<T> listener, Object... namesAndValues) {
        client.post("/api/" + name + "/" + method, params(namesAndValues), type, listener);
    }

    /**
     * Wraps listener so that a successful call also drops the login session kept on this side.
     */
    protected <T> ActionCallbackListener<T> endingSession(final ActionCallbackListener<T> listener) {
        // On success the cookies are cleared before the wrapped listener runs, so it already sees
        // a guest; a failure leaves the cookies in place.
        return new ActionCallbackListener<T>() {
            @Override
            public void onSuccess(T data) {
                PersistentCookieStore.get(client.getContext()).clear();
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                listener.onFailure(errorEvent, message);
            }
        };
    }

    /**
     * LinkedHashMap keeps argument order in the JSON. An odd count of arguments throws
     * ArrayIndexOutOfBoundsException, a non-String name throws ClassCastException, and a repeated
     * name keeps its last value.
     */
    protected static Map<String, Object> params(Object... namesAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }
}
