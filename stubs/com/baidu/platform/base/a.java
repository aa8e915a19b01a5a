// Stand-in for the map SDK's search base (SDK not served): the listener lock and the send step.
package com.baidu.platform.base;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class a {
    protected final Lock a = new ReentrantLock();

    /**
     * Sends the request to the search service, whose reply the handler parses for the listener.
     * No search service is reachable here, so nothing is sent and the result is false.
     */
    protected boolean a(Object request, Object listener, d handler) {
        return false;
    }
}
