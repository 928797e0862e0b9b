/*
 * Shows one ad as a full-size image with its description over the bottom-left corner, building the
 * views in code. The ad is supplied through getInstance or setAd. onStart asks the host
 * BaseActivity to load the image and onStop withdraws that request, so the host activity must be a
 * BaseActivity.
 */
package com.zalrevia.ott.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.entity.AD;

/**
 * One ad of the home screen's promotion tile: its image and description.
 */
public class AdFragment extends Fragment {
	/** Set from the rotation thread; shown when the fragment starts. */
	private volatile AD ad;
	private ImageView image;
	private TextView description;

	public static AdFragment getInstance(AD ad) {
		AdFragment f = new AdFragment();
		f.setAd(ad);
		return f;
	}

	public void setAd(AD ad) {
		this.ad = ad;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		image = new ImageView(getActivity());
		// FIT_XY stretches the image to fill the whole tile, ignoring its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		description = new TextView(getActivity());
		root.addView(description, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Read once into a local variable so the text and the image come from the same ad even if
		// setAd runs meanwhile; a null ad throws here.
		AD shown = ad;
		description.setText(shown.getDescription());
		// The bean is kept as the view's tag so onStop can hand the same bean back when removing
		// the load.
		image.setTag(shown.getBean());
		((BaseActivity) getActivity()).setBitmap(image, shown.getBean());
	}

	@Override
	public void onStop() {
		((BaseActivity) getActivity()).removeSetImageView((BeanImage) image.getTag(), image);
		super.onStop();
	}
}
