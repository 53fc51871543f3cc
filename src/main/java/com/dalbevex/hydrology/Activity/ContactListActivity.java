/*
 * Shows the users and sub-organisations of one organisation, taken from the orgId intent extra, as
 * a vertical stack of ContactItem rows. The data comes synchronously from
 * AddressBookManager.getChildOfOrg, with users added before child organisations. A missing orgId
 * shows a toast and leaves the container empty.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbevex.hydrology.Manager.AddressBook.AddressBookManager;
import com.dalbevex.hydrology.Manager.AddressBook.ChildUserOrg;
import com.dalbevex.hydrology.Manager.AddressBook.OrgTree;
import com.dalbevex.hydrology.Manager.AddressBook.OrgUser;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.ContactItem;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;

public class ContactListActivity extends BaseActivity implements View.OnClickListener {

    AddressBookManager manager;
    LinearLayout llContainer;
    String title;
    String orgId;
    ChildUserOrg data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        Intent getIntent = getIntent();
        title = getIntent.getStringExtra("title");
        orgId = getIntent.getStringExtra("orgId");

        manager = new AddressBookManager(this);
        // A missing or empty title extra falls back to a default list heading.
        initTitlebar(YCTool.isStringNull(title) ? "通讯录列表" : title, true);

        initUI();

        initData();
    }

    private void initUI() {
        llContainer = (LinearLayout) findViewById(R.id.LinearLayout_ContactListActivity_container);
    }

    private void initData() {
        if (YCTool.isStringNull(orgId)){
            makeToast("获取列表失败，请稍后重试");
            return;
        }

        // 先同步通讯录，成功与否都按本地数据显示
        manager.syncAddressBook(new ViewCallBack() {
            @Override
            public void onSuccess() {
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                fillUI();
            }
        });
    }

    private void fillUI() {
        // Clears old rows first, so calling fillUI again does not add the same rows twice.
        llContainer.removeAllViews();
        data = manager.getChildOfOrg(orgId);
        // Each array is null-checked on its own, so an organisation with only users or only
        // sub-organisations still fills.
        if (data.userArray != null){
            for (OrgUser element:data.userArray){
                ContactItem item = new ContactItem(this, element);
                llContainer.addView(item.layout);
            }
        }
        if (data.orgArray != null){
            for (OrgTree element:data.orgArray){
                ContactItem item = new ContactItem(this, element);
                llContainer.addView(item.layout);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }
}
