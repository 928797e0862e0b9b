/*
 * Shows an agreement page in an embedded WebView, with a back button that finishes the activity.
 * When the root view is first laid out, it zooms in from its center. Because dispatchTouchEvent
 * consumes every touch, neither the page nor the button receives touch input.
 */
package com.zentalin.sdk.view.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.view.SysApplication;
import com.zentalin.sdk.view.login.BaseActivity;

@SuppressLint("SetJavaScriptEnabled")
public class ReadActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_back = null;
	private WebView wb_content = null;
	
	private String url = "http://appcenter.example/OTTAppCenterZH/regis/getRegistrat.action";
	View mView = null;
	boolean isInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LSResource.getLayout_ls_readview720());
		
		SysApplication.getInstance().addActivity(this);
		initView();
	}
	
	private void initView(){
		btn_back = (Button)findViewById(LSResource.getID_read_back());
		wb_content = (WebView)findViewById(LSResource.getID_read_content());
		
		btn_back.setOnClickListener(this);
		wb_content.getSettings().setJavaScriptEnabled(true);    
        wb_content.getSettings().setBuiltInZoomControls(true);
        wb_content.loadUrl(url);
        //设置不用系统浏览器打开,直接显示在当前Webview
        wb_content.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
                view.loadUrl(url);  
                return true;  
            }
            
            @Override  
            public void onReceivedError(WebView view, int errorCode,  
                    String description, String failingUrl) { 
            }
        });
        
        mView = findViewById(LSResource.getID_mainReadView());
        mView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
          public void onLayoutChange(View paramView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8)
          {
              // isInit limits the zoom to the first layout pass; later layout changes, such as a
              // resize, skip it.
              if (!isInit)
              {
            	  isInit = true;
            	  // Both axes scale from 0 to 1 around the view's center. For example, a 400×300
            	  // view grows outward from (200, 150).
            	  ScaleAnimation localScaleAnimation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, mView.getWidth() * 0.5F, mView.getHeight() * 0.5F);
                  localScaleAnimation.setDuration(200L);
                  mView.setAnimation(localScaleAnimation);
              } 
          } 
        });
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == LSResource.getID_read_back()){
			finish();
		}
	}

	// Touch input is swallowed entirely
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return true;
	}	
}
