/*
 * Abstract unit of work that SocketQueue runs by calling execute.
 */
package com.rallador.rec.netlib.communication.queue;

public abstract class SocketTask {
    public String mTag = "";
    public int command;
    public boolean isGroup;

    public SocketTask(int command, boolean isGroup,String tag) {
        // Group tasks add 1000, so group command 5 becomes 1005 and is kept apart from device
        // command 5.
        this.command = command + (isGroup?1000:0);
        this.mTag = tag;
        this.isGroup = isGroup;
    }

    /**
     * 真正执行任务
     */
    public abstract boolean execute();
}
