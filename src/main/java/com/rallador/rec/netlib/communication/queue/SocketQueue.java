/*
 * Runs one device's socket tasks one at a time on the Looper of the thread that built the queue,
 * pausing 300 ms before each. addTask drops a task whose command is already queued. startQueue
 * posts the head task. Each task then runs execute, removes itself, frees its command and posts
 * the next one. Tasks added after the queue drains wait for another startQueue call.
 */
package com.rallador.rec.netlib.communication.queue;

import android.os.Handler;
import android.util.Log;

import com.rallador.rec.netlib.communication.network.util.NetUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SocketQueue {
    private static final String TAG = SocketQueue.class.getSimpleName();
    private Queue<Runnable> sendQueue = new LinkedList<Runnable>();
    /**
     * Holds the commands currently queued; addTask checks it to reject duplicates, and a finished
     * task removes its entry.
     */
    List<Integer> key = new ArrayList<Integer>();
    private Handler mHandler = new Handler();
    private long DELAY_TIME = 300;
    private long macAddress;
    private long lastInitDeviceTime;
    private long lastInitGroupTime;

    public long getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(long macAddress) {
        this.macAddress = macAddress;
    }

    public boolean initState(boolean isGroup) {
        boolean flag = false;
        if (!isGroup){
            // Throttle: true only if 4000 ms have passed since the last true result of the same
            // kind. E.g. last true at 10000, then a call at 13000 gives false and keeps the stamp,
            // and a call at 14500 gives true and records 14500.
            flag = (System.currentTimeMillis() - lastInitDeviceTime) < 4000?false:true;
        } else {
            flag = (System.currentTimeMillis() - lastInitGroupTime) < 4000?false:true;
        }
        if (flag){
            if (!isGroup){
                lastInitDeviceTime = System.currentTimeMillis();
            } else {
                lastInitGroupTime = System.currentTimeMillis();
            }
        }
        return flag;
    }

    public void addTask(final SocketTask socketTask) {
        if (!key.contains(socketTask.command)) {
            key.add(socketTask.command);
            sendQueue.offer(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Device:" + NetUtil.macLongToStringAddress(macAddress) + "---" + (socketTask.isGroup ? "组" : "") + socketTask.mTag + "--入队列");
                    socketTask.execute();
                    doSocketOperation(socketTask.mTag, socketTask.isGroup, socketTask.command);
                }
            });
        }
    }

    /**
     * 对Socket的操作完成
     */
    private void doSocketOperation(boolean result, String msg) {
        // Only a true result removes the head; the next head is posted either way, and the command
        // stays in key.
        if (result)
            sendQueue.poll();
        performNext();
        Log.d("MyQueue", "Device:" + NetUtil.macLongToStringAddress(macAddress) + ":" + msg + "-- 我执行了--" + result);
    }

    private void doSocketOperation(String mTag, boolean isGroup, int command) {
        // Removes the task that just ran; it is the head because performNext posts peek() without
        // removing it.
        sendQueue.poll();
        if (key.contains(command)) {
            // The Integer cast selects List.remove(Object); a plain int would remove by index
            // instead.
            key.remove((Integer) command);
            Log.d(TAG, "Device:" + NetUtil.macLongToStringAddress(macAddress) + "---" + (isGroup ? "组" : "") + mTag + "=--出列");
        }
        performNext();
    }

    public void startQueue() {
        performNext();
    }

    /**
     * 执行下一个命令
     */
    private void performNext() {
        if (sendQueue.size() > 0) {
            mHandler.postDelayed(sendQueue.peek(), DELAY_TIME);
        }
    }
}
