/*
 * Backs an alphabetical contact list with a fast-scroll index. The constructor scans the contacts
 * once and records, for "#" and each letter A–Z, the first row whose pinyin name starts with that
 * letter; sections with no match borrow the previous section's row. This assumes the list is
 * already sorted by pinyin. Each row shows name and mobile number, and two shared listeners use
 * the position stored in the view tag to dial the number or open the contact page.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.ContactPageActivity;
import com.dalbevex.hydrology.Manager.AddressBook.OrgUser;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ConatctsPinyinAdapter extends BaseAdapter implements SectionIndexer {

    Context mContext;
    LayoutInflater layoutInflater;
    List<OrgUser> listData;
    /**
     * Section 0 is "#" and sections 1–26 are A–Z; positionForSection uses the same indexes.
     */
    String[] sections;
    int[] positionForSection;

    public ConatctsPinyinAdapter(Context context, List<OrgUser> data) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        listData = data;
        // A null list becomes empty so getCount and processData work without checks.
        if (listData == null) {
            listData = new ArrayList<OrgUser>();
        }

        sections = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        positionForSection = new int[sections.length];

        processData();
    }

    private void processData() {
        // Walking backwards means the last write for a section comes from the smallest index: if
        // rows 3, 4 and 5 start with "b", positionForSection[2] ends as 3.
        for (int i = listData.size() - 1; i >= 0; i--) {
            OrgUser element = listData.get(i);
            //获取对象的属性
            String pinyin = element.getUser_pyname();
            // A missing pinyin becomes "-", which matches no section, so that row never sets an
            // entry.
            if (YCTool.isStringNull(pinyin)) {
                pinyin = "-";
            } else {
                pinyin = pinyin.toLowerCase();
            }
            String firstChar = "" + pinyin.charAt(0);  //获取拼音首字母

            for (int j = sections.length - 1; j >= 0; j--) {
                String targetChar = sections[j].toLowerCase();
                if (firstChar.equals(targetChar)) {//如果匹配表示同类
                    positionForSection[j] = i;
                }
            }
        }

        // Fills sections still at 0 with the value of the section before them, so a letter with no
        // contacts jumps to the preceding letter's first row; with no "c" contacts, C gets B's
        // row. For i of 0 or 1, last stays 0.
        for (int i = 0; i < positionForSection.length; i++) {
            int last = 0;

            if (i > 1) {
                last = positionForSection[i - 1];
            }

            int current = positionForSection[i];
            if (current == 0) {
                positionForSection[i] = last;
            }
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrgUser data = listData.get(position);

        View view = layoutInflater.inflate(R.layout.item_contact_list, null);
        TextView tvName = YCViewHolder.get(view, R.id.TextView_ContactItem_title);
        String name = data.getUser_name();
        if (YCTool.isStringNull(name)) {
            name = "";
        }
        tvName.setText(name);
        TextView tvDescription = YCViewHolder.get(view, R.id.TextView_ContactItem_description);
        String phoneNum = data.getMobile_phone();
        if (YCTool.isStringNull(phoneNum)) {
            phoneNum = "";
        }
        tvDescription.setText(phoneNum);
        Button btnDail = YCViewHolder.get(view, R.id.Button_ContactItem_dial);
        // The dial button is hidden when the number is empty or exactly "*".
        if (TextUtils.isEmpty(phoneNum) || phoneNum.equals("*")) {
            btnDail.setVisibility(View.GONE);
        } else {
            btnDail.setVisibility(View.VISIBLE);
        }
        // The position tag is how the shared listeners find the contact, since they are not bound
        // per row.
        btnDail.setTag(position);
        btnDail.setOnClickListener(onDialClick);
        LinearLayout llLayout = YCViewHolder.get(view, R.id.LinearLayout_ContactItem_layout);
        llLayout.setClickable(true);
        llLayout.setTag(position);
        llLayout.setOnClickListener(onLayoutClick);

        return view;
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
     */
    View.OnClickListener onDialClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Button btnDial = (Button) view;
            int tag = (Integer) btnDial.getTag();
            OrgUser data = listData.get(tag);
            String phoneNum = data.getMobile_phone();
            if (YCTool.isStringNull(phoneNum)) {
                phoneNum = "";
            }
            YCDebug.println(data.getUser_name() + ": " + phoneNum);
            //用intent启动拨打电话
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri uri = Uri.parse("tel:" + phoneNum);
            intent.setData(uri);
            mContext.startActivity(intent);
        }
    };

    /**
     * Opens ContactPageActivity with the contact's user_id under the key "userid".
     */
    View.OnClickListener onLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int tag = (Integer) view.getTag();
            OrgUser data = listData.get(tag);
            String userid = data.getUser_id();

            Intent intent = new Intent(mContext, ContactPageActivity.class);
            intent.putExtra("userid", userid);
            mContext.startActivity(intent);
        }
    };

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Direct array lookup: an index outside 0–26 throws.
        return positionForSection[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, so every row reports the "#" section.
        return 0;
    }
}
