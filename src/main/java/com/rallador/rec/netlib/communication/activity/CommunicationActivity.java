/*
 * Base activity that binds to the local CommunicationService when created and keeps itself
 * registered with the shared CommonEventManager while in use. onCreate binds the service and adds
 * the activity as a UI callback. onStart registers for UI notifications and posts an
 * ActivityOnStartEvent with the concrete class's simple name, and onStop unregisters. When the
 * binder arrives, the service is stored and the onCommunicationServiceBound hook runs. Teardown
 * runs in onPause once the activity is finishing, and again, guarded, in onDestroy.
 */
package com.rallador.rec.netlib.communication.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.ActivityOnStartEvent;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.service.CommunicationService;

public abstract class CommunicationActivity extends Activity implements CommonEventListener{

	private static final String TAG = CommunicationActivity.class.getSimpleName();
	protected CommunicationService communicationService;
	private WifiDevice wifiDevice;
	/**
	 * True once bindService reports success; it lets onDestroy release the binding even if
	 * onServiceConnected never delivered the service.
	 */
	private boolean serviceBound;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindCommunicationService();
		CommonEventManager.getInstance().addUICallback(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		CommonEventManager.getInstance().registerUINotification(this);
		CommonEventManager.getInstance().sendResponse(new ActivityOnStartEvent(getClass().getSimpleName()));
	}

	private void bindCommunicationService() {
		// Skips binding while a service reference is held, so repeated calls don't stack a second
		// binding.
		if(communicationService == null) {
			Intent intent = new Intent(CommunicationActivity.this, CommunicationService.class);
			serviceBound = bindService(intent, communicationServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private ServiceConnection communicationServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to CommunicationService.LocalBinder, so the service must return
			// that binder type or this throws ClassCastException.
			communicationService = ((CommunicationService.LocalBinder) service)
					.getService();

			onCommunicationServiceBound();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "MyService crashed!!");
			// Drop the stale connection and bind again
			unbindCommunicationService();
			bindCommunicationService();
		}

	};

	protected void onCommunicationServiceBound() {

	}

	protected void beforeCommunicationServiceUnbound() {

	}

	protected final void unbindCommunicationService() {
		// The hook runs even when no service is held, before the null check below.
		beforeCommunicationServiceUnbound();

		if(communicationService != null) {
			unbindService(communicationServiceConnection);
			communicationService = null;
			serviceBound = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a finishing activity tears down here, so an ordinary pause keeps the service bound.
		if(isFinishing()) {
			CommonEventManager.getInstance().removeUICallback(this);
			if(communicationService != null) {
				unbindCommunicationService();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonEventManager.getInstance().unregisterUINotification(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonEventManager.getInstance().removeUICallback(this);
		if(communicationService != null) {
			unbindCommunicationService();
		} else if(serviceBound) {
			unbindService(communicationServiceConnection);
			serviceBound = false;
		}
	}

	@Override
	public void onCommonEventOccurred(CommonEvent event) {
		// Does nothing by default; subclasses may override
	}

}
