/*
 * Hosts three paged tabs of section flow-compliance statistics that share one selected month. The
 * activity picks a default month, stores it as a "yyyy-MM" string in currentTime, and seeds each
 * fragment's requestTime with it. After that, the tab bar, the month picker and getData keep the
 * fragments in step, reloading a tab only when its requestTime differs from currentTime. The title
 * bar's right button opens XsmtsSortActivity for searching sections.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;

import com.dalbevex.hydrology.Fragment.XsmtsAdministrationFragment;
import com.dalbevex.hydrology.Fragment.XsmtsCountFragment;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Widget.PickerView.FloatTimePickerView;
import com.galbenia.Widget.PickerView.TimePickerView;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 断面流量达标统计
 */
public class XsmtsCountActivity extends BaseFragmentActivity implements YCTabBar.YCTabBarCallback, View.OnClickListener, FloatTimePickerView.OnDoubleTimeSelectListener {
    FragmentAdapter fragmentAdapter;
    YCTabBar tabBar;
    YCViewPager viewPager;
    /**
     * Year-month picker; its selection arrives in onDoubleTimeSelect.
     */
    private FloatTimePickerView timePickerView;
    /**
     * The picker's starting value and the source of the button label.
     */
    public Date dateStart;
    private Button mButtonQueryTime;
    /**
     * Display pattern for the button label; requests use the "yyyy-MM" form instead.
     */
    private final String timeFormat = "yyyy年MM月";
    /**
     * The month every tab should show, as "yyyy-MM"; getData compares it with each fragment's
     * requestTime.
     */
    String currentTime = "";
    /**
     * Index of the visible tab, so a month change reloads the tab the user is on.
     */
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsmts_count);
        initUI();
    }

    private void initUI() {
        initTitlebar("断面流量达标统计", true);
        mButtonQueryTime = (Button) findViewById(R.id.Button_queryTime);
        mButtonQueryTime.setOnClickListener(this);

        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_tabbar);
        // Tab order here must match the fragment order in FragmentAdapter, because
        // selectedYCTabBarIndex passes the tab index straight to the pager and to getData.
        tabBar.removeAllTabItems();
        tabBar.addTabItemNoIcon("统计");
        tabBar.addTabItemNoIcon("行政区");
        tabBar.addTabItemNoIcon("水系");
        tabBar.setYCTabBarCallback(this);

        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_container);
        viewPager.setAdapter(fragmentAdapter);
        // A limit equal to the page count keeps all three pages alive, so the adapter's fragment
        // fields stay the instances that getData updates.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());

        //初始化时间选择器
        timePickerView = new FloatTimePickerView(mActivity, TimePickerView.Type.YEAR_MONTH);
        timePickerView.setOnTimeSelectListener(this);
        //设定日期
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Going back two days means that on the first or second day of a month the default is the
        // previous month.
        c.add(Calendar.DATE, -2); //默认设置为前天
        dateStart = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        String today = sdf.format(dateStart);
        mButtonQueryTime.setText("统计时间:" + today);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
        currentTime = sdf2.format(dateStart);
        // All three requestTime fields start equal to currentTime, so getData finds no difference
        // on the first tab switches. It calls no initData until a different month is picked.
        fragmentAdapter.countFragment.requestTime = currentTime;
        fragmentAdapter.administrationFragment.requestTime = currentTime;
        fragmentAdapter.riverFragment.requestTime = currentTime;
        setTitlebarRightButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mActivity,XsmtsSortActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        currentIndex = index;
        viewPager.setCurrentItem(index, false);
        getData(currentIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Button_queryTime:
                // Opens the picker at the month currently in use.
                timePickerView.setTimeStart(dateStart);
                timePickerView.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDoubleTimeSelect(FloatTimePickerView v, Date dateStart) {
        this.dateStart = dateStart;
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String strStart = dateFormat.format(dateStart);
        mButtonQueryTime.setText("统计时间:" + strStart);
        //更新数据
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM");
        currentTime = sdf2.format(dateStart);
        getData(currentIndex);
    }

    @Override
    public void onBackPressed() {
        if (timePickerView != null && timePickerView.isShowing()) {
            timePickerView.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * For the given tab index, updates that fragment's requestTime before calling initData, so
     * repeated calls with the same month do nothing. Indexes outside 0 to 2 are ignored, as is any
     * call made while the adapter is still null.
     */
    public void getData(int index) {
        if (fragmentAdapter != null) {
            switch (index) {
                case 0:
                    if (!currentTime.equals(fragmentAdapter.countFragment.requestTime)) {
                        fragmentAdapter.countFragment.requestTime = currentTime;
                        fragmentAdapter.countFragment.initData(currentTime);
                    }
                    break;
                case 1:
                    if (!currentTime.equals(fragmentAdapter.administrationFragment.requestTime)) {
                        fragmentAdapter.administrationFragment.requestTime = currentTime;
                        fragmentAdapter.administrationFragment.initData(currentTime);
                    }
                    break;
                case 2:
                    if (!currentTime.equals(fragmentAdapter.riverFragment.requestTime)) {
                        fragmentAdapter.riverFragment.requestTime = currentTime;
                        fragmentAdapter.riverFragment.initData(currentTime);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the three fragments once and serves them by position. Pages 1 and 2 share
     * XsmtsAdministrationFragment and are told apart only by the "statue" argument: 1 for the
     * administrative-region tab and 2 for the river-system tab.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        public XsmtsCountFragment countFragment;
        public XsmtsAdministrationFragment administrationFragment;
        public XsmtsAdministrationFragment riverFragment;
        public Fragment[] fragments;

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
            if (countFragment == null) {
                countFragment = new XsmtsCountFragment();
            }
            if (administrationFragment == null) {
                administrationFragment = new XsmtsAdministrationFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("statue", 1);
                administrationFragment.setArguments(bundle);
            }
            if (riverFragment == null) {
                riverFragment = new XsmtsAdministrationFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("statue", 2);
                riverFragment.setArguments(bundle);
            }
            // Array order defines page order: statistics, then administrative region, then river
            // system, matching the tab labels.
            fragments = new Fragment[]{countFragment, administrationFragment, riverFragment};
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance rather than a new one, so the pager shows the same
            // objects the activity updates.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }


}
