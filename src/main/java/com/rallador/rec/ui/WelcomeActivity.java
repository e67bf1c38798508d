/*
 * Shows a welcome layout and, after two seconds, opens the login screen and finishes. It passes
 * the intent's mac and index to the login screen when a mac was supplied. If the activity is not
 * its task's root and a MAIN/LAUNCHER intent started it, it finishes at once; if it is not the
 * root for any other intent, no navigation is scheduled. Calling setBindPort(true) before the
 * delay ends stops both the navigation and the finish, and onDestroy drops the pending runnable.
 */
package com.rallador.rec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.utils.StringUtil;

public class WelcomeActivity extends NoTitleBaseActivity {
	
    private boolean isBindPort = false;
    private String mac;
    private int pinIndex;
    private Handler handler;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcome);
		mac = getIntent().getStringExtra("mac");
		// Defaults to 0 when the intent carries no index.
		pinIndex = getIntent().getIntExtra("index", 0);
		avoidLauncherAgain();
	}

	private void avoidLauncherAgain() {
		if (!this.isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& Intent.ACTION_MAIN.equals(action)) {
					finish();
				}
			}
		} else {
			startLoginAct();
		}
	}
	
	private void startLoginAct() {
        long delay = 2000;
        
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            	// The flag is read when the delay ends, not when the runnable is posted, so
            	// setBindPort can still cancel the navigation after scheduling.
            	if (!isBindPort) {
            		if (!StringUtil.isEmpty(mac)) {
            			PageManager.startLoginActWithParam(WelcomeActivity.this, mac, pinIndex);
            		}
            		else {
    					PageManager.startLoginAct(WelcomeActivity.this);
            		}
            		finish();
            	}
            }
        }, delay);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every pending runnable, so the login screen is not opened after
			// this activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	public boolean isBindPort() {
		return isBindPort;
	}

	public void setBindPort(boolean isBindPort) {
		this.isBindPort = isBindPort;
	}
}
