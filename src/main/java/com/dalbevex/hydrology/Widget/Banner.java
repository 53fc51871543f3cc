/*
 * Rotates a set of image URLs in a ViewPager that behaves as if endless. The adapter reports
 * Integer.MAX_VALUE pages and maps any page to an image through page % size, while a row of dots
 * marks the current image. setImgUrlData rebuilds the dots, installs a new adapter, jumps to a
 * page far from zero and starts AutoRollRunnable (with no URLs it shows no page, dot or roll),
 * which moves forward one page every 5 s through a Handler. Touching an image pauses the roll and lifting restarts it, and a short touch reports
 * the image index to HeaderViewClickListener. Rolling stops when the view leaves its window.
 */
package com.dalbevex.hydrology.Widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbevex.hydrology.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：自定义控件Banner实现图片轮播效果
 */
public class Banner  extends FrameLayout implements ViewPager.OnPageChangeListener {

    //上下文
    private Context mContext;

    //Viewpager
    private ViewPager mViewPager;

    //dot容器
    private LinearLayout mDotLl;

    //图片地址列表
    private List<String> mUrlList;


    //标题列表
    List<String> titleList;

    //dot集合
    private List<ImageView> dotList = null;

    //适配器
    private MyAdapter mAdapter = null;

    //handler
    private Handler mHandler = null;

    //轮播任务
    private AutoRollRunnable mAutoRollRunnable = null;

    // 声明上一次被点击的圆点下标
    private int prePosition = 0;

    // 头标签点击事件监听
    private HeaderViewClickListener headerViewClickListener;

    public Banner(Context context) {
        // Chains to the three-argument constructor so that all setup happens in one place.
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
        // initView must run first, because initListener registers on the mViewPager it finds.
        // initData creates the dot list and handler that setImgUrlData and the pager callbacks
        // use.
        initData();
        initListener();
    }

    //初始化view
    private void initView() {
        //引入布局文件
        inflate(mContext, R.layout.view_banner_header, this);
        //初始化控件
        mViewPager = findViewById(R.id.vp);
        // Container that receives one dot ImageView per URL.
        mDotLl = findViewById(R.id.ll_dot);
    }

    //初始化数据
    private void initData() {
        dotList = new ArrayList<>();
        mAutoRollRunnable = new AutoRollRunnable();
        // The no-argument Handler uses the constructing thread's looper, so the auto-roll task
        // runs there.
        mHandler = new Handler();
        // Replaced by a new adapter in setImgUrlData, which is where the pager is given its
        // adapter.
        mAdapter = new MyAdapter();
    }

    //设置Listener
    private void initListener() {
        //设置ViewPager的Listener，monitor页面变化
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 设置数据，并刷新页面
     */
    public void setImgUrlData(List<String> urlList,List<String>titleList) {
        //初始化数据,然后使用adapter填充
        //网络图片的地址
        mUrlList = urlList;
        // Titles are read with the same page % URL count index, so titleList needs at least as
        // many entries as urlList.
        this.titleList = titleList;

        //数据为空处理
        if (mUrlList == null || mUrlList.isEmpty()) {
            // No pages: the endless adapter cannot map a page to an image, so none is installed,
            // and the old dots and roll go.
            mDotLl.removeAllViews();
            mViewPager.setAdapter(null);
            stopRoll();
            return;
        } else {
            //清空dot
            dotList.clear();
            prePosition = 0;
            // Old dots are removed first, so repeated calls do not stack extra dots.
            mDotLl.removeAllViews();
            //创建布局
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //初始化dot。同时放入LinearLayout中
            for (int i = 0; i < mUrlList.size(); i++) {
                ImageView dotIv = new ImageView(mContext);
                //设为滚动过程中第一张显示的dot，为选中状态
                if (i == 0) {
                    // The first dot starts selected, which matches the start page set below
                    // because that page is a multiple of the count.
                    dotIv.setBackgroundResource(R.drawable.circular_guide_white);
                } else {
                    dotIv.setBackgroundResource(R.drawable.circular_guide);
                }
                //设置dot间距
                params.setMargins(0, 0, 5, 0);
                // One LayoutParams object is shared by all dots, and each dot gets a 5 px right
                // margin.
                dotIv.setLayoutParams(params);
                mDotLl.addView(dotIv);
                dotList.add(dotIv);
            }
        }
        //载入adapter。刷新界面
        mAdapter = new MyAdapter();
        // A fresh adapter is set on each call so that pages are built from the new lists.
        mViewPager.setAdapter(mAdapter);
        // Starting at a page far from zero lets the user swipe backwards as well. With 3 URLs this
        // is page 1500, and 1500 % 3 = 0 shows the first image.
        mViewPager.setCurrentItem(urlList.size()*500);

        //开始滚动
        startRoll();
    }

    //添加点击事件接口
    public void setOnHeaderViewClickListener(HeaderViewClickListener headerViewClickListener) {
        this.headerViewClickListener = headerViewClickListener;
    }

    //点击事件接口定义
    public interface HeaderViewClickListener {
        void HeaderViewClick(int position);
    }


    //开始滚动
    public void startRoll() {
        // Starting while the task is already running does nothing, so repeated calls never queue
        // the task twice.
        mAutoRollRunnable.start();
    }

    //停止滚动
    public void stopRoll() {
        mAutoRollRunnable.stop();
    }


    //页面滚动的事件
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    //页面被选中的事件
    @Override
    public void onPageSelected(int position) {
        //当ViewPager的页面滑动时，改变dot的位置
        dotList.get(prePosition).setBackgroundResource(R.drawable.circular_guide);
        // prePosition holds the previous real index, from 0 to size - 1, so only that dot and the
        // new one change. With 3 images, page 1501 lights dot 1.
        dotList.get(position % dotList.size()).setBackgroundResource(R.drawable.circular_guide_white);
        //记录当前选中的dot下标
        prePosition = position % dotList.size();
    }

    //页面滚动状态的监控
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //轮播任务
    private class AutoRollRunnable implements Runnable {
        //标记
        boolean isRunning = false;

        //开始轮播任务
        public void start() {
            // Any pending post is removed before posting, so the task is queued at most once. The
            // first advance comes 5000 ms after start.
            if (!isRunning) {
                isRunning = true;
                //停止之前的任务
                mHandler.removeCallbacks(this);
                //延时5s，重新执行轮播
                mHandler.postDelayed(this, 5000);
            }
        }

        //停止轮播
        public void stop() {
            if (isRunning) {
                mHandler.removeCallbacks(this);
                isRunning = false;
            }
        }

        //轮播
        @Override
        public void run() {
            // After stop the flag is false, so a run does nothing and does not reschedule.
            // Otherwise each run moves one page forward and queues the next run.
            if (isRunning) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                mHandler.postDelayed(this, 5000);
            }
        }
    }

