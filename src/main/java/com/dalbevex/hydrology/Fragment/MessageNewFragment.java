/*
 * Runs the message centre screen, which shows a tab strip over a ViewPager of message lists.
 * onActivityCreated creates the MessageManager, sets the title and decides whether a back button
 * appears. It does not load data. Loading starts when initData is called, either from
 * getPermissions or after a successful bulk action from the action sheet. initData fetches the
 * event types and rebuilds the pager. It always adds an "all" tab with an empty id first, then one
 * MessageItemFragment per event type. Action-sheet index 0 deletes every message and index 1 marks
 * every message read; each reloads the tabs only on success.
 */
package com.dalbevex.hydrology.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageEventTypeModel;
import com.dalbevex.hydrology.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;
import com.galbenia.Widget.YCDialog;

import java.util.ArrayList;
import java.util.List;

public class MessageNewFragment extends BaseFragment implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack {
    /**
     * Cast to MainActivity so initUI can read its startmodule field and the back button can finish
     * it.
     */
    private MainActivity mActivity;
    SlidingTabLayout mTabTitle;
    ViewPager mMessagePager;
    MyPagerAdapter mAdapter;
    MessageManager messageManager;
    /**
     * Holds the same list reference the manager filled in the last successful getEventType call;
     * it stays null until the first success.
     */
    public List<MessageEventTypeModel> messageEventTypeList;
    @Override
    protected int setContentView() {
        return R.layout.fragment_message_new;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager must exist before initData, getPermissions or the action sheet are used,
        // because every request goes through it.
        messageManager=new MessageManager();
        mActivity=(MainActivity)getActivity();

        initTitlebar("消息中心");

        initUI();
    }

    private void initUI() {
        mTabTitle=(SlidingTabLayout)findViewById(R.id.tab_message_title);
        mMessagePager=(ViewPager)findViewById(R.id.vp_message_pager);

        // A non-empty startmodule shows the back button, and that button finishes the whole host
        // activity, not just this fragment. An empty or null value hides it.
        String startmodule = mActivity.startmodule;
        if (!TextUtils.isEmpty(startmodule)){
            btnTitlebarBack.setVisibility(View.VISIBLE);
            btnTitlebarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.finish();
                }
            });
        }else {
            btnTitlebarBack.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads everything from scratch: each call fetches the event types again and replaces the
     * pager's adapter.
     */
    public void initData() {
        getEventType();
    }

    /**
     * Requests the storage permission group. Both callbacks call initData, so messages load
     * whether or not access is granted; a denial only adds a notice.
     */
    public void getPermissions() {
        XXPermissions.with(mActivity)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        initData();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        initData();
                        // When quick is true the user is sent toward the system settings screen
                        // through a dialog; otherwise only a short toast is shown.
                        if (quick) {
                            showPermissionsDialog();
                        } else {
                            makeToast("获取文件访问权限失败");
                        }
                    }
                });
    }

    private void showPermissionsDialog(){
        // Declared final so the button's click listener can dismiss this same dialog before
        // opening the settings.
        final YCDialog ycDialog=new YCDialog(mActivity);
        ycDialog.setTitleAndMessage("提示", "被永久拒绝授权，请手动授予文件访问权限");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ycDialog.dismiss();
                XXPermissions.gotoPermissionSettings(mActivity);
            }
        });
        ycDialog.setRightButtonText("确定");
        ycDialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view==btnTitlebarRight){

        }
    }


    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int clickIndex) {
        // Only indices 0 and 1 act. Any other index does nothing, and a failed request leaves the
        // screen unchanged without reloading.
        if (clickIndex==0){
            messageManager.deleteAll(new ViewCallBack() {
                @Override
                public void onSuccess() {
                    initData();
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }else if (clickIndex==1){
            messageManager.isReadAll(new ViewCallBack() {
                @Override
                public void onSuccess() {
                    initData();
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    public void getEventType() {
        // The second argument is passed to the base class. Both callbacks hide the progress
        // indicator, so it never stays up after a response.
        progressShow("正在请求数据",true);
        messageManager.getEventType(new ViewCallBack() {
            @Override
            public void onSuccess() {
                ArrayList<Fragment> mFragments = new ArrayList<>();
                List<String> titles=new ArrayList<>();

                // Reads the list the manager has just filled; the loop below relies on it being
                // non-null whenever onSuccess runs.
                messageEventTypeList = messageManager.messageEventTypeList;
                // Tab positions are shifted by one against the event types. For example, with two
                // event types there are three tabs: position 0 is "全部" with id "", and positions 1
                // and 2 hold types 0 and 1.
                titles.add("全部");
                mFragments.add(MessageItemFragment.getInstance(""));
                for (int i=0;i<messageEventTypeList.size();i++){
                    MessageEventTypeModel messageEventTypeModel = messageEventTypeList.get(i);
                    String evtpNm = messageEventTypeModel.evtpNm;
                    String evtpId = messageEventTypeModel.evtpId;
                    titles.add(evtpNm);
                    mFragments.add(MessageItemFragment.getInstance(evtpId));
                }

                // A new adapter is built on every load. It uses the activity's fragment manager,
                // and its titles and fragment lists are index-aligned by construction.
                MyPagerAdapter mAdapter = new MyPagerAdapter(mActivity.getSupportFragmentManager(), mFragments,titles);
                mMessagePager.setAdapter(mAdapter);
                // Attached after setAdapter so the tab strip can read the page count and titles
                // from the adapter.
                mTabTitle.setViewPager(mMessagePager);

                progressHide();
            }

            @Override
            public void onFailure(String message) {
                progressHide();

            }
        });
    }


    /**
     * Serves a fixed, prebuilt list of fragments. getPageTitle indexes titles at the same
     * position, so both lists must have equal length.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter{

        ArrayList<Fragment> mFragments;
        List<String> titles;

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> mFragments,List<String> titles) {
            super(fm);
            this.mFragments = mFragments;
            this.titles=titles;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
