/*
 * Android service that keeps the device-discovery network stack running. Construction resets the
 * protocol package index. onCreate initialises the network-state and UDP managers, registers for
 * common events and starts UDP discovery. A network event other than DISCONNECTED restarts
 * discovery after 100 ms, and an activity-start event restarts it at once. onDestroy undoes this:
 * it stops discovery, unregisters, drops pending restarts and finishes the managers, while clients
 * in the same process reach the instance through LocalBinder.getService.
 */
package com.rallador.rec.netlib.communication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.ActivityOnStartEvent;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.events.NetworkStateEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;
import com.rallador.rec.netlib.communication.network.udp.UdpManager;
import com.rallador.rec.netlib.communication.protocol.builder.ProtocolHeaderBuilder;
import com.rallador.rec.netlib.communication.protocol.procedure.UdpFindDeviceController;

public class CommunicationService extends Service implements CommonEventListener {
    private final static String TAG = CommunicationService.class.getSimpleName();
    private final LocalBinder localBinder = new LocalBinder();	// 绑定者接口对象
    /**
     * Created on the thread that constructs the service; it only carries delayed discovery
     * restarts.
     */
    private final Handler handler = new Handler();	// 处理者对象

    /**
     * 绑定接口类
     */
    public class LocalBinder extends Binder {
        /**
         * Works only for clients in the same process, which receive this Binder object directly
         * and cast it.
         */
        public CommunicationService getService() {
            return CommunicationService.this;
        }
    }
    /**
     * 构造函数
     */
    public CommunicationService() {
        /** 把协议头操作序号重置 **/
        ProtocolHeaderBuilder.resetPackageIndex();

    }

    /**
     * 创建时函数
     */
    @Override
    public void onCreate() {
        super.onCreate();
        /** 初始化网络 **/
        initNetwork();
        /** 加入事件监听 **/
        CommonEventManager.getInstance().addTaskCallback(this);
        /** 启动网络功能 **/
        startNetwork();
        Log.d(TAG,"startNetWork");
    }

    /**
     * 绑定时函数
     * @param intent 意图对象
     */
    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    /**
     * 销毁时函数
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        /** 停止网络功能 **/
        stopNetwork();
        /** 删除事件监听 **/
        CommonEventManager.getInstance().removeTaskCallback(this);
        // Clears queued restarts after the listener is removed, so no pending restart runs after
        // stopNetwork.
        handler.removeCallbacksAndMessages(null);
        /** 结束网络功能 **/
        finishNetwork();
    }

    /**
     * 初始化网络
     */
    private void initNetwork() {
        NetworkStateManager.getInstance().initManager(this);			// Wifi状态初始化
        // finishNetwork shuts these down in reverse order, UDP before network state.
        UdpManager.getInstance().initManager(this);
    }

    /**
     * 结束网络功能
     */
    public void finishNetwork() {
        /** 其它网络模块结束 **/
        UdpManager.getInstance().finish();
        /** Wifi 状态结束 **/
        NetworkStateManager.getInstance().finish();
    }

    /**
     * 启动网络功能
     */
    private void startNetwork() {
        /** 开始寻找设备 **/
        UdpFindDeviceController.getInstance().startNetwork();
    }

    /**
     * 停止网络功能
     */
    private void stopNetwork() {
        UdpFindDeviceController.getInstance().stopNetwork();
    }

    /**
     * 处理应用发生的事件
     *
     * @param event 通用事件
     */
    @Override
    public void onCommonEventOccurred(CommonEvent event) {
        /**
         * 网络变化事件
         */
        if (event instanceof NetworkStateEvent) {
            /** 如果网络未断开，重新开始寻找网络流程 **/
            if (((NetworkStateEvent) event).getNetworkState() != NetworkStateManager.NetworkState.DISCONNECTED) {
                // Short delay before rediscovery; the posted run is dropped if the service is
                // destroyed first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNetwork();
                    }
                }, 100);
            }
        } else if ( event instanceof ActivityOnStartEvent) {
            // Activity starts restart discovery without the delay.
            startNetwork();
        }
    }
}
