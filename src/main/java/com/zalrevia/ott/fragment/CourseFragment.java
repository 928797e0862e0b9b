/*
 * Shows up to six course tiles in two rows of three (ids 0 to 2 on top, 3 to 5 below), fills them
 * from the course list in onStart, and on click opens a player or the pay screen. The tile that
 * has focus is tracked in currentId, which onFocusChange sets, the edge queries read, and onResume
 * clamps against maxId before focusing it again. onCreateView uses the rows and tiles arrays that
 * newInstance allocates. The play queue and the pending payment go through MyApp rather than the
 * intent.
 */
package com.zalrevia.ott.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.activity.LeTvPlayerAct;
import com.zalrevia.ott.activity.MyApp;
import com.zalrevia.ott.activity.PayforActivity;
import com.zalrevia.ott.activity.VideoplayActivity;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.bean.BeanImage;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.PackCourseAndPayfor;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.util.self.UtilCount;

import java.util.ArrayList;

public class CourseFragment extends Fragment implements
		View.OnFocusChangeListener, View.OnClickListener {
	private ArrayList<CourseEntity> data;
	/**
	 * Row 0 takes tiles 0 to getOneMaxIndex(), and row 1 takes the rest.
	 */
	private LinearLayout[] rows;
	/**
	 * Holds each tile's name TextView, which is the part that takes focus and clicks; its tag is
	 * the tile's ViewHolder.
	 */
	private View[] tiles;
	private View view;
	public static final int TILE_COUNT = 6;
	/**
	 * Equals data.size() - 1, so it is -1 for an empty list; onResume then pulls currentId back to
	 * 0.
	 */
	private int maxId = 0;
	private int currentId = 0;

	/**
	 * When set, the next onResume skips requestFocus once and clears the flag.
	 */
	private boolean isNoFocus = false;
	/**
	 * For the user's own courses, no corner badge is shown and a click always plays.
	 */
	private boolean isMy;

	/**
	 * Used with width 0, this splits each row into three equal tiles.
	 */
	public static final float weight = 1 / 3f;

	/**
	 * data must not be null here, because its size is read at once to set maxId.
	 */
	public static CourseFragment newInstance(ArrayList<CourseEntity> data,
			boolean isMy) {
		CourseFragment f = new CourseFragment();
		f.isMy = isMy;
		f.data = data;
		f.maxId = data.size() - 1;
		f.rows = new LinearLayout[2];
		f.tiles = new View[TILE_COUNT];
		return f;
	}

	/**
	 * Only swaps the list and maxId; tiles show the new data at the next update, which runs in
	 * onStart or after a payment.
	 */
	public synchronized void setData(ArrayList<CourseEntity> data) {
		this.data = data;
		maxId = data.size() - 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation; on later calls it is detached from its
		// old parent so the fragment can attach it again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_course_and_shop,
					container, false);
			rows[0] = (LinearLayout) view
					.findViewById(R.id.ll_up_fragment_course_video);
			rows[1] = (LinearLayout) view
					.findViewById(R.id.ll_down_fragment_course_video);
			for (int i = 0; i < tiles.length; i++) {
				ViewHolder vh = new ViewHolder();
				vh.view = inflater.inflate(R.layout.view_course_video_item,
						null, false);
				if (i <= getOneMaxIndex()) {
					rows[0].addView(vh.view);
				} else {
					rows[1].addView(vh.view);
				}
				// addView gives the child LinearLayout params, so they can be read and changed
				// here; width 0 lets the weight decide the size.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vh.view
						.getLayoutParams();
				lp.weight = weight;
				lp.width = 0;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				vh.view.setLayoutParams(lp);
				vh.id = i;
				vh.icon = (ImageView) vh.view
						.findViewById(R.id.img_video_course_item);
				vh.order = (ImageView) vh.view
						.findViewById(R.id.img_order_course_item);
				vh.focus = (ImageView) vh.view
						.findViewById(R.id.img_focus_course_item);
				vh.name = (TextView) vh.view
						.findViewById(R.id.tv_name_course_item);
				tiles[i] = vh.name;
				tiles[i].setTag(vh);
				vh.name.setOnClickListener(this);
				vh.name.setOnFocusChangeListener(this);
			}
		} else {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/**
	 * Tiles past data.size() are set INVISIBLE, not GONE, so the row keeps its three slots; items
	 * past the sixth are never shown.
	 */
	private synchronized void update() {

		BaseActivity activity = ((BaseActivity) getActivity());
		for (int i = 0; i < tiles.length; i++) {
			ViewHolder vh = (ViewHolder) tiles[i].getTag();
			if (i < data.size()) {
				vh.view.setVisibility(View.VISIBLE);
				vh.ce = data.get(i);
				// The badge is chosen in this order: an own course gets none, an ordered parent
				// gets corner2, a free course ("1") gets corner1, and any other course gets none.
				if (isMy) {
					vh.order.setImageResource(R.color.transparentcy);
				} else {
					if (data.get(i).getParent().getIsOrder()) {
						vh.order.setImageResource(R.drawable.corner2);
					} else {
						if ("1".equals(data.get(i).getIsFree())) {
							vh.order.setImageResource(R.drawable.corner1);
						} else {
							vh.order.setImageResource(R.color.transparentcy);
						}
					}
				}
				vh.name.setText(" " + vh.ce.getName() + " ");
				// The icon's tag records the bean last requested for it, so the next fill can pass
				// it to removeSetImageView before loading the new one.
				BeanImage bean = (BeanImage) vh.icon.getTag();
				if (bean != null)
					activity.removeSetImageView(bean, vh.icon);
				vh.icon.setTag(data.get(i).getBean());
				activity.setBitmap(vh.icon, data.get(i).getBean());
			} else {
				vh.view.setVisibility(View.INVISIBLE);
				vh.ce = null;
			}
		}
	}

	/**
	 * True in the first column, at id 0 or 3.
	 */
	public boolean isLeft() {
		return currentId == 0 || currentId == getOneMaxIndex() + 1;
	}

	/**
	 * Also true on the last filled tile; for example, with four courses maxId is 3, so tile 3
	 * counts as a right edge.
	 */
	public boolean isRight() {
		return currentId == getOneMaxIndex() || currentId == getTwoMaxIndex()
				|| currentId == maxId;
	}

	/**
	 * The top row is ids 0 to 2.
	 */
	public boolean isUp() {
		return currentId < 3;
	}

	public int getCurrentId() {
		return currentId;
	}

	public boolean isDownRight() {
		return currentId == maxId;
	}

	/**
	 * getOneMaxIndex() is the last index of the top row, and getTwoMaxIndex() is the last index of
	 * the bottom row.
	 */
	public static int getOneMaxIndex() {
		return 2;
	}

	public static int getTwoMaxIndex() {
		return 5;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clamps the remembered tile when data has shrunk. For example, id 5 with maxId 3
		// becomes 3, id 3 with maxId 2 falls back to 0, and id 4 with maxId 1 becomes 1. An empty
		// page keeps id 0.
		if (currentId == 0) {
			currentId = 0;
		} else if (currentId == getOneMaxIndex() + 1) {
			if (maxId < getOneMaxIndex() + 1) {
				currentId = 0;
			} else {
				currentId = getOneMaxIndex() + 1;
			}
		} else if (currentId == getOneMaxIndex()) {
			if (maxId < getOneMaxIndex()) {
				currentId = maxId;
			} else {
				currentId = getOneMaxIndex();
			}
		} else if (currentId == getTwoMaxIndex()) {
			if (maxId < getTwoMaxIndex()) {
				currentId = maxId;
			} else {
				currentId = getTwoMaxIndex();
			}
		} else if (currentId > maxId) {
			currentId = maxId;
		}
		// This catches maxId -1 from an empty list.
		if (currentId < 0) {
			currentId = 0;
		}
		if (isNoFocus) {
			isNoFocus = false;
		} else {
			tiles[currentId].requestFocus();
		}
	}

	/**
	 * id is the tile's fixed index from 0 to 5; ce is the course shown, or null while the tile is
	 * hidden.
	 */
	private final class ViewHolder {

		View view;
		ImageView icon;
		ImageView order;
		ImageView focus;
		TextView name;
		CourseEntity ce;
		int id;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redrawing on each start makes badges and names follow the current data.
		update();
	}

	// 乐视视频帐号参数
	public static final String Letv_UserId = "LETV_USER_ID_PLACEHOLDER";
	public static final String Letv_UserKey = "LETV_USER_KEY_PLACEHOLDER";

	@Override
	public void onClick(View view) {
		ViewHolder vh = (ViewHolder) view.getTag();
		// For own courses, an empty low-definition URL means playback in VideoplayActivity from a
		// queue; otherwise LeTvPlayerAct gets the name, URL and id as extras.
		if (isMy) {
			if (TextUtils.isEmpty(vh.ce.getVideoUrlLd())) {
				Intent intent = new Intent(getActivity(),
						VideoplayActivity.class);

				PackCourseAndPayfor playQueue = new PackCourseAndPayfor();
				// The queue runs from this course's position to the end of its subtitle group; for
				// example, position 2 in a five-item group queues items 2, 3 and 4.
				ArrayList<CourseEntity> list = vh.ce
						.getParent().getSubtitle().get(vh.ce.getIndex())
						.getList();
				ArrayList<CourseEntity> result = new ArrayList<CourseEntity>();
				for (int i = vh.ce.getPosition(); i < list.size(); i++) {
					result.add(list.get(i));
				}
				playQueue.setCourseList(result);
				((MyApp) getActivity().getApplication()).setPlayQueue(playQueue);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), LeTvPlayerAct.class);
				intent.putExtra("VIDEONAME", vh.ce.getName());
				intent.putExtra("VIDEOID", vh.ce.getVideoUrlLd());
				intent.putExtra("COURSEID", vh.ce.getId());
				startActivity(intent);
			}
		} else {
			// A course that is neither free nor in an ordered package opens the pay screen with
			// request code 4556, which onActivityResult checks.
			if (!"1".equals(vh.ce.getIsFree())
					&& !vh.ce.getParent().getIsOrder()) {

				PayforEntity pe = new PayforEntity();
				pe.setName(vh.ce.getParent().getName() + "课程包");
				pe.setDescription(vh.ce.getParent().getRec_word());
				pe.setDiscount(vh.ce.getParent().getDiscount());
				pe.setPrice(vh.ce.getParent().getPrice());
				pe.setPackageId(vh.ce.getParent().getId());
				pe.setType(2);
				pe.setUnitEntity(vh.ce.getParent());
				pe.setCode(vh.ce.getParent().getCode());
				((MyApp) getActivity().getApplication()).setPayfor(pe);
				Intent intent = new Intent(getActivity(), PayforActivity.class);
				startActivityForResult(intent, 4556);
			} else {
				if (!TextUtils.isEmpty(vh.ce.getVideoUrlLd())) {
					Intent intent = new Intent(getActivity(),
							LeTvPlayerAct.class);
					intent.putExtra("VIDEONAME", vh.ce.getName());
					intent.putExtra("VIDEOID", vh.ce.getVideoUrlLd());
					intent.putExtra("COURSEID", vh.ce.getId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							VideoplayActivity.class);
					UtilCount.onEvent(getActivity(), "4", vh.ce.getCode());
					PackCourseAndPayfor playQueue = new PackCourseAndPayfor();
					ArrayList<CourseEntity> list = vh.ce
							.getParent().getSubtitle().get(vh.ce.getIndex())
							.getList();

					ArrayList<CourseEntity> result = new ArrayList<CourseEntity>();
					// In an ordered package, every remaining course is queued; otherwise only the
					// free ones from this position on, so [free, paid, free] from 0 queues items 0
					// and 2, and the payment offer rides along in the queue.
					if (vh.ce.getParent().getIsOrder()) {
						for (int i = vh.ce.getPosition(); i < list.size(); i++) {
							result.add(list.get(i));
						}
					} else {
						for (int i = vh.ce.getPosition(); i < list.size(); i++) {
							CourseEntity t = list.get(i);
							if ("1".equals(t.getIsFree())) {
								result.add(t);
							}
						}
						PayforEntity pe = new PayforEntity();
						pe.setName(vh.ce.getParent().getName() + "课程包");
						pe.setDescription(vh.ce.getParent().getRec_word());
						pe.setDiscount(vh.ce.getParent().getDiscount());
						pe.setPrice(vh.ce.getParent().getPrice());
						pe.setPackageId(vh.ce.getParent().getId());
						pe.setType(2);
						pe.setUnitEntity(vh.ce.getParent());
						pe.setCode(vh.ce.getParent().getCode());
						playQueue.setPayfor(pe);
					}
					playQueue.setCourseList(result);
					((MyApp) getActivity().getApplication())
							.setPlayQueue(playQueue);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pay screen answers RESULT_OK once the unit is paid: it then shows as ordered.
		if (requestCode == 4556 && resultCode == Activity.RESULT_OK) {
			((MyApp) getActivity().getApplication()).getPayfor().getUnitEntity().setIsOrder("1");
			// update reads getIsOrder from each course's parent again, so tiles whose parent is
			// the unit just marked switch to the corner2 badge.
			update();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus sits on the name view, but the scale animation runs on the whole tile.
		ViewHolder vh = (ViewHolder) v.getTag();
		if (hasFocus) {
			currentId = vh.id;
			vh.focus.setImageResource(R.drawable.focus_course_video1);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.scale_large);
			vh.view.startAnimation(anim);
		} else {
			vh.focus.setImageResource(R.drawable.focus_course_video0);
			Animation anim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.scale_shrink);
			vh.view.startAnimation(anim);
		}
	}

	/**
	 * Only stores the id; the next onResume clamps it and then requests focus.
	 */
	public void setRequestFocusId(int id) {
		currentId = id;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void setNoFocus(boolean isNoFocus) {
		this.isNoFocus = isNoFocus;
	}

}
