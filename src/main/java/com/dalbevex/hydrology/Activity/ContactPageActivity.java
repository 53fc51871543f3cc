/*
 * One contact's page, opened from the contact list with the contact's "userid". The person is read
 * from the stored address book (AddressBookManager.getUser) and shown with the organisation's name
 * and the mobile number; tapping the number opens the dialler with it, as the list's call button
 * does. A number that is empty or "*" (hidden) is shown but does not dial.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.AddressBook.AddressBookManager;
import com.dalbevex.hydrology.Manager.AddressBook.OrgTree;
import com.dalbevex.hydrology.Manager.AddressBook.OrgUser;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactPageActivity extends BaseActivity implements View.OnClickListener {

    AddressBookManager manager;
    TextView tvName, tvOrg, tvPhone;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_page);
        initTitlebar("联系人", true);
        manager = new AddressBookManager(this);

        tvName = (TextView) findViewById(R.id.TextView_ContactPageActivity_name);
        tvOrg = (TextView) findViewById(R.id.TextView_ContactPageActivity_org);
        tvPhone = (TextView) findViewById(R.id.TextView_ContactPageActivity_phone);
        tvPhone.setOnClickListener(this);

        OrgUser user = manager.getUser(getIntent().getStringExtra("userid"));
        if (user == null) {
            makeToast("通讯录中没有该联系人");
            return;
        }
        tvName.setText(TextUtils.isEmpty(user.getUser_name()) ? "-" : user.getUser_name());
        String orgName = findOrgName(user.getOrg_id());
        tvOrg.setText(TextUtils.isEmpty(orgName) ? "-" : orgName);
        phone = user.getMobile_phone();
        tvPhone.setText(TextUtils.isEmpty(phone) ? "-" : phone);
    }

    /**
     * The address book offers organisations only as children of a parent, so this walks down from
     * the top organisations (empty parent id) until it meets orgId.
     */
    private String findOrgName(String orgId) {
        List<OrgTree> level = manager.getChildOfOrg("").orgArray;
        while (orgId != null && !level.isEmpty()) {
            List<OrgTree> next = new ArrayList<>();
            for (OrgTree org : level) {
                if (orgId.equals(org.getOrg_id())) {
                    return org.getOrg_name();
                }
                next.addAll(manager.getChildOfOrg(org.getOrg_id()).orgArray);
            }
            level = next;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == tvPhone && !TextUtils.isEmpty(phone) && !"*".equals(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }
}
