/*
 * Asks the user to confirm switching accounts inside MainTabActivity. Confirming counts the
 * action, reports a result to the game's dispatcher callback, opens LoginActivity and finishes the
 * host activity. Cancelling or a back press closes tab fragment 5 instead. The fragment listens on
 * the activity's back-press observable only while it is started and visible: it adds itself in
 * onCreate, in onStart and when shown, and removes itself when hidden or stopped. Repeated adds do
 * no harm because java.util.Observable ignores an observer it already holds.
 */
package com.zentalin.sdk.view.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.CallBackFinished;
import com.zentalin.sdk.view.login.LoginActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * 切换用户的Fragment
 *
 */
public class FragmentChange extends Fragment implements View.OnClickListener, Observer {

	private Button btn_enter = null;
	private Button btn_cancel = null;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
    	
		
		view = inflater.inflate(LSResource.getLayout_ls_managerfarment_changeuser720(), container, false);
		initView(view);
		
		return view;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		super.onCreate(savedInstanceState);
	}


	private void initView(View view) {
		
    	btn_enter = (Button)view.findViewById(LSResource.getID_sureeixt());
    	btn_cancel = (Button)view.findViewById(LSResource.getID_diseixt());
    
    	btn_enter.setOnClickListener(this);
    	btn_cancel.setOnClickListener(this);
    	btn_enter.requestFocus();
	}

	public void onClick(View v) {
		if(v.getId() == LSResource.getID_sureeixt()){
			
			this.btn_enter.setFocusable(true);
	    	this.btn_enter.setFocusableInTouchMode(true);
	    	this.btn_enter.requestFocus();
			
			
			StatRunData.countInfo("DO_CHANGEUSER");
			
			// The dispatcher receives code 1 with a JSON result of "true" before the login screen
			// opens and this activity finishes.
			GameInit.iDispatcherCallBack.onFinished(1, new CallBackFinished().setResult("true").toJsonString());
			
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
			
		}else if(v.getId() == LSResource.getID_diseixt()){
			
			((MainTabActivity)getActivity()).closeFragment(5);
		}
		
	}
	

	@Override
    public void onHiddenChanged(boolean hidden) {
		// Only a visible fragment listens for back presses, so a hidden tab does not close
		// fragment 5 when the user presses back elsewhere.
		if(hidden == false){
			btn_enter.requestFocus();
        	((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		}else{
			
			((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		}
        
        super.onHiddenChanged(hidden);
    }
	
	@Override
	public void update(Observable observable, Object data) {
		((MainTabActivity)getActivity()).closeFragment(5);
	}
	
	/**
	 * Adds the observer that onStop removed when the fragment starts again, unless the tab is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden()) {
			((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		}
	}

	/**
	 * This removal pairs with the add in onStart, so a stopped fragment never reacts to back.
	 */
	@Override
	public void onStop() {
		
		((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		super.onStop();
	}
	
	


}
