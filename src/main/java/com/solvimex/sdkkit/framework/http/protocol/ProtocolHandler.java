/*
 * Contract for protocol backends: subclasses say whether they are ready and whether they can serve
 * an HttpRequestTask, then build, score and execute its ProtocolTask. The base only stores an
 * unchecked int state.
 */
package com.solvimex.sdkkit.framework.http.protocol;

import com.solvimex.sdkkit.framework.http.HttpRequestTask;

public abstract class ProtocolHandler {
    private int state;

    public abstract ProtocolTask createTask(HttpRequestTask httpRequestTask);

    public abstract boolean canHandle(HttpRequestTask httpRequestTask);

    public abstract boolean isReady();

    public final int getState() {
        return this.state;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public abstract void execute(HttpRequestTask httpRequestTask);

    public abstract int score(ProtocolTask task);
}
