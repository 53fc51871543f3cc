/*
 * Shows the comments of one inspection event and posts new ones. onCreate takes the event id and
 * the event model from the Intent, and initData turns the model's comment list into rows for a
 * SimpleAdapter. A successful post clears the input, rebuilds the list from the event that
 * InspectionManager reloads, and stores that event on the launching Intent. Both back paths return
 * that Intent as the result, so the caller can read the updated event under "event".
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionEventCommentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionCommentActivity extends BaseFragmentActivity implements View.OnClickListener
{

    private ListView lv_comment;
    private TextView tvComment;
    private EditText et_text;
    /**
     * 获取数据管理类
     */
    private InspectionManager inspectionManager;

    private InspectionEventModel event;

    private DateTimeUtil dateTimeUtil;

    /**
     * 适配器
     */
    private SimpleAdapter adapter;
    private int eid;
    Intent getIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dateTimeUtil=new DateTimeUtil();
        setContentView(R.layout.activity_inspection_comment);
        initTitlebar("评论", true);
        this.getIntent = this.getIntent();
        // Defaults to 0 when the extra is missing, and is the only id sent with a new comment.
        eid =this.getIntent.getIntExtra("eid",0);
        // Must be present with a non-null comment list, because initData iterates it without a
        // check.
        event = (InspectionEventModel)this.getIntent.getSerializableExtra("data");
        inspectionManager = new InspectionManager(this);
        this.initUI();
        this.initData();

    }

    /**
     * 初始化数据
     */
    private void initData(){
        ArrayList<InspectionEventCommentModel> eventComments=event.getEventComments();
        this.setAdapterInfo(eventComments);
    }

    /**
     * 设置适配器的信息
     * @param eventComments
     * 集合参数
     */
    private void setAdapterInfo(ArrayList<InspectionEventCommentModel> eventComments){
        List<Map<String,String>> dataStr=new ArrayList<Map<String,String>>();
        // Each comment must have a non-null time, because getTime is called on it directly.
        for (int i=0;i<eventComments.size();i++)
        {
            InspectionEventCommentModel commentModel = eventComments.get(i);
            String userName=commentModel.getUserName();
            Date date=commentModel.getcTime();
            String text=commentModel.getText();
            long time = date.getTime();
            // Two renderings of the same instant: a relative span for "date" and an absolute
            // yyyy-MM-dd HH:mm string for "time".
            String timeStr=DateTimeUtil.showTimeSpan(time);
            Map<String, String> map = new HashMap<String, String>();
            map.put("userName",userName);
            map.put("date",timeStr);

            map.put("text",text);
            map.put("time", DateTimeUtil.format_yyyy_MM_dd_HH_mm(date));
            dataStr.add(map);
        }
        // The key array and id array pair by position: userName to tv_author, date to tv_time,
        // text to tv_text, time to tv_time2.
        adapter = new SimpleAdapter(this, dataStr, R.layout.item_inspection_event_comment,
                new String[]{"userName","date","text","time"}, new int[]{R.id.tv_author, R.id.tv_time,R.id.tv_text,R.id.tv_time2});
        // A new adapter replaces the old one on every refresh instead of updating it in place.
        lv_comment.setAdapter(adapter);
    }

    /**
     * 初始化控件
     */
    private void initUI(){
        tvComment = (TextView) findViewById(R.id.tv_comment);
        lv_comment = (ListView) findViewById(R.id.lv_comment);
        et_text = (EditText) findViewById(R.id.et_text);


        tvComment.setOnClickListener(this);
    }

    /**
     * 点击触发事件
     * @param v
     * View参数
     */
    public void onClick(View v){
        switch (v.getId())
        {
            case R.id.tv_comment:
                //发送评论
                String text = et_text.getText().toString();
                // The emptiness check runs on the raw text, and trimming happens only afterwards.
                if(!TextUtils.isEmpty(text)){
                    this.putEventComment(text.trim());
                }
                break;
            default:
                break;
        }
        // Runs after the switch, so a title-bar back tap finishes the screen with the same result
        // as the system back key.
        if(v == this.btnTitlebarBack) {
            // Result code 0 is Activity.RESULT_CANCELED, so the caller must read the returned data
            // whatever the code says.
            this.setResult(0, getIntent());
            this.finish();
        }

    }

    /**
     * 提交评论，成功后刷新评论列表
     * @param text
     * 评论内容
     */
    private void putEventComment(String text){
        inspectionManager.putEventComment(eid,text, new ViewCallBack() {
            @Override
            public void onSuccess() {
                InspectionCommentActivity.this.et_text.setText("");
                // Reads the event the manager keeps as a field, which this callback expects to be
                // refreshed by the time onSuccess runs.
                InspectionEventModel inspectionEventModel = inspectionManager.inspectionEventModel;
                // Stored on the same Intent object that setResult later returns, which is how the
                // updated event reaches the caller.
                getIntent.putExtra("event",inspectionEventModel);
                ArrayList<InspectionEventCommentModel> eventComments = inspectionEventModel.getEventComments();
                // A null or empty list leaves the rows already shown in place.
                if(eventComments != null && eventComments.size() >0){
                    InspectionCommentActivity.this.setAdapterInfo(eventComments);
                    lv_comment.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                InspectionCommentActivity.this.makeToast(errorMsg);
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        // Sets the result before super.onBackPressed finishes the activity, so the result is
        // already in place when it closes.
        this.setResult(0, getIntent());
        super.onBackPressed();
    }
}
