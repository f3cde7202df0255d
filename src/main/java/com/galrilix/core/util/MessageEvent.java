package com.galrilix.core.util;

/**
 * EventBus event: a name and its payload. String payloads land in msg, any other payload in msgs.
 */
public class MessageEvent {

    public String event;
    public String msg;
    public Object msgs;

    public MessageEvent(String event, String msg) {
        this.event = event;
        this.msg = msg;
    }

    public MessageEvent(String event, Object msgs) {
        this.event = event;
        this.msgs = msgs;
    }
}
