/*
 * Shows one inspection record passed in as a serialized model: its author, tagged description,
 * address, first attachment, time, likes and comments. onCreate reads the extras, then initUI
 * binds the views and prepares the text spans before initData fills them, so that order must hold.
 * Liking and commenting go through InspectionManager. Each success reads the manager's refreshed
 * event model, redraws the counts and lists, and stores the model back into the launching intent
 * under "event". That same intent is returned with result code 0 on back or on the title-bar back
 * button, so the caller receives the latest model. The isDeleted field carries the current user's
 * like state between the first render, the click handler and each server refresh.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventCommentModel;
import com.dalbevex.hydrology.Model.InspectionEventLikeModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectionEventDetailActivity extends BaseActivity implements
		OnClickListener {

	private TextView tvName;// 用户名称
	private TextView tvDescription;// 描述内容
	private LinearLayout llAddress;// 地址
	private ImageView ivPics;// 图片
	private TextView tvAddress;
	private TagCloudLinkView tcTags;// 相关站点标签
	private LinearLayout llAuthorName, llComment,llEventLike;
	private TextView tvEventTime, tvLileSum, tvCommentSum;// 评论详情 点赞日期-点赞数-评论数
	private ImageView imgEventLike;

	private ScrollView scrollView;
	private TextView tvEventTimeAll;// 标题-巡查日递图片点赞数评论
	/**
	 * Extension lists checked with String.contains against the suffix taken from the last dot. For
	 * example, ".mp4" is found in vidoType, so that attachment is treated as a video.
	 */
	String imgType = ".jpg;.png;.jpeg;.gif";
	String vidoType = ".mp4;.avi;.mov";
	private ImageView ivImgageVideo;// 视频图片
	/**
	 * The launching intent, kept so that like and comment results can be written into it and
	 * handed back through setResult.
	 */
	Intent getIntent;// 返回时回传的数据
	InspectionEventModel data;
	LinearLayout llLikeNames;
	TextView tvLikeNames;
	private ForegroundColorSpan colorSpanBule;
	private EditText et_text;
	private Context mContext;
	
	private ListView lv_comment;
	private TextView tvComment;
	
	/**
	 * Starts at 1, so a user with no like entry counts as not having liked. initData and
	 * putEventLike overwrite it from the current user's entry, and the like click handler reads it
	 * to choose between confirming a cancel and sending a like.
	 */
	int isDeleted = 1; // 1：未赞或已取消的赞、0：已赞
	private StyleSpan spanBold;
	private ForegroundColorSpan spanWarning;
	private ForegroundColorSpan spanEvent;
	private ForegroundColorSpan spanDaily;
	/**
	 * Event id copied from the model in onCreate and used by both the like request and the comment
	 * request.
	 */
	private int eid;
	private InspectionManager inspectionManager;
	private MyCommentAdapter adapter;
	private ImageLoader imageLoader;

	LatLng myLoc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspection_event_detail);
		
		getIntent =getIntent();
		// The "event" extra must be present, because the next line dereferences it. myLoc is only
		// forwarded to the map screen.
		data = (InspectionEventModel) getIntent.getSerializableExtra("event");
		myLoc = getIntent.getParcelableExtra("myLoc");
		eid = data.getEid();
		initTitlebar("记录详情", true);

		// initUI must run first, because initData writes into the views and uses the spans and
		// ImageLoader that initUI creates.
		initUI();
		initData();
	}

	private void initUI() {
		mContext = this;
		imageLoader = ImageLoader.getInstance();
		// Span colors chosen by event type and applied to the bracketed tag in initData.
		spanWarning = new ForegroundColorSpan(
				res.getColor(R.color.theme_red)); // 告警
		spanEvent = new ForegroundColorSpan(
				res.getColor(R.color.theme_orange)); // 事件
		spanDaily = new ForegroundColorSpan(res.getColor(R.color.text_gray)); // 日常
		// Blue span shared by the liker names and by each comment's user-name prefix.
		colorSpanBule = new ForegroundColorSpan(
				res.getColor(R.color.theme_blue)); 
		
		spanBold = new StyleSpan(Typeface.BOLD); //粗体
		inspectionManager = new InspectionManager(this);

		tvName = (TextView) findViewById(R.id.TextView_InspectionEventItem_name);
		tvDescription = (TextView) findViewById(R.id.TextView_InspectionEventItem_description);
		
		llAddress = (LinearLayout) findViewById(R.id.LinearLayout_InspectionEventItem_address);
		ivPics = (ImageView) findViewById(R.id.iv_imgage);
		tvAddress = (TextView) findViewById(R.id.TextView_InspectionEventItem_address);
		
		tcTags = (TagCloudLinkView) findViewById(R.id.TagCloudLinkView_InspectionEventItem_relatedStations);
		
		llAuthorName = (LinearLayout) findViewById(R.id.LinearLayout_InspectionEventItem_AuthorName);
		llComment = (LinearLayout) findViewById(R.id.ll_comment);// 评论
		tvEventTime = (TextView) findViewById(R.id.tv_time);// 时间
		tvLileSum = (TextView) findViewById(R.id.tv_lile_sum);// 点赞数
		tvCommentSum = (TextView) findViewById(R.id.tv_comment_sum);// 评论数
		
		llEventLike = (LinearLayout)findViewById(R.id.ll_event_like);// 点赞父布局
		imgEventLike = (ImageView) findViewById(R.id.img_event_like);
		
		tvEventTimeAll = (TextView) findViewById(R.id.tv_event_time_all);// 标题-巡查日递图片点赞数评论

		scrollView = (ScrollView) findViewById(R.id.sl_scrollView);
		ivImgageVideo = (ImageView) findViewById(R.id.iv_imgageVideo);// 视频播放时需要
		
		llLikeNames = (LinearLayout)findViewById(R.id.ll_like_names);
		tvLikeNames = (TextView)findViewById(R.id.tv_lile_names);
		tvComment = (TextView) findViewById(R.id.tv_comment);
		lv_comment = (ListView) findViewById(R.id.lv_comment);
		
		et_text = (EditText) findViewById(R.id.et_text);
		
		// Only the send-comment view is routed to this activity's onClick; the other listeners are
		// attached in initData.
		tvComment.setOnClickListener(this);
	}

	private void initData() {
		
		ArrayList<InspectionEventCommentModel> eventComments = data.getEventComments();
		// The model's comment list must be non-null, because it is bound here and sized again for
		// the comment count.
		setAdapterInfo(eventComments);
		
		// Scrolls back to the top after the comment list has been populated.
		scrollView.smoothScrollTo(0, 0);
		String author = data.getAuthor();
		tvName.setText(author);
		
		tvName.setOnClickListener(OnUsernameClick);
		
		String eventType = data.getEventTags();
		String description = data.getDescription();
		if (description.length() == 0) {
			description = " ";
		}
		// Builds "[tag]description". The spans below cover the bracketed part, tag length plus 2;
		// for a four-character tag such as 巡查记录 that is indexes 0 to 6.
		String textContent = "[" + eventType + "]" + description;// 标签描述
		
		if (YCTool.isStringNull(description)) {
			tvDescription.setVisibility(View.GONE);
		} else {
			tvDescription.setVisibility(View.VISIBLE);
		    SpannableStringBuilder ssb = new SpannableStringBuilder(textContent);
			
		    // The tag text picks the color: one value gets orange, one gets red, and anything else
		    // gets gray. Bold is added in every case.
		    int tagEnd = eventType.length() + 2;
		    if(eventType.equals("巡查记录")){
		    	ssb.setSpan(spanEvent, 0, tagEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    }
		    else if(eventType.equals("紧急事件")){
		    	ssb.setSpan(spanWarning, 0, tagEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    }
		    else{
		    	ssb.setSpan(spanDaily, 0, tagEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    }
		    ssb.setSpan(spanBold, 0, tagEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		    
			tvDescription.setText(ssb);
		}
		
		String address = data.getLocationText();//地址
		if(YCTool.isStringNull(address)){
			llAddress.setVisibility(View.GONE);
		}
		else{
			tvAddress.setText(address);
			llAddress.setVisibility(View.VISIBLE);
			
			// A click target is added only when both coordinates exist, so the map screen is never
			// opened from a record without a position.
			Double lat = data.getLatitude();
			Double lng = data.getLongitude();
			if (lat != null && lng != null) {
				LatLng ll = new LatLng(lat, lng);
				llAddress.setOnClickListener(new OnAddressClick(ll, data));// 经纬度
			}
		}
		
		ArrayList<InspectionAttachmentModel> attachments = data.getAttachments();
		// Only the first attachment is shown. The suffix of its raw URL, from the last '.',
		// decides whether the video overlay icon appears. The URL must contain a dot, or substring
		// receives index -1 and throws.
		if(attachments!=null&&attachments.size()>0){
			String url_raw = attachments.get(0).getUrl_raw();
			
			String substring = url_raw.substring(url_raw.lastIndexOf('.'));
			if (vidoType
					.contains(substring)) {
				ivImgageVideo.setVisibility(View.VISIBLE);
			}
			// The thumbnail is always loaded, even for a video. The click handler later decides
			// whether to play the video or open the gallery.
			imageLoader.displayImage(attachments.get(0).getUrl_thumb(), ivPics);
			ivPics.setOnClickListener(new OnPicClick(0, data));
		}
		
		data.getEid();
		String sEventTime = data.getEventTime();// 巡查日期
		tvEventTimeAll.setText(sEventTime);
		
		// This default stays if the event time fails to parse with the pattern below. Otherwise
		// DateTimeUtil turns the parsed millisecond time into a relative label.
		String dateStr = "刚刚";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			dateStr = DateTimeUtil.showTimeSpan(sf.parse(sEventTime)
					.getTime());// 时间转换
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// eventLikes
		ArrayList<InspectionEventLikeModel> eventLikes = data.getEventLikes();
		
		tvEventTime.setText(dateStr);
		tvCommentSum.setText("(" + String.valueOf(eventComments.size()) + ")");
		int likeSum = 0;
		String likeNames = "";
		HydrologyApplication.getInstance();
		// Current user id from the application's user model, captured as final for the click
		// listener below.
		final int currentUid = HydrologyApplication.userModel.getUid();
		// Counts only entries whose isDeleted is 0 and appends each name plus the 、 separator. The
		// current user's entry, active or not, sets the like icon and the isDeleted field.
		// Example: active likes from users a and b plus a cancelled one from c give likeSum 2 and
		// names "a、b、".
		for (InspectionEventLikeModel eel : eventLikes) {
			// 设置当前用户的点赞状态（包括样式and点击状态）;故在foreach里面设置
			int uid = eel.getUid();
			if (eel.getIsDeleted() == 0) {
				likeSum = likeSum + 1;
				likeNames = likeNames + eel.getUserName() + "、";
			}
			if (uid == currentUid) {
				isDeleted = eel.getIsDeleted(); // 1：取消的赞、0：赞
				if (isDeleted == 1) // 点击赞
				{
					imgEventLike.setImageResource(R.drawable.icon_like_dispressed);
				} else {
					imgEventLike.setImageResource(R.drawable.icon_like_pressed);
				}
				continue;
			}
	
		}
		
		if(likeSum>0){
			llLikeNames.setVisibility(View.VISIBLE);
		}
		else{
			llLikeNames.setVisibility(View.GONE);
		}
		// Drops the trailing separator, so "a、b、" becomes "a、b". With no likes the names stay
		// empty and the blue span covers nothing, while the row is already hidden.
		if(likeNames.length()>0){
			likeNames = likeNames.substring(0, likeNames.length()-1);
		} 
		String likeText = likeNames+"觉得很赞！";
		SpannableStringBuilder ssb = new SpannableStringBuilder(likeText);
		ssb.setSpan(colorSpanBule, 0, likeNames.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tvLikeNames.setText(ssb);
		
		tvLileSum.setText("(" + String.valueOf(likeSum) + ")");
		// Reads isDeleted at click time, so it follows the latest state set by putEventLike. A
		// current like asks for confirmation first; otherwise the like is sent straight away.
		llEventLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDeleted == 0) { // 取消赞，
					showDeleteDialog(currentUid);
				} else {
					putEventLike(currentUid);
				}
			}

		});
	}

	/**
	 * Only the right button is wired here. It closes the dialog and calls putEventLike, the same
	 * call used to add a like.
	 */
	private void showDeleteDialog(final Integer currentUid) {
		final YCDialog ycDialog = new YCDialog(mContext);
		ycDialog.setTitleAndMessage("取消点赞", "确定要取消点赞吗？");
		ycDialog.setRightButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ycDialog.dismiss();
				putEventLike(currentUid);
			}
		});
		ycDialog.setRightButtonText("狠心消赞");
		ycDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Returns result code 0 with the kept intent, which may now carry a refreshed "event"
		// model.
		setResult(0,getIntent);
		super.onBackPressed();
	}

	private void putEventLike(final int currentUid) {
		// A new manager is created for each call, and its inspectionEventModel is read in
		// onSuccess as the refreshed event.
		final InspectionManager inspectionManager = new InspectionManager(this);
		inspectionManager.eventLike(eid, new ViewCallBack() {

			@Override
			public void onSuccess() {
				 InspectionEventModel inspectionEventModel =
				 inspectionManager.inspectionEventModel;
				 // Stored in the result intent so the caller sees the new like state when this
				 // screen closes.
				 getIntent.putExtra("event",inspectionEventModel);

				// eventLikes
				ArrayList<InspectionEventLikeModel> eventLikes = inspectionEventModel
						.getEventLikes();
				ArrayList<InspectionEventCommentModel> eventComments = inspectionEventModel.getEventComments();
				
				// Repeats the counting logic of initData on the refreshed model. This also updates
				// isDeleted and the icon for the next click.
				tvCommentSum.setText("("
						+ String.valueOf(eventComments.size()) + ")");
				int likeSum = 0;
				String likeNames = "";
				for (InspectionEventLikeModel eel : eventLikes) {

					// 设置当前用户的点赞状态（包括样式and点击状态）;故在foreach里面设置
					int uid = eel.getUid();
					if (eel.getIsDeleted() == 0) {
						likeSum = likeSum + 1;
						likeNames = likeNames + eel.getUserName() + "、";
					}
					if (uid == currentUid) {
						isDeleted = eel.getIsDeleted(); // 1：取消的赞、0：赞
						if (isDeleted == 1) // 点击赞
						{
							imgEventLike
									.setImageResource(R.drawable.icon_like_dispressed);
						} else {
							imgEventLike
									.setImageResource(R.drawable.icon_like_pressed);
						}
						continue;
					}
				}

				tvLileSum.setText("(" + String.valueOf(likeSum) + ")");
				if(likeSum>0){
					llLikeNames.setVisibility(View.VISIBLE);
				}
				else{
					llLikeNames.setVisibility(View.GONE);
				}
				if(likeNames.length()>0){
					likeNames = likeNames.substring(0, likeNames.length()-1);
				} 
				String likeText = likeNames+"觉得很赞！";
				SpannableStringBuilder ssb = new SpannableStringBuilder(likeText);
				ssb.setSpan(colorSpanBule, 0, likeNames.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				tvLikeNames.setText(ssb);
				
			}

			@Override
			public void onFailure(String errorMsg) {
				// On failure the views and isDeleted keep their previous values.
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.tv_comment:
			// Empty input is ignored; non-empty text is trimmed before it is sent.
			String text = et_text.getText().toString();
			if(!TextUtils.isEmpty(text)){
				putEventComment(text.trim());
			}
			break;
		}
		
		// btnTitlebarBack comes from BaseActivity. This path returns the same result as
		// onBackPressed.
		if(v == btnTitlebarBack){
			setResult(0,getIntent);
			this.finish();
		}
	}

	private void putEventComment(String str) {
		inspectionManager.putEventComment(eid,str, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				// The input is cleared only on success, so text from a failed send stays in place
				// for another try.
				et_text.setText("");
				InspectionEventModel inspectionEventModel =
						inspectionManager.inspectionEventModel;
				getIntent.putExtra("event",inspectionEventModel);

				ArrayList<InspectionEventCommentModel> eventComments = inspectionEventModel.getEventComments();
				// The comment list is rebuilt and the count updated only when the refreshed model
				// has comments; the selection then moves toward the end of the list.
				if(eventComments!=null&&eventComments.size()>0){
					setAdapterInfo(eventComments);
					lv_comment.setSelection(adapter.getCount() - 1); 
					tvCommentSum.setText("("
							+ String.valueOf(eventComments.size()) + ")");
				}
			}
			
			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});
	}

	// 点击用户名，打开该用户的记录列表
	private OnClickListener OnUsernameClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the author's record list, passing the uid and the author name as the title.
			int uid = data.getUid();
			Intent intent = new Intent(mContext,
					InspectionEventActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("title", data.getAuthor());
			mContext.startActivity(intent);
		}
	};
	
	/**
	 * Builds a new MyCommentAdapter over the given list on every call, replacing the one
	 * previously set on the ListView.
	 */
	private void setAdapterInfo(ArrayList<InspectionEventCommentModel> eventComments) {
		List<Map<String, String>> dataStr;
		dataStr = new ArrayList<Map<String, String>>();
		for (int i = 0; i < eventComments.size(); i++) {
			InspectionEventCommentModel comment = eventComments.get(i);
			String userName = comment.getUserName();
			Date date = comment.getcTime();
			String text = comment.getText();

			long time = date.getTime();
			String timeStr = DateTimeUtil.showTimeSpan(time);

			Map<String, String> map = new HashMap<String, String>();
			map.put("userName", userName);
			map.put("date", timeStr);
			map.put("text", text);
			dataStr.add(map);

		}

		adapter = new MyCommentAdapter(mContext, eventComments);
		lv_comment.setAdapter(adapter);

	}

	/**
	 * Adapter that reads the comment list it was given directly; getItem and getItemId both return
	 * the position.
	 */
	class MyCommentAdapter extends BaseAdapter {

		private ArrayList<InspectionEventCommentModel> eventComments;
		private Context mContext;

		public MyCommentAdapter(Context mContext, ArrayList<InspectionEventCommentModel> eventComments) {
			this.mContext = mContext;
			this.eventComments = eventComments;
		}

		@Override
		public int getCount() {
			return eventComments.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a new TextView showing "name:" followed by the text, with the blue span
			// over the name and colon. For the name "ab" the span covers indexes 0 to 3.
			InspectionEventCommentModel comment = eventComments.get(position);
			String text = comment.getText();
			String userName = comment.getUserName()+":";
			text=userName+text;
			
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			ssb.setSpan(colorSpanBule, 0, userName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			TextView tv = new TextView(mContext);
			tv.setTextSize(15);
			tv.setTop(3);
			tv.setBottom(3);
			tv.setText(ssb);
			return tv;
		}

	}

	// 在地图上查看记录位置
	private class OnAddressClick implements OnClickListener {

		LatLng mLatLng;
		InspectionEventModel eventModel;

		public OnAddressClick(LatLng latLng, InspectionEventModel data) {

			mLatLng = latLng;
			eventModel = data;
		}

		@Override
		public void onClick(View v) {
			// Coordinates are read again from the activity's data. This listener is only attached
			// in initData when both are non-null, so the unboxing here has values.
			Double lat = data.getLatitude();
			Double lng = data.getLongitude();
			LatLng latLng = new LatLng(lat, lng);
			
			Intent intent = new Intent(mContext,
					InspectionMapActivity.class);
			intent.putExtra("mode", InspectionMapActivity.MODE_ONE_EVENT);// mode=1指从详情界面进入巡查记录
			intent.putExtra("centerPoint", latLng);
			// myLoc is forwarded exactly as it was received from the launching intent, which may
			// lack it.
			intent.putExtra("myLoc", myLoc);
			intent.putExtra("InspectionEventModel", eventModel);
			intent.putExtra("title", eventModel.getAuthor());
			startActivity(intent);
		}

	}

	private class OnPicClick implements OnClickListener {

		int curIndex;
		InspectionEventModel data;

		public OnPicClick(int index, InspectionEventModel data) {
			curIndex = index;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			
			// As in initData, only the first attachment's suffix chooses the action. A suffix
			// found in neither list makes the click do nothing.
			ArrayList<InspectionAttachmentModel> attachments = data.getAttachments();
			String url_raw = attachments.get(0).getUrl_raw();
			
			String substring = url_raw.substring(url_raw.lastIndexOf('.'));
			
			if (vidoType
					.contains(substring)) {
				
				// Videos are handed to any external viewer with a fixed video/mp4 type, whatever
				// the actual extension.
				Uri uri = Uri.parse(url_raw);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			} else if (imgType
					.contains(substring)) {
				// For images, every attachment becomes one map holding its raw URL plus the
				// event's shared text fields, and the gallery opens at index 0.
				ArrayList<HashMap<String, String>> inspectionPicMap = new ArrayList<HashMap<String, String>>();
				attachments = data.getAttachments();
				if (attachments.size() > 0) {
					for (InspectionAttachmentModel a : attachments) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("description", data.getDescription());
						map.put("url", a.getUrl_raw());
						map.put("author", data.getAuthor());
						map.put("locationText", data.getLocationText());
						map.put("eventType", data.getEventTags());
						map.put("eventTime", data.getEventTime());
						inspectionPicMap.add(map);
					}
				}
				Intent intent = new Intent(mContext,
						GalleryActivity1.class);
				intent.putExtra("curIndex", 0);
				intent.putExtra("inspectionPicMap", inspectionPicMap);
				startActivity(intent);

			}
		}

	}

}
