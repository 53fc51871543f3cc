/*
 * One row of the contact list, inflated from item_contact_list; `layout` is the row to add to a
 * container. A user row shows the name and mobile number, with a dial button (hidden when the
 * number is empty or "*") that opens the dialer, and a tap on the row opens ContactPageActivity
 * with the user's id under "userid". An organisation row shows the organisation name without a
 * number or dial button, and a tap opens ContactListActivity for that organisation ("orgId",
 * "title").
 */
package com.dalbevex.hydrology.Widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.ContactListActivity;
import com.dalbevex.hydrology.Activity.ContactPageActivity;
import com.dalbevex.hydrology.Manager.AddressBook.OrgTree;
import com.dalbevex.hydrology.Manager.AddressBook.OrgUser;
import com.dalbevex.hydrology.R;

public class ContactItem {

    public View layout;
    Context mContext;
    TextView tvTitle;
    TextView tvDescription;
    Button btnDial;
    View llLayout;

    private ContactItem(Context context) {
        mContext = context;
        layout = LayoutInflater.from(context).inflate(R.layout.item_contact_list, null);
        tvTitle = (TextView) layout.findViewById(R.id.TextView_ContactItem_title);
        tvDescription = (TextView) layout.findViewById(R.id.TextView_ContactItem_description);
        btnDial = (Button) layout.findViewById(R.id.Button_ContactItem_dial);
        llLayout = layout.findViewById(R.id.LinearLayout_ContactItem_layout);
        if (llLayout == null) {
            llLayout = layout;
        }
        llLayout.setClickable(true);
    }

    /** 人员：姓名、手机号、拨号按钮，点击进入联系人页 */
    public ContactItem(Context context, final OrgUser user) {
        this(context);
        tvTitle.setText(nonNull(user.getUser_name()));
        final String phone = nonNull(user.getMobile_phone());
        tvDescription.setText(phone);
        tvDescription.setVisibility(View.VISIBLE);
        boolean canDial = !TextUtils.isEmpty(phone) && !phone.equals("*");
        btnDial.setVisibility(canDial ? View.VISIBLE : View.GONE);
        btnDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                mContext.startActivity(intent);
            }
        });
        llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactPageActivity.class);
                intent.putExtra("userid", user.getUser_id());
                mContext.startActivity(intent);
            }
        });
    }

    /** 下级机构：机构名，点击进入该机构的通讯录列表 */
    public ContactItem(Context context, final OrgTree org) {
        this(context);
        final String name = nonNull(org.getOrg_name());
        tvTitle.setText(name);
        tvDescription.setText("");
        tvDescription.setVisibility(View.GONE);
        btnDial.setVisibility(View.GONE);
        llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactListActivity.class);
                intent.putExtra("orgId", org.getOrg_id());
                intent.putExtra("title", name);
                mContext.startActivity(intent);
            }
        });
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
