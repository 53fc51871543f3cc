/*
 * Binds a list of inspection event models to rows inflated from item_inspection_all, filling in
 * author, a description prefixed by a colored bold event tag, date and time parts, address, up to
 * nine thumbnails, review status and related-station tags. Address, picture and delete taps go out
 * through InspectionEventAdapterCallback, and a username tap opens InspectionEventActivity
 * directly. Each listener captures the row's model and index when the row is built. The delete
 * button's visibility depends on the isMime flag and on the static
 * InspectionMimeFragment.isDeleteEvent, and that flag is read again each time a row is built.
 */
package com.dalbevex.hydrology.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Activity.InspectionEventActivity;
import com.dalbevex.hydrology.Fragment.InspectionMimeFragment;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.TagModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InspectionEventAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	// 包含了ImageView控件id的数组。例如，R.id.ImageView_InspectionEventItem_pic00
	int[] imageViewID = new int[] { R.id.ImageView_InspectionEventItem_pic00,
			R.id.ImageView_InspectionEventItem_pic01,
			R.id.ImageView_InspectionEventItem_pic02,
			R.id.ImageView_InspectionEventItem_pic03,
			R.id.ImageView_InspectionEventItem_pic04,
			R.id.ImageView_InspectionEventItem_pic05,
			R.id.ImageView_InspectionEventItem_pic06,
			R.id.ImageView_InspectionEventItem_pic07,
			R.id.ImageView_InspectionEventItem_pic08 };
	/**
	 * The caller's list is stored by reference, so getCount and getView always reflect its current
	 * contents.
	 */
	List<InspectionEventModel> listData;
	ImageLoader imageLoader;
	InspectionEventAdapterCallback callback;
	/**
	 * When false, the whole author block is hidden and no username click is attached.
	 */
	boolean enableUserNameFrame = true;
	/**
	 * When true, author names are shown but never made clickable.
	 */
	boolean isFromUsername;
	StationManager stationManager;
	/**
	 * When false, the review-status text is left as the layout defines it.
	 */
	boolean enableIsPublic = false;
	Resources res;
	/**
	 * The delete button can appear only when this is true and InspectionMimeFragment.isDeleteEvent
	 * is also set.
	 */
	boolean isMime = false;

	/**
	 * These spans are created once per adapter and shared by every row's styled description.
	 */
	ForegroundColorSpan spanWarning;
	ForegroundColorSpan spanEvent;
	ForegroundColorSpan spanDaily;
	StyleSpan spanBold;

	/**
	 * This constructor leaves enableIsPublic and isMime at false, so rows built by it never show
	 * review status or the delete button.
	 */
	public InspectionEventAdapter(Context context,
			List<InspectionEventModel> data,
			InspectionEventAdapterCallback callback, boolean isFromUsername) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = data;
		imageLoader = ImageLoader.getInstance();
		this.callback = callback;
		this.isFromUsername = isFromUsername;
		this.stationManager = new StationManager();
		res = context.getResources();
		spanWarning = new ForegroundColorSpan(
				res.getColor(R.color.theme_red));
		spanEvent = new ForegroundColorSpan(
				res.getColor(R.color.theme_orange));
		spanDaily = new ForegroundColorSpan(
				res.getColor(R.color.text_gray));
		spanBold = new StyleSpan(android.graphics.Typeface.BOLD);
	}

	public InspectionEventAdapter(Context context,
			List<InspectionEventModel> data,
			InspectionEventAdapterCallback callback, boolean isFromUsername,
			boolean enableIsPublic, boolean isMime) {
		mContext = context;
		layoutInflater = LayoutInflater.from(context);
		listData = data;
		imageLoader = ImageLoader.getInstance();
		this.callback = callback;
		this.isFromUsername = isFromUsername;
		this.stationManager = new StationManager();
		res = context.getResources();
		this.enableIsPublic = enableIsPublic;
		this.isMime = isMime;
		spanWarning = new ForegroundColorSpan(
				res.getColor(R.color.theme_red));
		spanEvent = new ForegroundColorSpan(
				res.getColor(R.color.theme_orange));
		spanDaily = new ForegroundColorSpan(
				res.getColor(R.color.text_gray));
		spanBold = new StyleSpan(android.graphics.Typeface.BOLD);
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
		// Rows have no stable ids, so the id is just the list position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so nothing set on an earlier row carries over,
		// such as visibility, listeners or loaded images.
		View view = layoutInflater.inflate(R.layout.item_inspection_all, null);
		final InspectionEventModel data = listData.get(position);
		TextView tvYear = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_year);
		TextView tvMonthDay = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_monthDay);
		TextView tvTime = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_time);
		TextView tvName = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_name);
		TextView tvDescription= YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_description);
		LinearLayout llAddress = YCViewHolder.get(view,
				R.id.LinearLayout_InspectionEventItem_address);
		TextView tvAddress = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_address);
		TextView tvEventType = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_eventType);
		TextView tvEventIsPublic = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_eventIsPublic);
		TextView tvEventDelete = YCViewHolder.get(view,
				R.id.TextView_InspectionEventItem_eventDelete);
		TagCloudLinkView tcTags = YCViewHolder.get(view,
				R.id.TagCloudLinkView_InspectionEventItem_relatedStations);
		LinearLayout llAuthorName = YCViewHolder.get(view,
				R.id.LinearLayout_InspectionEventItem_AuthorName);
		ImageView[] ivPics = new ImageView[imageViewID.length];
		// Every slot is looked up here. Slots without an attachment keep whatever visibility the
		// layout gives them.
		for (int i = 0; i < imageViewID.length; i++) {
			ivPics[i] = YCViewHolder.get(view, imageViewID[i]);
		}

		// 是否显示用户名
		if (!enableUserNameFrame) {
			llAuthorName.setVisibility(View.GONE);
		} else {
			// 用户名
			String userName = data.getAuthor();
			if (YCTool.isStringNull(userName)) {
				tvName.setText("-");
			} else {
				tvName.setText(userName);
				// The click handler unboxes uid, so the listener is attached only when uid is
				// present. The model is stored as the view's tag because the shared
				// OnUsernameClick has no other way to find it.
				if (data.getUid() != null && !isFromUsername) {
					tvName.setOnClickListener(OnUsernameClick);
					tvName.setTag(data);
				}
			}
		}

		// 事件类型
		String eventType = data.getEventTags();
		tvEventType.setText("");

		// 是否通过审核
		Integer isPublic = data.getIsPublic();
		// A null isPublic leaves the text untouched. Zero selects the pending label "待审核", and any
		// other value selects "已发布".
		if (enableIsPublic) {
			if (isPublic != null) {
				if (isPublic == 0) {
					tvEventIsPublic.setText("待审核");
				} else {
					tvEventIsPublic.setText("已发布");
				}
			}
		}

		// 巡查野外情况
		String inspectStatus = data.getDescription();
		if (inspectStatus == null || inspectStatus.length() == 0)
			inspectStatus = " ";
		// The tag is wrapped in brackets ahead of the description, for example "[" +
		// four-character tag + "]" followed by the text.
		String textContent = "[" + eventType + "]" + inspectStatus;
		if (YCTool.isStringNull(inspectStatus)) {
			tvDescription.setVisibility(View.GONE);
		} else {
			tvDescription.setVisibility(View.VISIBLE);
			SpannableStringBuilder styledString = new SpannableStringBuilder(
					textContent);
			int spanEnd = Math.min(6, styledString.length());
			// The span range 0 to 6 covers exactly the bracketed prefix when the tag is four
			// characters long. For "[紧急事件]" that is the opening bracket at 0, the four characters
			// at 1 to 4 and the closing bracket at 5. "巡查记录" gets the orange span, "紧急事件" the red
			// one, and any other tag gray.
			if (eventType.equals("巡查记录")) {
				styledString.setSpan(spanEvent, 0, spanEnd,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else if (eventType.equals("紧急事件")) {
				styledString.setSpan(spanWarning, 0, spanEnd,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				styledString.setSpan(spanDaily, 0, spanEnd,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			// Bold is applied over the same six characters as the color, so only the tag prefix
			// stands out.
			styledString.setSpan(spanBold, 0, spanEnd,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			tvDescription.setText(styledString);
		}

		// 时间
		String local_time = data.getEventTime();
		String year = "";
		String monthDay = "";
		String time = "";
		// Only a 19-character value in the form yyyy-MM-dd HH:mm:ss is split. Offsets 0 to 4 give
		// the year, 5 to 10 give "MM-dd" and 11 to 16 give "HH:mm". Any other length leaves all
		// three fields empty.
		if (!YCTool.isStringNull(local_time) && local_time.length() == 19) {
			year = local_time.substring(0, 4);
			monthDay = local_time.substring(5, 10);
			time = local_time.substring(11, 16);
		}
		tvYear.setText(year);
		tvMonthDay.setText(monthDay);
		tvTime.setText(time);

		// 地点
		String address = data.getLocationText();
		if (YCTool.isStringNull(address)) {
			llAddress.setVisibility(View.GONE);
		} else {
			tvAddress.setText(address);
			llAddress.setVisibility(View.VISIBLE);
			// 指定监听器，处理点击事件

			Double lat = data.getLatitude();
			Double lng = data.getLongitude();
			// Without both coordinates the address is shown but cannot be tapped.
			if (lat != null && lng != null) {
				LatLng ll = new LatLng(lat, lng);
				llAddress.setOnClickListener(new OnAddressClick(ll, data));
			}
		}

		// 图片
		ArrayList<InspectionAttachmentModel> attachments = data.getAttachments();
		// Attachment i is bound to the view with id imageViewID[i], so the order of the list
		// decides the order of the thumbnails.
		if (attachments != null) {
			for (int i = 0; i < Math.min(attachments.size(), ivPics.length); i++) {
				ivPics[i] = YCViewHolder.get(view, imageViewID[i]);
				// Each thumbnail listener receives the full attachment list plus its own index, so
				// the callback can open the gallery at the picture that was tapped.
				ivPics[i].setOnClickListener(new OnPicClick(i, attachments));
				imageLoader.displayImage(attachments.get(i).getUrl_thumb(),
						ivPics[i]);

				ivPics[i].setVisibility(View.VISIBLE);
			}
		}
		
		// The fragment's static flag is read while each row is built, so a change to it shows only
		// after the list redraws.
		boolean isDeleteMimed = InspectionMimeFragment.isDeleteEvent;
		
		if(isDeleteMimed && isMime){
			tvEventDelete.setVisibility(View.VISIBLE);
		}
		else{
			tvEventDelete.setVisibility(View.GONE);
		}

		// The index and model are fixed when the row is built. If the list changes, the delete
		// callback can receive a stale position until getView runs again.
		final int curIndex = position; // 当前点击巡查点在列表中的索引
		tvEventDelete.setOnClickListener(new OnEventDelete(curIndex, data));

		// 关联站点
		String stationsStnm = data.getRelatedSTCDs();
		// The comma-separated station string decides whether the tag cloud is visible. drawTags
		// runs once, after all tags for the row have been added.
		if (!YCTool.isStringNull(stationsStnm)) {
			tcTags.setVisibility(View.VISIBLE);
			String[] stationArray = stationsStnm.split(",");
			for (int i = 0; i < stationArray.length; i++) {
				String anEvent = stationArray[i];
				JSONObject joStation = stationManager.getStationModelJSONObject(anEvent);
				StationBaseModel stationModel = joStation == null ? null
						: JSONObject.parseObject(joStation.toString(), StationBaseModel.class);
				if (stationModel != null) {
					TagModel tag = new TagModel();
					tag.setTid(i);
					StringBuilder tagText = new StringBuilder(
							stationModel.getStnm());
					tagText.append("("
							+ stationModel.getStationTypeString() + ")");
					tag.setTagText(tagText.toString());
					tcTags.add(tag);
				}
			}
			tcTags.drawTags();
		} else {
			tcTags.setVisibility(View.GONE);
		}

		return view;
	}

	public boolean isEnableUserNameFrame() {
		return enableUserNameFrame;
	}

	/**
	 * Affects only rows built after the call, so the list must be redrawn for the change to show.
	 */
	public void setEnableUserNameFrame(boolean enableUserNameFrame) {
		this.enableUserNameFrame = enableUserNameFrame;
	}

	/**
	 * The host implements this to act on row taps. Every listener checks for a null callback
	 * first, so a null callback simply turns the taps off.
	 */
	public interface InspectionEventAdapterCallback {
		public void onInspectionEventPictureClick(int index,
				ArrayList<InspectionAttachmentModel> urls);

		public void onInspectionEventAddressClick(LatLng latLng,
				InspectionEventModel currentEvent);

		public void onInspectionEventDeleteClick(int index,
				InspectionEventModel currentEvent);
	}

	/**
	 * A single listener is shared by all rows. It recovers the row's model from the view tag set
	 * in getView.
	 */
	private View.OnClickListener OnUsernameClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InspectionEventModel data = (InspectionEventModel) v.getTag();
			int uid = data.getUid();
			Intent intent = new Intent(mContext,
					InspectionEventActivity.class);
			// The uid and the author name are passed as extras named "uid" and "title" for
			// InspectionEventActivity to read.
			intent.putExtra("uid", uid);
			intent.putExtra("title", data.getAuthor());
			mContext.startActivity(intent);

		}
	};

	/**
	 * Holds the coordinates built from the row's latitude and longitude, together with the model,
	 * and forwards both to the callback.
	 */
	private class OnAddressClick implements View.OnClickListener {

		LatLng mLatLng;
		InspectionEventModel eventModel;

		public OnAddressClick(LatLng latLng, InspectionEventModel data) {
			mLatLng = latLng;
			eventModel = data;
		}

		@Override
		public void onClick(View v) {
			if (callback != null) {
				callback.onInspectionEventAddressClick(mLatLng, eventModel);
			}
		}

	}

	/**
	 * Holds the tapped thumbnail's index and the row's full attachment list.
	 */
	private class OnPicClick implements View.OnClickListener {

		int curIndex;
		ArrayList<InspectionAttachmentModel> realUrl;

		public OnPicClick(int index, ArrayList<InspectionAttachmentModel> urls) {
			curIndex = index;
			realUrl = urls;
		}

		@Override
		public void onClick(View v) {
			if (callback != null) {
				callback.onInspectionEventPictureClick(curIndex, realUrl);
			}
		}

	}

	/**
	 * Holds the position and model captured in getView and hands both to
	 * onInspectionEventDeleteClick.
	 */
	private class OnEventDelete implements View.OnClickListener {

		int curIndex;
		InspectionEventModel eventModel;

		public OnEventDelete(int curIndex, InspectionEventModel eventModel) {
			super();
			this.curIndex = curIndex;
			this.eventModel = eventModel;
		}

		@Override
		public void onClick(View view) {
			if (callback != null) {
				callback.onInspectionEventDeleteClick(curIndex, eventModel);
			}
		}

	}
}
