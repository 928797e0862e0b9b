/*
 * Shows one unit's courses on a TV-style screen, six to a page, with a row of page indicators and,
 * when the data has two or more units, a row of unit buttons with a sliding bar under them. A
 * background thread fetches and parses the unit, then posts initContent to the main thread, which
 * splits the first unit's courses into pages and builds the views. Three CourseFragment instances,
 * show, previous and next, hold the current page and its wrap-around neighbours; paging rotates
 * them and reloads only the one that became stale. Focusing another unit button runs ScrollAnim,
 * which slides the bar and then calls changeUnit to repaginate. Key handling stays on the default
 * path until a successful initContent sets isFinish.
 */
package com.zalrevia.ott.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.entity.SubtitleEntity;
import com.zalrevia.ott.entity.UnitEntity;
import com.zalrevia.ott.fragment.CourseFragment;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilCount;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.util.thread.UtilSleep;
import com.zalrevia.ott.util.view.UtilToast;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.ArrayList;

public class CourseActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Once maxPage exceeds this, meaning 13 or more pages, page indicators switch from
     * wrap-content to zero width with equal weights, so they share ll_page's width.
     */
    private static final int allowMax = 11;
    /**
     * Right margin of each page indicator, applied in both initContent and addPageIndicator.
     */
    private static final int rightMargin = 0;
    /**
     * Index into page_data_course of the page on screen; addPage and minusPage keep it within
     * 0..maxPage by wrapping, and changeUnit resets it to 0.
     */
    private int currentPage = 0;
    /**
     * Index of the last page, which is page count minus one, set by split.
     */
    private int maxPage = 0;
    /**
     * Time of the last accepted key press; onKeyDown ignores presses that come less than interval
     * ms after it.
     */
    private long time = 0;
    private int interval = 500;
    /**
     * Created once in initContent and never recreated; paging and unit changes only rotate these
     * three and give them new data.
     */
    private CourseFragment show, next, previous;
    private String currentUnitID = null;
    /**
     * Created on the main thread in onCreate; its message switch is empty, and the class only uses
     * it to post Runnables from the download thread.
     */
    private Handler handler;
    /**
     * Parsed unit; each subtitle entry is one unit button, and its getList gives that unit's
     * courses.
     */
    private UnitEntity root_data;
    private ArrayList<CourseEntity> data_course;
    /**
     * Courses of the current unit cut into pages of at most six, rebuilt by split.
     */
    private ArrayList<ArrayList<CourseEntity>> page_data_course;
    /**
     * Set only after initContent completes without throwing; onKeyDown ignores custom handling
     * until then.
     */
    private boolean isFinish = false;
    /**
     * Page indicator views, reused by changeUnitPage; it can hold more views than there are pages,
     * and the extra ones are kept but not added to ll_page.
     */
    private ArrayList<ImageView> page_list;
    private TextView tvName;
    private LinearLayout ll_scroll, ll_unit, ll_page;
    /**
     * Unit buttons in order; stays empty with at most one unit, which is why each get(currentUnit)
     * on it sits in a try/catch.
     */
    private ArrayList<Button> btn_list;
    private boolean isMy;
    /**
     * True while a unit button has focus; DPAD keys then return false so the default handling
     * moves focus along the button row.
     */
    private boolean isUnitFocus = false;
    /**
     * Index of the unit whose courses are shown, updated by changeUnit.
     */
    private int currentUnit = 0;

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here replaces this one: after the launch it plays the slide
        // transition and finishes this activity, so it is not left on the back stack.
        super.startActivity(intent);
        overridePendingTransition(R.anim.right_enter, R.anim.left_out);
        super.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_and_shop);
        isUnifyProgressing = true;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                }
            }
        };
        UtilCount.onEvent(this, "1", "enter_course_page_count");
        initRequest();
    }

    /**
     * Connection callbacks are left empty, so connectivity changes do not reload the content.
     */
    @Override
    public void hasConnect() {
    }

    @Override
    public void disConnect() {
    }

    /**
     * Reads the unit id and isMy flag from the launching intent, then fetches the unit on a
     * separate thread; all view work after the fetch is posted back through handler.
     */
    private void initRequest() {
        Intent intent = getIntent();
        currentUnitID = intent.getStringExtra("unitID");
        isMy = intent.getBooleanExtra("unit_isMy", false);
        tvName = (TextView) findViewById(R.id.tv_name_course_and_shop);
        ThreadDownload t = new ThreadDownload() {
            @Override
            public void run() {
                super.run();
                String response = UtilNet.getResponseFromUrlByGET(
                        UtilgetValue.getQuestStr(2
                                , currentUnitID), "info-net",
                        5, 5000);
                try {
                    root_data = UtilJson.parseUnit(response);
                } catch (Exception e) {
                    Logger.e("info-json", e);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            UtilToast.showToast(CourseActivity.this, "无法连接服务器!请检查网络!");
                        }
                    });
                    return;
                }
                // The first unit's courses are shown first, matching currentUnit starting at 0.
                data_course = root_data.getSubtitle().get(0).getList();
                // View work is posted to the main thread, where handler was created in onCreate. A
                // parse failure toasts and returns before this point, leaving the progress bar up
                // and isFinish false.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // isFinish becomes true only if initContent finishes without an exception,
                        // and that is what unlocks onKeyDown.
                        try {
                            initContent();
                            isFinish = true;
                        } catch (Exception e) {
                            Logger.e("info-courseactivity-init", e);
                            isFinish = false;
                        }
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Runs on the main thread after a successful parse. It hides the progress bar and builds the
     * page indicators and the three fragments for the first unit. When there are two or more units
     * it also builds the unit button row and its scroll bar.
     */
    private void initContent() {
        findViewById(R.id.pb_course_activity_category).setVisibility(
                View.GONE);
        try {
            tvName.setText(root_data.getName());
        } catch (Exception e1) {
            Logger.e("info-CourseActivity", e1);
        }
        ll_page = (LinearLayout) findViewById(R.id.ll_page_course);
        split();
        page_list = new ArrayList<ImageView>();
        // With 13 pages each indicator gets weight 1/13; the weight is used only when maxPage
        // exceeds allowMax.
        float weight = 1f / page_data_course.size();
        for (int i = 0; i < page_data_course.size(); i++) {
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = rightMargin;
            if (maxPage > allowMax) {
                params.width = 0;
                params.weight = weight;
            }
            iv.setLayoutParams(params);
            iv.setFocusable(false);
            if (currentPage == i) iv.setImageResource(R.drawable.page_icon_y);
            else iv.setImageResource(R.drawable.page_icon_n_course);
            page_list.add(iv);
            ll_page.addView(iv);
        }
        // With one page, previous and next both hold page 0; with two pages both hold page 1,
        // because getPreviousPage and getNextPage wrap.
        show = CourseFragment.newInstance(page_data_course.get(currentPage),
                isMy);
        previous = CourseFragment.newInstance(page_data_course
                .get(getPreviousPage()), isMy);
        next = CourseFragment.newInstance(page_data_course.get(getNextPage()),
                isMy);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Only show is attached; previous and next stay detached until a key press rotates one of
        // them into show.
        ft.replace(R.id.space_fragement_course, show);
        ft.commitAllowingStateLoss();
        ll_unit = (LinearLayout) findViewById(R.id.ll_unit_activity_course_and_shop);
        btn_list = new ArrayList<Button>(4);
        // With zero or one unit the method stops here: btn_list stays empty and the scroll bar
        // container is not made visible.
        if (root_data.getUnitCount() <= 1) return;
        for (int i = 0; i < root_data.getUnitCount(); i++) {
            Button bt = (Button) View.inflate(this,
                    R.layout.view_button_course_column, null);
            bt.setText(root_data.getSubtitle().get(i).getName());
            // The id is the clock plus the index, cast to int, so each button in the row gets a
            // distinct id that the focus links below can name.
            bt.setId((int) (System.currentTimeMillis() + i));
            bt.setBackgroundColor(Color.TRANSPARENT);
            bt.setTextColor(getResources().getColor(R.color.grey));
            bt.setFocusable(true);
            bt.setOnFocusChangeListener(this);
            btn_list.add(bt);
            ll_unit.addView(bt);
            // The first button's left focus and the last button's right focus point at themselves,
            // so DPAD focus cannot leave either end of the row.
            if (i == 0) bt.setNextFocusLeftId(bt.getId());
            if (i == root_data.getUnitCount() - 1)
                bt.setNextFocusRightId(bt.getId());
        }
        findViewById(R.id.hsv_scrollBar_activity_course_and_shop).setVisibility(View.VISIBLE);
        ll_scroll = (LinearLayout) findViewById(R.id.ll_scroll_unit_activity_course_and_shop);
        // Record each unit button's position and width once laid out, for the scroll bar
        ll_scroll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // x accumulates each button's width plus a 10 px gap; widths 100 and 80 give x
                // values 0 and 110, so 110 is the bar's left margin under the second button.
                int x = 0;
                for (int i = 0; i < btn_list.size(); i++) {
                    Button v = btn_list.get(i);
                    ViewInfo vi = new ViewInfo();
                    vi.index = i;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
                            .getLayoutParams();
                    if (i != btn_list.size() - 1) params.rightMargin = 10;
                    else params.rightMargin = 0;
                    vi.x = x;
                    vi.width = v.getWidth();
                    x = x + v.getWidth() + params.rightMargin;
                    v.setTag(vi);
                    v.setLayoutParams(params);
                    // The bar starts under the first button, so it takes that button's width.
                    if (i == 0) {
                        FrameLayout.LayoutParams barParams = (FrameLayout.LayoutParams) ll_scroll
                                .getLayoutParams();
                        barParams.width = vi.width;
                        ll_scroll.setLayoutParams(barParams);
                    }

                }
                // Removed after the first pass so positions are recorded only once; returning true
                // lets that draw go ahead.
                ll_scroll.getViewTreeObserver().removeOnPreDrawListener(this);
                Logger.i("info-CourseActivity", "viewTreeObserver调用");
                return true;
            }
        });
    }

    // 每页6项
    private void split() {
        // 13 courses give pages of 6, 6 and 1, and maxPage 2. An empty list gives no pages and
        // maxPage -1, so get(currentPage) on the page list throws. In initContent that exception is
        // caught and isFinish stays false.
        page_data_course = new ArrayList<ArrayList<CourseEntity>>();
        int count = 0;
        ArrayList<CourseEntity> temp = null;
        for (CourseEntity e : data_course) {
            if (count == 0) {
                temp = new ArrayList<CourseEntity>(6);
                page_data_course.add(temp);
            }
            temp.add(e);
            count++;
            if (6 == count) count = 0;
        }
        maxPage = page_data_course.size() - 1;
    }

    /**
     * Switches to the unit at index. It resets to the first page, re-pages the unit's courses and
     * refreshes the indicators and fragments. ScrollAnim calls it once the bar has finished
     * sliding.
     */
    private void changeUnit(int index) {
        currentUnit = index;
        data_course = root_data.getSubtitle().get(index).getList();
        currentPage = 0;
        split();
        changeUnitPage();
    }

    private void changeUnitPage() {
        // Uses the new page count, so 2 pages give 0.5, though the weight only takes effect past
        // allowMax.
        float weight = 1f / (maxPage + 1);
        ll_page.removeAllViews();
        // The three branches compare the existing indicator views with the new page count. With
        // more views than pages only the first maxPage + 1 are added back. With fewer, all are
        // reused and the rest are created. With the same number they are reused one to one.
        if (page_list.size() - 1 > maxPage) {
            for (int i = 0; i < page_list.size(); i++) {
                ImageView iv = page_list.get(i);

                if (i > maxPage) {
                    continue;
                }

                addPageIndicator(weight, i, iv);
            }
        } else if (page_list.size() - 1 < maxPage) {

            for (int i = 0; i < page_data_course.size(); i++) {
                ImageView iv;
                if (i < page_list.size()) {
                    iv = page_list.get(i);
                } else {
                    iv = new ImageView(this);
                    page_list.add(iv);
                }
                addPageIndicator(weight, i, iv);
            }
        } else {
            for (int i = 0; i < page_data_course.size(); i++) {
                ImageView iv = page_list.get(i);

                addPageIndicator(weight, i, iv);
            }
        }
        // The rotation puts an instance other than the one on screen into show, so the replace
        // below really swaps fragments and plays the vertical animation; all three then get page 0
        // and its neighbours.
        CourseFragment t = next;
        next = show;
        show = previous;
        previous = t;

        show.setData(page_data_course.get(currentPage));
        previous.setData(page_data_course.get(getPreviousPage()));
        next.setData(page_data_course.get(getNextPage()));
        show.setNoFocus(true);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.up_enter, R.anim.down_out);
        ft.replace(R.id.space_fragement_course, show);
        ft.commitAllowingStateLoss();
    }

    /**
     * Reuses a view's existing layout params when it has them, so only the fields set here change;
     * the view is appended to ll_page, which changeUnitPage clears first.
     */
    private void addPageIndicator(float weight, int i, ImageView iv) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.rightMargin = rightMargin;
        if (maxPage > allowMax) {
            params.width = 0;
            params.weight = weight;
        }
        iv.setLayoutParams(params);
        iv.setFocusable(false);
        if (currentPage == i) iv.setImageResource(R.drawable.page_icon_y);
        else iv.setImageResource(R.drawable.page_icon_n_course);
        ll_page.addView(iv);
    }

    /**
     * Replaces the displayed fragment with show using the given enter and exit animations, after
     * the caller has rotated the fragments.
     */
    private void changeFragment(int in, int out) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(in, out);
        ft.replace(R.id.space_fragement_course, show);
        ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Until initContent has succeeded, keys take the default path. This covers both loading and a
        // failed load.
        if (!isFinish) return super.onKeyDown(keyCode, event);
        // Presses closer than interval to the last accepted one are consumed with no effect: with
        // presses at 1000 and 1300 ms the second is dropped, and time only moves on accepted
        // presses.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            if (now - time < interval) return true;
            time = now;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isUnitFocus) {
                        return false;
                    }
                    // When the fragment reports focus at its top edge, focus goes up to the
                    // current unit button; with no buttons the lookup throws and is swallowed.
                    if (show.isUp()) {
                        try {
                            btn_list.get(currentUnit).requestFocus();
                        } catch (Exception e) {
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isUnitFocus) {
                        return false;
                    }
                    // When the fragment reports focus at its left edge, the previous page comes
                    // in; with a single page the key is simply consumed.
                    if (show.isLeft()) {
                        if (maxPage == 0) return true;
                        // focusId picks the item to focus on the incoming page from the one
                        // focused now: 0 maps to getOneMaxIndex, getOneMaxIndex + 1 maps to
                        // getTwoMaxIndex, and anything else to 0.
                        int focusId = 0;
                        if (show.getCurrentId() == 0) focusId = CourseFragment
                                .getOneMaxIndex();
                        if (show.getCurrentId() == CourseFragment
                                .getOneMaxIndex() + 1)
                            focusId = CourseFragment.getTwoMaxIndex();
                        // Old previous becomes show, old show becomes next, and old next (t)
                        // becomes previous and is reloaded with the page before the new current
                        // one; with maxPage 2 and currentPage 0, the new page is 2 and t gets page
                        // 1.
                        CourseFragment t = next;
                        next = show;
                        show = previous;
                        previous = t;
                        // 恢复之前的选中项为未选中的方块
                        page_list.get(currentPage).setImageResource(
                                R.drawable.page_icon_n_course);
                        // 将当前页数减小1
                        this.minusPage();
                        // 改变上一页中的数据
                        t.setData(page_data_course
                                .get(getPreviousPage()));
                        // 修改新的选中项为选中的纯色方块
                        page_list.get(currentPage).setImageResource(
                                R.drawable.page_icon_y);
                        // 设置当前显示页中获得焦点的项
                        show.setRequestFocusId(focusId);
                        // btn_list is empty when there is one unit, so the exception is swallowed.
                        try {
                            btn_list.get(currentUnit).requestFocus();
                        } catch (Exception e) {
                        }
                        this
                                .changeFragment(R.anim.left_enter,
                                        R.anim.right_out);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isUnitFocus) {
                        return false;
                    }
                    // Mirror of the left case: getOneMaxIndex maps to 0, getTwoMaxIndex maps to
                    // getOneMaxIndex + 1, and anything else to 0.
                    if (show.isRight()) {
                        if (maxPage == 0) return true;
                        int focusId = 0;
                        if (show.getCurrentId() == CourseFragment
                                .getOneMaxIndex()) focusId = 0;
                        if (show.getCurrentId() == CourseFragment
                                .getTwoMaxIndex())
                            focusId = CourseFragment.getOneMaxIndex() + 1;
                        // Old next becomes show, old show becomes previous, and old previous (t)
                        // becomes next, getting the page after the new current one; with maxPage 2
                        // and currentPage 2, the new page is 0 and t gets page 1.
                        CourseFragment t = previous;
                        previous = show;
                        show = next;
                        next = t;
                        // 恢复之前的选中项为未选中的方块
                        page_list.get(currentPage).setImageResource(
                                R.drawable.page_icon_n_course);
                        // 将当前页数增大1
                        this.addPage();
                        // 改变下一页中的数据
                        t.setData(page_data_course
                                .get(getNextPage()));
                        // 修改新的选中项为选中的纯色方块
                        page_list.get(currentPage).setImageResource(
                                R.drawable.page_icon_y);
                        // 设置当前显示页中获得焦点的项
                        show.setRequestFocusId(focusId);
                        try {
                            btn_list.get(currentUnit).requestFocus();
                        } catch (Exception e) {
                        }
                        this.changeFragment(R.anim.right_enter,
                                R.anim.left_out);
                        return true;
                    }
                    break;
                // Gamepad B and Y close the screen like BACK.
                case KeyEvent.KEYCODE_BUTTON_B:
                    finish();
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    finish();
                    break;
                default:
                    break;
            }
        }
        // Keys not consumed above, BACK included, are reported as unhandled.
        return false;
    }

    /**
     * Moves forward and wraps past maxPage to 0; with maxPage 2, page 2 goes to 0.
     */
    private int addPage() {
        currentPage++;
        if (currentPage > maxPage) {
            currentPage = 0;
        }
        return currentPage;
    }

    /**
     * Moves back and wraps below 0 to maxPage; with maxPage 2, page 0 goes to 2.
     */
    private int minusPage() {
        currentPage--;
        if (currentPage < 0) {
            currentPage = maxPage;
        }
        return currentPage;
    }

    /**
     * Same wrapping as addPage without changing currentPage; with a single page it returns 0.
     */
    private int getNextPage() {
        int i = currentPage + 1;
        if (i > maxPage) {
            i = 0;
        }
        return i;
    }

    /**
     * Same wrapping as minusPage without changing currentPage; with a single page it returns 0.
     */
    private int getPreviousPage() {
        int i = currentPage - 1;
        if (i < 0) {
            i = maxPage;
        }
        return i;
    }

    /**
     * Layout data stored as the tag of each unit button by the pre-draw pass: its index in
     * btn_list, its left offset in the row and its width.
     */
    private final class ViewInfo {
        int index;
        int x;
        int width;

        /**
         * Used only in focus-change log lines.
         */
        @Override
        public String toString() {
            return "ViewInfo [index=" + index + ", x=" + x + ", width="
                    + width + "]";
        }
    }

    private ViewInfo lastUnit;

    /**
     * Registered only on unit buttons, so v is always a Button, and its tag must already hold the
     * ViewInfo set in the pre-draw pass.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewInfo unit = (ViewInfo) v.getTag();
        Button bt = (Button) v;
        if (hasFocus) {
            isUnitFocus = true;
            bt.getPaint().setFakeBoldText(true);
            bt.setTextColor(getResources().getColor(R.color.white));
            bt.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.scale_large));
            if (lastUnit != null) {
                Logger.i("info-aaaabbbbcccc", lastUnit.toString());
                Logger.i("info-aaaabbbbcccc", unit.toString());
                // A different x means a different button, so focus returning to the button that
                // just lost it does nothing; an empty unit shows a toast and leaves the bar and
                // content where they were.
                if (lastUnit.x != unit.x) {
                    ArrayList<CourseEntity> list = root_data.getSubtitle()
                            .get(unit.index).getList();
                    if (list.size() == 0) {
                        UtilToast.showToast(this, "分类为空！");
                    } else {
                        new ScrollAnim().execute(lastUnit, unit);
                    }
                }
            }
        } else {
            isUnitFocus = false;
            bt.getPaint().setFakeBoldText(false);
            bt.setTextColor(getResources().getColor(R.color.grey));
            v.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.scale_shrink));
            // lastUnit remembers the button that last lost focus and is the start point of the slide
            // when another button gains focus. While lastUnit is still null nothing slides and the unit
            // does not change.
            lastUnit = unit;
        }

    }

    // Slides the scroll bar from the previous unit button to the new one, then switches unit
    private final class ScrollAnim extends AsyncTask<ViewInfo, Integer, Void> {
        /**
         * Total horizontal shift from the start button to the target; currentX and currentWidth
         * follow the bar step by step.
         */
        private int distance;
        private int widthChange;
        private int currentX;
        private int currentWidth;
        private ViewInfo from;
        private ViewInfo to;

        /**
         * Computes the steps off the main thread. Each step publishes a 5 px move toward the
         * target plus the width step, then sleeps, so the whole slide takes about 500 ms.
         */
        @Override
        protected Void doInBackground(ViewInfo... v) {
            try {
                from = v[0];
                to = v[1];
                distance = to.x - from.x;
                currentX = from.x;
                currentWidth = from.width;
                int times;
                int widthStep = 0;
                // Steps are 5 px, so times is |distance| / 5 rounded up; distance = 110 gives 22 steps. distance is
                // never 0 here because the task only starts when the two x positions differ, which
                // keeps the divisions by times valid.
                if (Math.abs(distance) % 5 == 0) times = Math.abs(distance) / 5;
                else times = (Math.abs(distance) / 5) + 1;
                widthChange = to.width - from.width;
                if (widthChange != 0) {
                    // The width change per step is rounded away from zero so the bar reaches the
                    // target width within times steps. Going from 100 to 80 over 22 steps, -20 /
                    // 22 is 0 in integer division, so widthStep becomes -1.
                    if (Math.abs(widthChange) % times == 0) {
                        widthStep = widthChange / times;
                    } else if (widthChange > 0) widthStep = (widthChange / times) + 1;
                    else widthStep = (widthChange / times) - 1;
                }
                // With 22 steps each sleep is 22 ms; more than 500 steps would give sleeps of 0
                // ms.
                int sleep = 500 / times;
                for (int i = 0; i < times; i++) {
                    if (distance > 0) publishProgress(5, widthStep);
                    else publishProgress(-5, widthStep);
                    UtilSleep.sleep(sleep);
                }
            } catch (Exception e) {
                Logger.w("info-courseActivity-scrollBar", e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            try {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_scroll
                        .getLayoutParams();
                int i = values[0];
                int widthStep = values[1];
                // Clamping against the target stops the last step from passing to.x or to.width,
                // since the fixed steps do not divide every distance.
                if (i > 0) lp.leftMargin = Math.min(to.x, currentX += i);
                else lp.leftMargin = Math.max(to.x, currentX += i);
                // With widthStep -1 over 22 steps the width would fall from 100 to 78, but the
                // clamp holds it at 80.
                if (widthStep != 0) {
                    if (widthStep > 0) lp.width = Math.min(to.width, currentWidth += widthStep);
                    else lp.width = Math.max(to.width, currentWidth += widthStep);
                }
                ll_scroll.setLayoutParams(lp);
            } catch (Exception e) {
                Logger.w("info-courseActivity-scrollBar", e);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                changeUnit(to.index);
            } catch (Exception e) {
                Logger.w("info-courseActivity-scrollBar", e);
            }
        }

    }
}
