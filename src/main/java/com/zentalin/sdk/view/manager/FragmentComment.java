/*
 * Shows a game's rating tags as bars and its comment list, and lets the user post a short comment
 * or support one tag. Loading runs as a chain. onCreate starts a thread that fetches the tags; the
 * handler lays them out on the main thread and starts a second thread for the comments; the
 * handler then fills the list and closes the loading dialog. A post runs on its own thread and, on
 * success, restarts the same chain from the tag fetch. The fields tags, comments and isClick are
 * written on worker threads and read by the handler after each message.
 */
package com.zentalin.sdk.view.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.controller.StatRunData;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentComment extends	Fragment implements View.OnClickListener, Observer {

	/**
	 * progressDialog shows timed notices, and progressDialog2 is the loading dialog that stays
	 * open across a load or a post.
	 */
	private CustomProgressDialog progressDialog = null;
	private CustomProgressDialog2 progressDialog2 = null;
	private Runnable runnable = null;
	private ListView lv;
	private View view;
	FragmentCommentAdapter fAdapter = null;
	/**
	 * Rows of user, date and content read from the comment reply; a new list is made on every load
	 * and handed to a new adapter.
	 */
	private ArrayList<HashMap<String, Object>> comments = null;
	private Button btn_first = null;
	private Button btn_second = null;
    private Button btn_third = null;
    private Button btn_comment = null;
    /**
     * Parsed tags, each a map of tagcontent, times, isClick and tagid strings; only the first
     * three are drawn on the buttons.
     */
    private ArrayList<HashMap<String, Object>> tags = null;
    private TextView tv_leftfirst = null;
    private TextView tv_leftsecond = null;
    private TextView tv_leftthird = null;
    private TextView tv_rightfirst = null;
    private TextView tv_rightsecond = null;
    private TextView tv_rightthird = null;
    private EditText et_comment = null;
    
    
    private String commentresult;
	private String commenttagresult;
	
	/**
	 * Handler codes: setresulttag follows a tag load, success follows a comment load, setresult
	 * fills the list, and postresult carries a post's flag.
	 */
	private final static int Failure = -1;
	private final static int success = 0;
	private final static int setresult = 1;
	private final static int setresulttag = 2;
	private final static int postresult = 3;

	/**
	 * True once any loaded tag reports that the user has already supported it; every tag button
	 * then shows a notice instead of posting.
	 */
	private boolean isClick = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		
		view = inflater.inflate(LSResource.getLayout_ls_fragmentcomment720(), container, false);
		
		initView(view);
		return view;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This loading dialog is closed by the success step at the end of the load chain.
		startProgressDialog2("加载中...");
		 
		new Thread(new Runnable() {

			@Override
			public void run() {
				getCommentTag();
			}
		}).start();

		// Posted from the success step, so the list is filled on a later pass of the main loop.
		runnable = new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = setresult;
				handler.sendMessage(msg);
			}
		};
		
		((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);

	}

	private void getCommentTag() {
		try {
			commenttagresult = MethodManager.getInstance().getGame(
					Constant.gameId, Constant.userId, getActivity());
			// An empty reply skips parsing, so tags and isClick keep their earlier values, which
			// are null and false on the first load.
			if (!Tools.isEmpty(commenttagresult)) {

				JSONArray jArray = new JSONObject(commenttagresult)
						.getJSONArray("gameTags");

				// Reset before parsing so that each load recomputes it in the handler from the new
				// tags.
				isClick = false;
				
				tags = new ArrayList<HashMap<String,Object>>();
				
				if (jArray != null) {

					for (int i = 0; i < jArray.length(); i++) {

						JSONObject tagObject = new JSONObject(jArray.get(i)
								.toString());
						 
						HashMap<String, Object> tagMap = new HashMap<String, Object>();
						
						// Entries without tagcontent are dropped, so an index in tags can differ
						// from its index in the reply.
						if (!tagObject.isNull("tagcontent")) {
							tagMap.put("tagcontent", tagObject.getString("tagcontent"));
							tagMap.put("times", tagObject.getString("times"));
							tagMap.put("isClick", tagObject.get("isClick").toString());
							tagMap.put("tagid", tagObject.get("tagid").toString());
							
							tags.add(tagMap);
						}
					}
				}
			}

			// Sent even for an empty or unreadable reply so the comment list still loads.
			Message msg = new Message();
			msg.what = setresulttag;
			handler.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(setresulttag);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case success:
				// runnable only sends setresult, so the list is built after this message is
				// handled, while the loading dialog closes now.
				handler.post(runnable);
				stopProgressDialog2();
				break;
			case setresult:
				fAdapter = new FragmentCommentAdapter(getActivity(),
						comments);
				lv.setAdapter(fAdapter);
				
				// When there are rows, moving down from the submit button goes to the list; when
				// there are none, it goes to the comment field.
				if(comments != null && comments.size() != 0){
					btn_comment.setNextFocusDownId(LSResource.getID_fragmentcomment_list());
				}else{
					btn_comment.setNextFocusDownId(LSResource.getID_fragmentcomment_comment());
				}
				
				fAdapter = new FragmentCommentAdapter(getActivity(),
						comments);
				lv.setAdapter(fAdapter);
				break;
			case setresulttag:
				
				if(tags != null){
					if(tags.size() > 0){
						int maxTime = 0;
						for (int i = 0; i < tags.size(); i++) {
							
							// A tag the user already supported sets isClick and makes up from the
							// comment field stay on that field. For the first three tags it also
							// relabels the matching button.
							if(tags.get(i).get("isClick").equals("true")){
								
								isClick = true;
								
								et_comment.setNextFocusUpId(LSResource.getID_fragmentcomment_comment());
								
								switch (i) {
								case 0:
									btn_first.setText("已支持");
									break;
								case 1:
									btn_second.setText("已支持");
									break;
								case 2:
									btn_third.setText("已支持");
									break;
								default:
									break;
								}
							}
							
							
							// maxTime ends as the largest times value, which scales the bar widths
							// below.
							if(Integer.parseInt(tags.get(i).get("times").toString()) > maxTime){
								maxTime = Integer.parseInt(tags.get(i).get("times").toString());
							}
						}
						
						// Only the tags the list holds are shown; a button without a tag keeps its
						// layout's look.
						int maxLong = Tools.dip2px(getActivity(), 250);
						int minLong = Tools.dip2px(getActivity(), 50);
						
						// The width grows linearly from minLong to maxLong as times / maxTime
						// grows. For example, with maxTime 60 and times 30 the bar is minLong +
						// 0.5 × (maxLong − minLong), halfway between the two, and the top tag gets
						// maxLong.
						btn_first.setWidth((int) ((Integer.parseInt(tags.get(0).get("times").toString()) / (maxTime * 1f)) *  (maxLong - minLong) + minLong));
						tv_leftfirst.setText(tags.get(0).get("tagcontent").toString());
						tv_rightfirst.setText("共" + tags.get(0).get("times").toString() + "人支持");
						if(tags.size() > 1){
							btn_second.setWidth((int) ((Integer.parseInt(tags.get(1).get("times").toString()) / (maxTime * 1f)) *  (maxLong - minLong) + minLong));
							tv_leftsecond.setText(tags.get(1).get("tagcontent").toString());
							tv_rightsecond.setText("共" + tags.get(1).get("times").toString() + "人支持");
						}
						if(tags.size() > 2){
							btn_third.setWidth((int) ((Integer.parseInt(tags.get(2).get("times").toString()) / (maxTime * 1f)) *  (maxLong - minLong) + minLong));
							tv_leftthird.setText(tags.get(2).get("tagcontent").toString());
							tv_rightthird.setText("共" + tags.get(2).get("times").toString() + "人支持");
						}
					}else{
						// With no tags, moving up from the comment field stays on it.
						et_comment.setNextFocusUpId(LSResource.getID_fragmentcomment_comment());
					}
				}else{
					et_comment.setNextFocusUpId(LSResource.getID_fragmentcomment_comment());
				}

				 // The comment list is fetched only after the tags are laid out, which keeps the
				 // two loads in order.
				 new Thread(new Runnable() {
					
						public void run() {
							getCommentList();
						}
					}
				).start();
				break;
			case postresult:
				// Any flag other than "success" shows the failure dialog for 2000 ms. This
				// includes the local "false" sent for text that is too long or a reply that
				// cannot be read.
				if(msg.obj.toString().equals("success")){
					
					// A successful post clears the field and reloads the tags, and through them
					// the comment list, so the new counts and comment appear.
					et_comment.setText("");
					btn_comment.requestFocus();
					
					new Thread(new Runnable() {

						@Override
						public void run() {
							getCommentTag();
						}
					}).start();
				}else{
					// The loading dialog closes before the 2000 ms failure notice opens.
					stopProgressDialog2();
					startProgressDialog("发表失败", CustomProgressDialog.CUSTOM_PROGRESS_DIALOG_TYPE_WRONG, 2000);
				}
				break;
			}

		}
	};

	private void getCommentList() {
		try {

			commentresult = MethodManager.getInstance().getFindComments(
					"", "", Constant.gameId, getActivity());

			// A new list is made on every load, so an empty or unreadable reply gives an empty
			// list rather than the old rows.
			comments = new ArrayList<HashMap<String, Object>>();

			if (!Tools.isEmpty(commentresult)) {

				JSONArray jArray = new JSONObject(commentresult)
						.getJSONArray("result");

				for (int i = 0; i < jArray.length(); i++) {

					JSONObject commentObject = new JSONObject(jArray.getJSONObject(i)
							.toString());

					HashMap<String, Object> map = new HashMap<String, Object>();

					// Each element must have userName, commentDate and comment; a missing field
					// ends parsing through the catch.
					map.put("user", commentObject.getString("userName"));
					map.put("date", commentObject.getString("commentDate"));

					map.put("content", commentObject.getString("comment"));

					comments.add(map);
				}
			}else{
				// With no reply, moving down from the submit button keeps focus on that button.
				int tmpId = LSResource.getID_fragmentcomment_submit();
				view.findViewById(tmpId).setNextFocusDownId(tmpId);
			}

			Message msg = new Message();
			msg.what = success;
			handler.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
			// The rows read so far are shown, and the dialog closes.
			handler.sendEmptyMessage(success);
		}
	}

	private void initView(View view) {

		lv = (ListView) view.findViewById(LSResource.getID_fragmentcomment_list());
		
		btn_first = (Button) view.findViewById(LSResource.getID_fragmentcomment_btn());
		btn_first.setOnClickListener(this);
		
		btn_second = (Button) view.findViewById(LSResource.getID_fragmentcomment_btn2());
		btn_second.setOnClickListener(this);
		
		btn_third = (Button) view.findViewById(LSResource.getID_fragmentcomment_btn3());
		btn_third.setOnClickListener(this);
		
		btn_comment = (Button) view.findViewById(LSResource.getID_fragmentcomment_submit());
		
		tv_leftfirst = (TextView) view.findViewById(LSResource.getID_fragmentcomment_titleword());
		tv_leftsecond = (TextView) view.findViewById(LSResource.getID_fragmentcomment_titleword2());
		tv_leftthird = (TextView) view.findViewById(LSResource.getID_fragmentcomment_titleword3());
		
		tv_rightfirst = (TextView) view.findViewById(LSResource.getID_fragmentcomment_zhichi());
		tv_rightsecond = (TextView) view.findViewById(LSResource.getID_fragmentcomment_zhichi2());
		tv_rightthird = (TextView) view.findViewById(LSResource.getID_fragmentcomment_zhichi3());
		
		et_comment = (EditText) view.findViewById(LSResource.getID_fragmentcomment_comment());
		
		btn_comment.setOnClickListener(this);
		
		btn_comment.requestFocus();
	}

	private void startProgressDialog(String message,int type, long time) {
        // A dialog is built only when none exists, so the message and type come from the first
        // call until stopProgressDialog clears the field.
        if (progressDialog == null){
           
            progressDialog = CustomProgressDialog.createDialog(getActivity(), type);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
        // Dismisses after the given milliseconds. The task runs on the Timer's own thread, so the
        // focus moves on the main thread.
        final Timer t = new Timer();  
        t.schedule(new TimerTask() {  
          @Override  
          public void run() {  
        	  stopProgressDialog();
        	  t.cancel();
        	  btn_comment.post(new Runnable() {
        		  public void run() {
        			  btn_comment.requestFocus();
        		  }
        	  });
          }  
        }, time);  
    }
    
    private void stopProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Clearing the field lets the next start build a dialog with new text.
            progressDialog = null;
        }
    }
    
    
    private void startProgressDialog2(String message){
        if (progressDialog2 == null){
			progressDialog2 = CustomProgressDialog2.createDialog(getActivity());
			progressDialog2.setMessage(message);
		}
		progressDialog2.show();
    }
    
	private void stopProgressDialog2(){
		if (progressDialog2 != null){
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}


	private void dealWithcomment(final String tag) {
		
		StatRunData.countInfo("MENU_DO_COMMENTARY");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					String comment = null;
					
					// An empty tag means free text from the comment field, and any other value is
					// a tag id; a null tag posts nothing.
					if(tag != null){
						if("".equals(tag)){
							comment = et_comment.getText().toString().trim();
							
							// Text longer than 10 characters after trimming is refused here. For
							// example, 11 characters posts "false" without calling addComment.
							if(comment.length() > 10){
								
								Message msg = new Message();
								msg.what = postresult;
								msg.obj = "false";
								handler.sendMessage(msg);
								
								return;
							}
						}else{
							// The tag id picks the label of the first, second or third tag that
							// matches it, and that label is sent as the comment text.
							if(tags.get(0).get("tagid").toString().equals(tag)){
								comment = tv_leftfirst.getText().toString();
							}else if(tags.get(1).get("tagid").toString().equals(tag)){
								comment = tv_leftsecond.getText().toString();
							}else if(tags.get(2).get("tagid").toString().equals(tag)){
								comment = tv_leftthird.getText().toString();
							}
						}
						
						// The reply must be JSON with a "flag" field. Its value is handed to
						// postresult; any other reply posts "false".
						String flag = MethodManager.getInstance().addComment(Constant.gameId, Constant.userId, comment, tag, getActivity());
						JSONObject jObject = new JSONObject(flag);
						
						Message msg = new Message();
						msg.what = postresult;
						msg.obj = jObject.getString("flag");
						handler.sendMessage(msg);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = postresult;
					msg.obj = "false";
					handler.sendMessage(msg);
				}
			}
		}).start();
	}




	public void onClick(View v) {
		
		// Free text is posted with an empty tag; the dialog opened here is closed by the load
		// chain or by the failure path.
		if (v.getId() == LSResource.getID_fragmentcomment_submit()) {
			startProgressDialog2("正在发表...");
			dealWithcomment("");
		}else if(v.getId() == LSResource.getID_fragmentcomment_btn()){
			// Once any tag is supported, every tag button shows this notice instead of posting. A
			// button without a tag does nothing.
			if(isClick){
				startProgressDialog("您已经支持过。", CustomProgressDialog.CUSTOM_PROGRESS_DIALOG_TYPE_WRONG, 1000);
			}else if(tags != null && tags.size() > 0){
				startProgressDialog2("正在发表...");
				dealWithcomment(tags.get(0).get("tagid").toString());
			}
		}else if(v.getId() == LSResource.getID_fragmentcomment_btn2()){
			if(isClick){
				startProgressDialog("您已经支持过。", CustomProgressDialog.CUSTOM_PROGRESS_DIALOG_TYPE_WRONG, 1000);
			}else if(tags != null && tags.size() > 1){
				startProgressDialog2("正在发表...");
				dealWithcomment(tags.get(1).get("tagid").toString());
			}
		}else if(v.getId() == LSResource.getID_fragmentcomment_btn3()){
			if(isClick){
				startProgressDialog("您已经支持过。", CustomProgressDialog.CUSTOM_PROGRESS_DIALOG_TYPE_WRONG, 1000);
			}else if(tags != null && tags.size() > 2){
				startProgressDialog2("正在发表...");
				dealWithcomment(tags.get(2).get("tagid").toString());
			}
		}

	}

	@Override
    public void onHiddenChanged(boolean hidden) {
		// Only a visible tab listens for back presses; showing the tab also returns focus to the
		// submit button.
		if(hidden == false){
			btn_comment.requestFocus();
        	((MainTabActivity) getActivity()).onBackPressedObservable.addObserver(this);
		}else{
			
			((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		}
        
        super.onHiddenChanged(hidden);
    }
	
	/**
	 * Unregistering before closing keeps a later back press from reaching this fragment.
	 */
	@Override
	public void update(Observable observable, Object data) {
		((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		((MainTabActivity) getActivity()).closeFragment(1);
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

	@Override
	public void onStop() {
		
		((MainTabActivity) getActivity()).onBackPressedObservable.deleteObserver(this);
		
		// Both dialogs are dismissed here so that neither outlives the stopped fragment.
		stopProgressDialog();
    	stopProgressDialog2();
		super.onStop();
	}
	
}
