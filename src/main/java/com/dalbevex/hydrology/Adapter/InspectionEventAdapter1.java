/*
 * Builds each row of a feed of inspection events. A row shows a tag-coloured description, the
 * split date and time, an address, up to nine image thumbnails or one video thumbnail, comment and
 * like counts, and an optional status bar and delete control. getView reads one
 * InspectionEventModel from the shared list. It wires listeners that pass address, picture,
 * comment and delete taps to the host through InspectionEventAdapterCallback. Likes are handled
 * here: a tap checks the current user's like entry, asks for confirmation before withdrawing an
 * active like, and calls InspectionManager.eventLike, whose refreshed event updates the counts,
 * the icon and the model's like list. The isDeleted field is scratch state shared by these steps
 * and is reset at the start of every getView.
 */
package com.dalbevex.hydrology.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Activity.InspectionEventActivity;
import com.dalbevex.hydrology.Fragment.InspectionMimeFragment;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.InspectionEventCommentModel;
import com.dalbevex.hydrology.Model.InspectionEventLikeModel;
import com.dalbevex.hydrology.Model.InspectionEventModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.YCViewHolder;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InspectionEventAdapter1 extends BaseAdapter {
    Context mContext;
    LayoutInflater layoutInflater;
    /**
     * Stored as given, not copied, so getCount and getView follow later changes the caller makes
     * to the same list; this same list is also handed to the picture and comment callbacks.
     */
    List<InspectionEventModel> listData;
    ImageLoader imageLoader;
    InspectionEventAdapterCallback callback;

    /**
     * When true, author names never get a click listener, so no row can open the per-user event
     * page.
     */
    boolean isFromUsername;
    StationManager stationManager;

    Resources res;
    ForegroundColorSpan spanWarning;
    ForegroundColorSpan spanEvent;
    ForegroundColorSpan spanDaily;
    StyleSpan spanBold;
    /**
     * The current user's like state for the row being handled: 0 means the user's like is active,
     * 1 means no like or a withdrawn one. It is one field for the whole adapter, so getView resets
     * it to 1 and every reader recomputes it from a model's like list before deciding anything.
     */
    int isDeleted = 1;
    /**
     * Semicolon-joined extension lists matched with contains against the first attachment's
     * extension, dot included; for example ".png" selects the image branch and ".mp4" the video
     * branch.
     */
    String imgType = ".jpg;.png;.jpeg;.gif";
    String vidoType = ".mp4;.avi;.mov";
    //所有图片的id数组
    int[] imageViewID = {R.id.ImageView_InspectionEventItem_pic00
            , R.id.ImageView_InspectionEventItem_pic01
            , R.id.ImageView_InspectionEventItem_pic02
            , R.id.ImageView_InspectionEventItem_pic03
            , R.id.ImageView_InspectionEventItem_pic04
            , R.id.ImageView_InspectionEventItem_pic05
            , R.id.ImageView_InspectionEventItem_pic06
            , R.id.ImageView_InspectionEventItem_pic07
            , R.id.ImageView_InspectionEventItem_pic08
    };

    /**
     * Read on every getView, so a change through setEnableUserNameFrame affects only rows drawn
     * afterwards.
     */
    boolean enableUserNameFrame = true;
    /**
     * Set only by the six-argument constructor; when true, review-status text is written for
     * events whose isPublic value is known.
     */
    boolean enableIsPublic = false;
    /**
     * Set only by the six-argument constructor; it shows the status bar and is one of the two
     * conditions for showing the delete button.
     */
    boolean isMime = false;

    /**
     * Implemented by the host; every listener below checks callback for null first, so a null
     * callback turns these taps into no-ops.
     */
    public interface InspectionEventAdapterCallback {
        public void onInspectionEventAddressClick(LatLng latlng, InspectionEventModel eventModel);

        public void onInspectionEventPictureClick(int postion, int index, List<InspectionEventModel> list);

        public void onInspectionEventCommentClick(int position, InspectionEventModel eventModel, List<InspectionEventModel> listCommentModel);

        public void onInspectionEventDeleteClick(int position, InspectionEventModel eventModel);
    }

    /**
     * Leaves enableIsPublic and isMime false, so rows built through this constructor never show
     * review status, the status bar or the delete button.
     */
    public InspectionEventAdapter1(Context context, List<InspectionEventModel> data, InspectionEventAdapterCallback callback1, boolean isFromUsername) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        listData = data;
        imageLoader = ImageLoader.getInstance();
        callback = callback1;
        this.isFromUsername = isFromUsername;
        stationManager = new StationManager();
        res = context.getResources();

        spanWarning = new ForegroundColorSpan(res.getColor(R.color.theme_red));
        spanEvent = new ForegroundColorSpan(res.getColor(R.color.theme_orange));
        spanDaily = new ForegroundColorSpan(res.getColor(R.color.text_gray));

        spanBold = new StyleSpan(Typeface.BOLD);
    }

    /**
     * Same setup as the four-argument constructor, plus the enableIsPublic and isMime switches.
     */
    public InspectionEventAdapter1(Context context, List<InspectionEventModel> data, InspectionEventAdapterCallback callback1, boolean isFromUsername, boolean enableIsPublic, boolean isMime) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        listData = data;
        imageLoader = ImageLoader.getInstance();
        callback = callback1;
        this.isFromUsername = isFromUsername;
        stationManager = new StationManager();
        res = context.getResources();
        this.enableIsPublic = enableIsPublic;
        this.isMime = isMime;

        spanWarning = new ForegroundColorSpan(res.getColor(R.color.theme_red));
        spanEvent = new ForegroundColorSpan(res.getColor(R.color.theme_orange));
        spanDaily = new ForegroundColorSpan(res.getColor(R.color.text_gray));

        spanBold = new StyleSpan(Typeface.BOLD);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so any text, icon or
        // visibility not set below keeps its layout default rather than a previous row's value.
        View view = layoutInflater.inflate(R.layout.item_inspection_all, null);
        // Reset so that a user with no like entry on this row counts as not having liked it.
        isDeleted = 1;
        InspectionEventModel data = listData.get(position);
        LinearLayout llStatusBar = YCViewHolder.get(view, R.id.LinearLayout_InspectionEventItem_statusBar);
        TextView tvYear = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_year);
        TextView tvMonthDay = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_monthDay);
        TextView tvTime = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_time);
        TextView tvName = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_name);
        TextView tvDescription = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_description);
        LinearLayout llAddress = YCViewHolder.get(view, R.id.LinearLayout_InspectionEventItem_address);
        TextView tvAddress = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_address);
        TextView tvEventType = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_eventType);
        TextView tvEventIsPublic = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_eventIsPublic);
        TextView tvEventDelete = YCViewHolder.get(view, R.id.TextView_InspectionEventItem_eventDelete);
        TagCloudLinkView tcTags = YCViewHolder.get(view, R.id.TagCloudLinkView_InspectionEventItem_relatedStations);
        LinearLayout llAuthorName = YCViewHolder.get(view, R.id.LinearLayout_InspectionEventItem_AuthorName);
        LinearLayout llComment = YCViewHolder.get(view, R.id.ll_comment);
        TextView tvEventTime = YCViewHolder.get(view, R.id.tv_time);
        TextView tvLileSum = YCViewHolder.get(view, R.id.tv_lile_sum);
        TextView tvCommentSum = YCViewHolder.get(view, R.id.tv_comment_sum);
        LinearLayout llEventLike = YCViewHolder.get(view, R.id.ll_event_like);
        ImageView imgEventLike = YCViewHolder.get(view, R.id.img_event_like);
        TextView tvEventTimeAll = YCViewHolder.get(view, R.id.tv_event_time_all);
        ImageView imgVideo = YCViewHolder.get(view, R.id.ImageView_InspectionEventItem_pic00_video);

        ImageView[] ivPics = new ImageView[imageViewID.length];
        for (int i = 0; i < imageViewID.length; i++) {
            ivPics[i] = YCViewHolder.get(view, imageViewID[i]);
        }
        if (!enableUserNameFrame) {
            llAuthorName.setVisibility(View.GONE);
        } else {
            String author = data.getAuthor();
            if (YCTool.isStringNull(author)) {
                tvName.setText("-");
            } else {
                tvName.setText(author);
                Integer uid = data.getUid();
                // Only authors with a uid become clickable, and never when isFromUsername is set;
                // the model travels in the view tag because one shared OnUsernameClick listener
                // serves all rows.
                if (uid != null&&!isFromUsername) {
                    tvName.setOnClickListener(OnUsernameClick);
                    tvName.setTag(data);
                }
            }
        }
        String eventType = data.getEventTags();
        // The type label is cleared here; the type is shown instead as the bracketed prefix of the
        // description.
        tvEventType.setText("");
        Integer isPublic = data.getIsPublic();
        // Status text is written only when enabled and known: 0 shows 待审核 (pending review), any
        // other value shows 已发布 (published).
        if(enableIsPublic&&isPublic!=null){
            if(isPublic==0){
                tvEventIsPublic.setText("待审核");
            }else{
                tvEventIsPublic.setText("已发布");
            }
        }

        String description = data.getDescription();
        if(description == null || description.length()==0)
            description=" ";
        // The text is "[" + type + "]" + description; for a four-character tag such as 巡查记录 the
        // prefix "[巡查记录]" is exactly six characters, which is the range the colour and bold spans
        // below cover (less when the whole text is shorter).
        String textContent = "[" + eventType + "]"+ description;

        if (YCTool.isStringNull(description)) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder(textContent);
            int spanEnd = Math.min(6, builder.length());

            // Orange for 巡查记录, red for 紧急事件 and gray for every other tag; bold is applied to the
            // same six characters in every case.
            if (eventType.equals("巡查记录")) {
                builder.setSpan(spanEvent, 0, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (eventType.equals("紧急事件")) {
                builder.setSpan(spanWarning, 0, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                builder.setSpan(spanDaily, 0, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            builder.setSpan(spanBold, 0, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvDescription.setText(builder);
        }
        String eventTime = data.getEventTime();
        String year = "";
        String monthDay = "";
        String time = "";
        // Only a 19-character value in yyyy-MM-dd HH:mm:ss form is split: characters 0-3 give the
        // year, 5-9 the month and day, and 11-15 the hour and minute, so seconds are dropped. Any
        // other length leaves all three fields blank.
        if (!YCTool.isStringNull(eventTime)) {
            //eventTime example: "2017-03-20 09:41:35"
            if (eventTime.length() == 19) {
                year = eventTime.substring(0, 4);
                monthDay = eventTime.substring(5, 10);
                time = eventTime.substring(11, 16);
            }
        }
        tvYear.setText(year);
        tvMonthDay.setText(monthDay);
        tvTime.setText(time);
        String address = data.getLocationText();
        if (YCTool.isStringNull(address)) {
            llAddress.setVisibility(View.GONE);
        } else {
            tvAddress.setText(address);
            llAddress.setVisibility(View.VISIBLE);
            Double lat = data.getLatitude();
            Double lng = data.getLongitude();
            // The address row appears whenever address text exists, but it is clickable only when
            // both coordinates are present.
            if (lat != null && lng != null) {
                LatLng ll = new LatLng(lat, lng);
                llAddress.setOnClickListener(new OnAddressClick(ll, data));
            }
        }
        ArrayList<InspectionAttachmentModel> attachments = data.getAttachments();
        if (attachments != null && attachments.size() > 0) {
            InspectionAttachmentModel inspectionAttachmentModel = attachments.get(0);
            String url_raw = inspectionAttachmentModel.getUrl_raw();
            // The extension after the last dot of the first attachment's raw URL decides whether
            // the whole row is treated as images or as a video.
            String nameStr = url_raw.substring(url_raw.lastIndexOf('.'));
            if (imgType.contains(nameStr)) {
                // Each attachment is bound to the slot with the same index, and its OnPicClick
                // carries that index so the callback knows which picture was tapped; slots past
                // the attachment count keep their layout state.
                for (int i = 0; i < attachments.size(); i++) {
                    ivPics[i] = YCViewHolder.get(view, imageViewID[i]);
                    ivPics[i].setOnClickListener(new OnPicClick(position, i, listData));
                    imageLoader.displayImage(attachments.get(i).getUrl_thumb(), ivPics[i]);
                    ivPics[i].setVisibility(View.VISIBLE);
                }
            }else if(vidoType.contains(nameStr)){
                ivPics[0] = YCViewHolder.get(view, imageViewID[0]);
                ivPics[0].setOnClickListener(new OnPicClick(position, 0, listData));
                imageLoader.displayImage(attachments.get(0).getUrl_thumb(), ivPics[0]);
                imgVideo.setImageResource(R.drawable.icon_avi);
                ivPics[0].setVisibility(View.VISIBLE);
                imgVideo.setVisibility(View.VISIBLE);
            }
        }

        llStatusBar.setVisibility(isMime?View.VISIBLE:View.GONE);
        // Delete appears only when isMime is set and the static
        // InspectionMimeFragment.isDeleteEvent flag is true; the listener is attached in every
        // case.
        if(InspectionMimeFragment.isDeleteEvent&&isMime){
            tvEventDelete.setVisibility(View.VISIBLE);
        }else{
            tvEventDelete.setVisibility(View.GONE);
        }
        tvEventDelete.setOnClickListener(new OnEventDelete(position,data));

        tcTags.setVisibility(View.GONE);

        /**
         * 事件评论数据显示
         */
        final Integer eid = data.getEid();
        llComment.setOnClickListener(new OnEventComment(position, data, listData));

        String eventTimeValue = data.getEventTime();
        tvEventTimeAll.setText(eventTimeValue);
        //格式化一下
        String time2 = "刚刚";
        try {
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parse = formatter.parse(eventTimeValue);
            time2 = DateTimeUtil.showTimeSpan(parse.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ArrayList<InspectionEventLikeModel> listEventLike = data.getEventLikes();
        ArrayList<InspectionEventCommentModel> eventComments = data.getEventComments();

        tvEventTime.setText(time2);
        tvCommentSum.setText("(" + String.valueOf(eventComments.size()) + ")");
        HydrologyApplication.getInstance();
        // The logged-in user's uid, read from the application's static userModel and used to find
        // this user's entry in each like list.
        final int currentUid = HydrologyApplication.userModel.getUid();
        int sum = 0;


        // Only entries whose isDeleted is 0 are counted, so withdrawn likes stay in the list but
        // leave the total; for example, entries with isDeleted 0, 1 and 0 show "(2)". The icon is
        // set only when the current user has an entry; otherwise the layout's default icon stays.
        for (InspectionEventLikeModel l : listEventLike) {
            int uid = l.getUid();
            if (l.getIsDeleted() == 0) {
                sum = sum + 1;
            }
            if (uid == currentUid) {
                isDeleted = l.getIsDeleted();

                if(isDeleted==1){
                    imgEventLike.setImageResource(R.drawable.icon_like_dispressed);
                }else{
                    imgEventLike.setImageResource(R.drawable.icon_like_pressed);
                }
            }
        }
        tvLileSum.setText("(" + String.valueOf(sum) + ")");
        final InspectionEventModel data1 = data;
        final TextView tvCommentSum1 = tvCommentSum;
        final TextView tvLileSum1 = tvLileSum;
        final ImageView imgEventLike1 = imgEventLike;
        // The user's like state is re-read from the model at tap time because putEventLike may
        // have replaced the model's like list since this row was drawn. An active like (0) asks
        // for confirmation before withdrawing; any other state sends the request at once.
        llEventLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<InspectionEventLikeModel> listEventLike = data1.getEventLikes();
                isDeleted = 1;
                for (InspectionEventLikeModel l : listEventLike) {
                    int uid = l.getUid();
                    if (uid == currentUid) {
                        isDeleted = l.getIsDeleted();
                    }
                }

                if (isDeleted == 0) {
                    showDeleteDialog(currentUid, eid, tvCommentSum1, imgEventLike1, tvLileSum1, data1);
                } else {
                    putEventLike(currentUid, eid, tvCommentSum1, imgEventLike1, tvLileSum1, data1);
                }
            }
        });

        return view;
    }

    /**
     * Only the right button is wired; it dismisses the dialog and then sends the same putEventLike
     * request used for liking, so withdrawing and liking share one path.
     */
    private void showDeleteDialog(final int currentUid, final int eid, final TextView tvCommentSum, final ImageView imgEventLike, final TextView tvLileSum, final InspectionEventModel data) {
        final YCDialog ycDialog = new YCDialog(mContext);
        ycDialog.setTitleAndMessage("取消点赞", "确定要取消点赞吗？");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ycDialog.dismiss();
                putEventLike(currentUid, eid, tvCommentSum, imgEventLike, tvLileSum, data);
            }
        });
        ycDialog.setRightButtonText("狠心消赞");
        ycDialog.show();
    }

    /**
     * Calls eventLike for this event id for both liking and withdrawing; the refreshed event the
     * manager holds after success decides what the row shows.
     */
    private void putEventLike(int currentUid, final int eid, final TextView tvCommentSum, final ImageView imgEventLike, final TextView tvLileSum, final InspectionEventModel data) {
        final InspectionManager inspectionManager = new InspectionManager(mContext);
        inspectionManager.eventLike(eid, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The refreshed event is read from the manager's inspectionEventModel field once
                // the request succeeds; counts and icon are recomputed the same way getView does.
                InspectionEventModel inspectionEventModel = inspectionManager.inspectionEventModel;
                ArrayList<InspectionEventLikeModel> listEventLike = inspectionEventModel.getEventLikes();
                ArrayList<InspectionEventCommentModel> eventComments = inspectionEventModel.getEventComments();
                tvCommentSum.setText("(" + String.valueOf(eventComments.size()) + ")");

                int sum = 0;
                for (InspectionEventLikeModel l : listEventLike) {
                    int uid = l.getUid();
                    if (l.getIsDeleted() == 0) {
                        sum = sum + 1;
                    }
                    if (uid == currentUid) {
                        isDeleted = l.getIsDeleted();

                        if(isDeleted==1){
                            imgEventLike.setImageResource(R.drawable.icon_like_dispressed);
                        }else{
                            imgEventLike.setImageResource(R.drawable.icon_like_pressed);
                        }
                        // The refreshed list is stored on the row's model only when the current
                        // user appears in it, so later taps and redraws see the new state.
                        data.setEventLikes(listEventLike);
                    }
                }
                tvLileSum.setText("(" + String.valueOf(sum) + ")");
            }

            @Override
            public void onFailure(String s) {
                // The failure text is shown as a short toast, and nothing on the row changes.
                Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean isEnableUserNameFrame() {
        return enableUserNameFrame;
    }

    public void setEnableUserNameFrame(boolean enableUserNameFrame) {
        this.enableUserNameFrame = enableUserNameFrame;
    }

    //用于跳转到个人空间
    private View.OnClickListener OnUsernameClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tapped row's model comes from the view tag set in getView; its uid and author
            // name go to InspectionEventActivity as the "uid" and "title" extras.
            InspectionEventModel data = (InspectionEventModel) view.getTag();
            int uid = data.getUid();
            Intent infoIntent = new Intent(mContext, InspectionEventActivity.class);
            infoIntent.putExtra("uid", uid);
            infoIntent.putExtra("title", data.getAuthor());
            mContext.startActivity(infoIntent);
        }
    };

    /**
     * Holds the coordinates built in getView so the callback receives them together with the
     * event.
     */
    private class OnAddressClick implements View.OnClickListener {
        LatLng mLatLng;
        InspectionEventModel eventModel;

        public OnAddressClick(LatLng latLng, InspectionEventModel data) {
            mLatLng = latLng;
            eventModel = data;
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onInspectionEventAddressClick(mLatLng, eventModel);
            }
        }
    }

    /**
     * postion is the row position and curIndex the attachment slot tapped; the adapter's whole
     * list is passed along with them.
     */
    private class OnPicClick implements View.OnClickListener {
        int curIndex;
        int postion;
        List<InspectionEventModel> listData1;

        public OnPicClick(int postion, int index, List<InspectionEventModel> listData) {
            curIndex = index;
            this.postion = postion;
            listData1 = listData;
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onInspectionEventPictureClick(postion, curIndex, listData1);
            }
        }
    }

    private class OnEventComment implements View.OnClickListener {
        int curIndex;
        InspectionEventModel eventModel;
        List<InspectionEventModel> listData1;

        public OnEventComment(int postion, InspectionEventModel postModel, List<InspectionEventModel> listData) {
            curIndex = postion;
            eventModel = postModel;
            listData1 = listData;
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onInspectionEventCommentClick(curIndex, eventModel, listData1);
            }
        }
    }

    /**
     * Only reports the row position and model to the callback; this class changes neither the list
     * nor the view itself.
     */
    private class OnEventDelete implements View.OnClickListener {
        int curIndex;
        InspectionEventModel eventModel;

        public OnEventDelete(int postion, InspectionEventModel postModel) {
            curIndex = postion;
            eventModel = postModel;
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onInspectionEventDeleteClick(curIndex, eventModel);
            }
        }
    }

}
