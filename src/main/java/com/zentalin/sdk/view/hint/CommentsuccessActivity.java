/*
 * Shows the ls_commentsuccess layout, then closes itself five seconds later when a daemon timer
 * task calls finish().
 */
package com.zentalin.sdk.view.hint;

import android.os.Bundle;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.view.login.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CommentsuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_commentsuccess());
		// The true argument makes the timer thread a daemon; 5 * 1000 gives a 5000 ms delay.
		Timer tt = new Timer(true);
		TimerTask tk = new MyTask();
		tt.schedule(tk, 5 * 1000);	
	}
	
	public class MyTask extends TimerTask {
		public void run() {
			finish();
		}
	}
}
