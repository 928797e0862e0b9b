/*
 * Shows the ls_commentfail layout full screen, then closes itself five seconds later when a timer
 * task calls finish().
 */
package com.zentalin.sdk.view.hint;

import android.os.Bundle;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.view.login.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CommentfailActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_commentfail());
		// The true argument makes the timer thread a daemon; the delay 5 * 1000 is in
		// milliseconds.
		Timer tt = new Timer(true);
		TimerTask tk = new MyTask();
		tt.schedule(tk, 5 * 1000);
	}
	
    public class MyTask extends TimerTask{				
		@Override
		public void run() {
			finish();
		}
		
	}
}