    //轮播视图的填充器
    private class MyAdapter extends PagerAdapter {
        //总页面数
        @Override
        public int getCount() {
            // The largest int page count keeps the pager from reaching an end in normal use. Real
            // indices come from position % mUrlList.size().
            return Integer.MAX_VALUE;
        }

        //页面view与返回对象是否相等
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its root view, so the two are compared by identity.
            return view == o;
        }

        //实例化一个对象
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page inflates a new item layout. root is both the view added to the container
            // and the object later handed to destroyItem.
            View view = View.inflate(mContext, R.layout.item_banner, null);
            final FrameLayout root = view.findViewById(R.id.root);
            final ImageView iv = view.findViewById(R.id.iv_news_img);
            final TextView mTvTitle = view.findViewById(R.id.tv_new_title);

            //设置ImageView触摸事件,按下时暂停轮播,抬起时恢复轮播并判定点击
            iv.setOnTouchListener(new View.OnTouchListener() {
                // Values captured at ACTION_DOWN and compared at ACTION_UP.
                private int downX = 0;
                private long downTime = 0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //停止滚动
                            mAutoRollRunnable.stop();
                            //获得当前坐标时间

                            downX = (int) v.getX();
                            // downX is the view's X within its parent from getX, not the finger
                            // position.
                            downTime = System.currentTimeMillis();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            //启动滚动
                            mAutoRollRunnable.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            //启动滚动
                            mAutoRollRunnable.start();

                            //获得当前坐标时间
                            int moveX = (int) v.getX();
                            // A click needs the view's X unchanged and under 500 ms between down
                            // and up. The index passed on is the real image index, so page 1502
                            // with 3 images gives 2.
                            long moveTime = System.currentTimeMillis();

                            //点击组件的判定，同时考虑移动距离和时间
                            if (downX == moveX && (moveTime - downTime) < 500
                                    && headerViewClickListener != null) {
                                headerViewClickListener.HeaderViewClick(position % mUrlList.size());
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true consumes every event, so the ImageView keeps receiving the
                    // rest of the gesture after ACTION_DOWN.
                    return true;
                }
            });
            //载入图片
            Glide.with(mContext).load(mUrlList.get(position % mUrlList.size())).into(iv);

            // The title uses the URL count as its modulus, not the title count.
            mTvTitle.setText(titleList.get(position % mUrlList.size()));

            //添加视图
            container.addView(root);
            return root;
        }

        //销毁对象
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only FrameLayout objects are removed, which matches the root returned by
            // instantiateItem.
            if (object != null && object instanceof FrameLayout) {
                FrameLayout root = (FrameLayout) object;
                container.removeView(root);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping here removes the pending post, so the handler no longer drives a pager that has
        // been detached.
        stopRoll();
    }

}
