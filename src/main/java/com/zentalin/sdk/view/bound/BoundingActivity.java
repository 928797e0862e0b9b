/*
 * Shows the bound layout and closes itself five seconds later: a daemon Timer runs MyTask once
 * after 5000 ms, and MyTask calls finish() on the activity from the timer's background thread.
 */
package com.zentalin.sdk.view.bound;

import android.os.Bundle;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.view.login.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BoundingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_bound());
		
		Timer timer=new Timer(true);
		timer.schedule(new MyTask(), 5000);
		
	}
	
	public class MyTask extends TimerTask{

		@Override
		public void run() {
			BoundingActivity.this.finish();	
		}
		
	}
	
	

}
