/*
 * Asks the player to confirm leaving the game. Confirming records an exit statistic, passes the
 * collected statistics to StatRunData for sending, reports code 2 with result "true" to
 * GameInit.iDispatcherCallBack, and then calls SysApplication.exit(). Cancelling also calls
 * exit(), but then opens LoginBase.
 */
package com.zentalin.sdk.view.hint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.CallBackFinished;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.view.SysApplication;
import com.zentalin.sdk.view.login.BaseActivity;
import com.zentalin.sdk.view.login.LoginBase;

public class ExitDialogActivity extends BaseActivity implements View.OnClickListener {

	Button btn_enter = null;
	Button btn_cancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_exitdialog720());
		SysApplication.getInstance().addActivity(this);
		Initview();
	}

	private void Initview() {
		btn_enter = (Button) findViewById(LSResource.getID_exit_enter());
		btn_cancel = (Button) findViewById(LSResource.getID_exit_cancel());
		btn_enter.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == LSResource.getID_exit_enter()) {
			StatRunData.countInfo(Constant.TAG_GAME_EXIT);
			StatRunData.addData();
			StatRunData.sendFiletoService(this);
			GameInit.iDispatcherCallBack.onFinished(2,
					new CallBackFinished().setResult("true").toJsonString());
			SysApplication.getInstance().exit();
		} else if (v.getId() == LSResource.getID_exit_cancel()) {
			// exit() runs before startActivity, so LoginBase is started after the existing
			// activities have been asked to close.
			SysApplication.getInstance().exit();
			startActivity(new Intent(this, LoginBase.class));
		}
	}

	/**
	 * Sends the same exit statistic and code-2 callback as the confirm button, but skips addData,
	 * sendFiletoService and exit().
	 */
	public void ExitGame() {
		StatRunData.countInfo(Constant.TAG_GAME_EXIT);
		GameInit.iDispatcherCallBack.onFinished(2,
				new CallBackFinished().setResult("true").toJsonString());
	}
}
