/*
 * Shows the bound-detail layout, focuses its enter view and waits for a back press from the host
 * MainTabActivity. The "who" argument, read when the view is created, records which screen opened
 * it. On a back press the fragment unregisters itself from the activity's back-press observable.
 * Only when "who" is "fragmentuser" does it then call back the fragment tagged "userinfoedit".
 */
package com.zentalin.sdk.view.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.tool.Tools;

import java.util.Observable;
import java.util.Observer;

public class FragmentBindPhone extends Fragment implements Observer {
	
	private String who = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(LSResource.getLayout_ls_fragmentuser_bound_detail720(), container, false);
		
		
		
		Bundle bundle = getArguments();
		if(bundle != null){
			who = bundle.getString("who");
		}
		((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		
		initView(view);
		
		return view;
	}
	
	private void initView(View view) {
		
		view.findViewById(LSResource.getID_fubd_enter()).requestFocus();
	}

	
	
	@Override
	public void update(Observable observable, Object data) {
		
		((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		
		
		// With no arguments, who stays null, so a back press only unregisters and no callback
		// runs.
		if(!Tools.isEmpty(who) && "fragmentuser".equals(who)){
			((FragmentUser)getActivity().getSupportFragmentManager().findFragmentByTag("userinfoedit")).callBack();
		}
	}

}
