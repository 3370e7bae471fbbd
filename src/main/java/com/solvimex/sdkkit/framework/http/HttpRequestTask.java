/*
 * A NetTask that runs on behalf of a parent task and holds the protocol handler and protocol task
 * chosen for it, plus status and progress values. Starting it copies a parent's canceled or failed
 * state instead of running. Canceling or failing it is passed up to the parent, so one failing
 * child marks the whole parent failed. Reset clears the per-run fields while keeping the parent
 * link.
 */
package com.solvimex.sdkkit.framework.http;

import com.solvimex.sdkkit.framework.task.NetTask;
import com.solvimex.sdkkit.framework.http.protocol.ProtocolHandler;
import com.solvimex.sdkkit.framework.http.protocol.ProtocolTask;

public final class HttpRequestTask extends NetTask {
    /**
     * May be null, in which case start, cancel and fail act as on a plain NetTask.
     */
    private NetTask parent;

    protected ProtocolHandler protocolHandler;

    private int status;
    private int progress;

    protected ProtocolTask protocolTask;

    public HttpRequestTask(NetTask parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public final void reset() {
        // Progress, status and the handler are cleared before the base reset, so a reused task
        // carries none of them over. The protocol task is kept.
        this.progress = 0;
        this.status = 0;
        this.protocolHandler = null;
        super.reset();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final void setProtocolHandler(ProtocolHandler protocolHandler) {
        this.protocolHandler = protocolHandler;
    }

    public final void setProtocolTask(ProtocolTask protocolTask) {
        this.protocolTask = protocolTask;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    // A canceled or failed parent carries its state over to this task
    @Override
    public final void start() {
        // The parent is checked only at start; a parent canceled later is not noticed here.
        if(parent != null) {
            if(parent.isCanceled()) {
                super.cancel();
            } else if(parent.isFailed()) {
                super.fail();
            } else {
                super.start();
            }
        } else {
            super.start();
        }
    }

    @Override
    public final void cancel() {
        // Own state changes first, then the parent's, so the child is already canceled when the
        // parent's cancel runs.
        super.cancel();
        if(parent != null) {
            parent.cancel();
        }
    }

    @Override
    public final void fail() {
        super.fail();
        if(parent != null) {
            parent.fail();
        }
    }

    public final ProtocolHandler getProtocolHandler() {
        return protocolHandler;
    }

    public final int getProgress() {
        return progress;
    }

    public final int getStatus() {
        return status;
    }

    public final ProtocolTask getProtocolTask() {
        return protocolTask;
    }
}
