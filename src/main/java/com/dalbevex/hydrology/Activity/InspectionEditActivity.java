/*
 * Lets the user compose an inspection record and publish it: text up to 140 characters, one
 * inspection type, optional related stations from the passed station group, the located address,
 * and up to nine photos or a single video. Chosen media come back from the camera or album screens
 * through onActivityResult into selectedPics, and fillGrids redraws the nine slots from that list
 * and FILE_STATE. On submit, photos upload one at a time in index order, or the video uploads and
 * then its thumbnail. Each upload callback posts a Bundle to the displayProgress handler, and
 * status 99 there calls putEvent, which sends the record and closes the screen.
 */
package com.dalbevex.hydrology.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.dalbevex.hydrology.Manager.InspectionManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Model.InspectionAttachmentModel;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.Model.SurroundingStationGroupModel;
import com.dalbevex.hydrology.Model.TagModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.PicThumbnailUtils;
import com.dalbevex.hydrology.Widget.CameraView.Camera.CameraActivity;
import com.dalbevex.hydrology.Widget.CameraView.photo.PhotoSelectActivity;
import com.dalbevex.hydrology.Widget.TagCloudLinkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
* 添加巡查記錄頁面
*
* */
public class InspectionEditActivity extends BaseActivity implements View.OnClickListener, BDLocationListener, TagCloudLinkView.OnTagSelectListener {

    /**
     * Created and started at the end of initUI with this activity registered as its listener, so
     * each fix arrives in onReceiveLocation.
     */
    LocationClient locationClient;

    //文本内容
    EditText etText;

    //TextWatcher
    boolean isEdited;

    //多媒体上限数量
    private final int MEDIA_NUM = 9;

    //输入上限
    private final int LIMIT_INPUT = 140;

    //是否可空
    boolean canEmpty = false;

    //输入计数限制
    int limit = LIMIT_INPUT;

    //输入计数
    TextView tvTextLimit;

    //多媒体容器
    ImageView[] btnSelectedPics;
    Drawable defaultSlotBackground;

    //选择照片的框体提示
    TextView tvSelectPicHint;

    //显示多媒体的两排布局
    LinearLayout llPicRow2, llPicRow3;

    //是否获取了我的位置
    LatLng myLoc = new LatLng(30.616514, 114.313210);
    /**
     * Stays false until the first fix arrives. putEvent sends myLoc and the address text only when
     * this is true; otherwise it sends 0, 0 and an empty address, so the initial myLoc value is
     * never submitted.
     */
    boolean isGetMyLoc = false;

    //定位地址
    TextView tvMyLoc;

    //巡查类型
    RadioGroup rgInspectionTypes;

    //相关测站
    TagCloudLinkView tcTags;
    /**
     * Wraps the station tag cloud; initUI hides it when the group carries no station codes.
     */
    LinearLayout llTagsLayout;

    ///环境监测类型的周边测站组
    SurroundingStationGroupModel surroundingStationGroupModel;
    /**
     * Station codes from the passed group. getSelectedSTCDs indexes this list with a tag's tid,
     * and initData sets tid to the station's position in surroundingStationModel, so the two lists
     * are read as parallel by position.
     */
    List<String> relatedSTCDs;
    ArrayList<StationModel> relatedStations;

    //上传中
    LinearLayout llUploading;
    /**
     * Shows the latest progress or failure text posted through displayProgress.
     */
    TextView tvUploading;

    /**
     * Performs the media uploads and the final submit. Its uploadedList is reset on every submit,
     * and after a video upload putUploadFileVideoThumbnail reads the first entry's aid from it.
     */
    InspectionManager inspectionManager;
    StationManager stationManager;


    //选择多媒体
    YCActionSheet acChoosePic, acRemovePic;


    /**
     * Chosen media in slot order: entry i is shown in btnSelectedPics[i], and the slot at index
     * size() acts as the add button. That add slot exists only while fewer than nine items are
     * chosen and never in video mode.
     */
    ArrayList<SelectedPic> selectedPics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The station group is read before initUI because initUI reads surroundingStationsList
        // from it directly, so callers must put this extra on the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_edit);

        surroundingStationGroupModel = (SurroundingStationGroupModel) getIntent().getSerializableExtra("surroundingStationGroupModel");

        initTitlebar("添加记录", false);
        // Both title bar buttons route to onClick, which tells them apart by comparing the view
        // against btnTitlebarLeft and btnTitlebarRight.
        setTitlebarLeftButton("取消", this);
        setTitlebarRightButton("发表", this);

        // Must exist before initUI, because the slot click handlers and fillGrids read its size.
        selectedPics = new ArrayList<>();

        inspectionManager = new InspectionManager(this);
        stationManager = new StationManager();
        initUI();
        initData();
    }

    /**
     * Binds the views and wires their listeners, fixes the slot array to nine entries, pre-checks
     * the first inspection type, and starts location updates last so that tvMyLoc is already bound
     * when the first fix arrives.
     */
    private void initUI() {

        etText = (EditText) findViewById(R.id.EditText_InspectionEditActivity_text);

        // The length filter caps typed or pasted text at limit characters, the same figure
        // TextChageListener shows as the maximum in the counter.
        InputFilter[] f;
        f = new InputFilter[]{
                new InputFilter.LengthFilter(limit)
        };
        etText.setFilters(f);
        etText.addTextChangedListener(new TextChageListener());
        etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are reported as handled, so no further editor action runs for
                // them; other actions return false and keep their default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        tvTextLimit = (TextView) findViewById(R.id.TextView_InspectionEditActivity_textLimit);


        // Slot i is bound to the i-th ID below. Both click listeners find a slot's index by
        // scanning this array, so the order of the IDs sets the display order.
        btnSelectedPics = new ImageView[MEDIA_NUM];
        int[] buttonIDs = new int[]{
                R.id.ImageView_InspectionEditActivity_add00,
                R.id.ImageView_InspectionEditActivity_add01,
                R.id.ImageView_InspectionEditActivity_add02,
                R.id.ImageView_InspectionEditActivity_add03,
                R.id.ImageView_InspectionEditActivity_add04,
                R.id.ImageView_InspectionEditActivity_add05,
                R.id.ImageView_InspectionEditActivity_add06,
                R.id.ImageView_InspectionEditActivity_add07,
                R.id.ImageView_InspectionEditActivity_add08
        };
        for (int i = 0; i < buttonIDs.length; i++) {
            btnSelectedPics[i] = (ImageView) findViewById(buttonIDs[i]);
            btnSelectedPics[i].setOnClickListener(OnSelectedPicClick);
            btnSelectedPics[i].setOnLongClickListener(onSelectedPicLongClick);
        }
        defaultSlotBackground = btnSelectedPics[0].getBackground();
        tvSelectPicHint = (TextView) findViewById(R.id.TextView_InspectionEditActivity_selectPicHint);

        llPicRow2 = (LinearLayout) findViewById(R.id.LinearLayout_InspectionEditActivity_picRow2);
        llPicRow3 = (LinearLayout) findViewById(R.id.LinearLayout_InspectionEditActivity_picRow3);

        tvMyLoc = (TextView) findViewById(R.id.TextView_InspectionEditActivity_myLocation);

        llUploading = (LinearLayout) findViewById(R.id.LinearLayout_InspectionEditActivity_uploading);
        tvUploading = (TextView) findViewById(R.id.TextView_InspectionEditActivity_uploading);


        rgInspectionTypes = (RadioGroup) findViewById(R.id.RadioGroup_InspectionEditActivity_inspectionTypes);
        // Checking the first button up front gives getInspectionTypes a checked button to read
        // even if the user never taps one.
        if (rgInspectionTypes.getChildCount() > 0) {
            RadioButton firstBtn = (RadioButton) rgInspectionTypes.getChildAt(0);
            firstBtn.setChecked(true);
        }
        tcTags = (TagCloudLinkView) findViewById(R.id.TagCloudLinkView_InspectionEditActivity_tags);
        tcTags.setOnTagSelectListener(this);
        llTagsLayout = (LinearLayout) findViewById(R.id.LinearLayout_InspectionEditActivity_tagsLayout);

        relatedSTCDs = surroundingStationGroupModel.surroundingStationsList;

        // The tag area is shown only when the group has a non-null, non-empty code list.
        llTagsLayout.setVisibility(((relatedSTCDs != null) && (relatedSTCDs.size() > 0)) ? View.VISIBLE : View.GONE);

        // 定位
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式：低功耗
        // Coordinates are requested as bd09ll, so myLoc and the longitude and latitude that
        // putEvent sends are in that system.
        option.setCoorType("bd09ll");
        // Address information is needed because onReceiveLocation shows getAddrStr in tvMyLoc.
        option.setIsNeedAddress(true);// 设置需要地址信息
        option.setIsNeedLocationDescribe(true);// 设置需要地址描述
        option.setIsNeedLocationPoiList(true);// 设置需要POI列表
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        locationClient.setLocOption(option);
        // The listener is registered before start so that the first fix is not missed.
        locationClient.registerLocationListener(this);
        locationClient.start();
    }

    /**
     * Turns each non-null station into a tag labelled "name(type)". The tid is the loop index, not
     * a running count, so skipped null entries leave gaps: with stations at 0 and 2 and null at 1,
     * the tags get tids 0 and 2, and selecting the second tag reads relatedSTCDs.get(2).
     */
    private void initData() {

        if (surroundingStationGroupModel != null && surroundingStationGroupModel.surroundingStationModel != null) {
            List<StationBaseModel> surroundingStationModel = surroundingStationGroupModel.surroundingStationModel;
            for (int i = 0; i < surroundingStationModel.size(); i++) {
                StationBaseModel stationModel = surroundingStationModel.get(i);
                if (stationModel != null) {
                    TagModel tagModel = new TagModel();
                    tagModel.setTid(i);
                    StringBuilder str = new StringBuilder(stationModel.getStnm());
                    str.append("(" + stationModel.getStationTypeString() + ")");
                    tagModel.setTagText(str.toString());

                    tcTags.add(tagModel);
                }
            }
        }
        // Tags are drawn once, after all of them are added.
        fillUI();
    }

    private void fillUI() {
        tcTags.drawTags();
    }

    /**
     * Cancel goes through onBackPressed, so it is also blocked while an upload is in progress.
     */
    @Override
    public void onClick(View v) {
        if (v == btnTitlebarLeft) {
            onBackPressed();
        } else if (v == btnTitlebarRight) {
            doSubmit();
        }
    }


    //发表巡查记录
    private void doSubmit() {

        //点击发表时初始化
        inspectionManager.uploadedList = new ArrayList<>();

        // Read once here for the empty check. After a media upload, the handler reads the field
        // again, so edits made during the upload are what gets sent.
        String text = etText.getText().toString();

        // Rejects the submit only when both the text and the media list are empty. Media alone may
        // be posted with an empty description.
        if (YCTool.isStringNull(text) && selectedPics.size() == 0) {
            makeToast("请填写巡查内容");
        } else {
            // Media go first and putEvent runs only after displayProgress receives status 99. The
            // overlay is shown before the upload starts so that onBackPressed blocks leaving
            // mid-upload. FILE_STATE picks the route: 1 chains photo uploads from index 0, and 2
            // uploads the single video.
            if (selectedPics.size() > 0) {
                // 有照片，先上传照片
                llUploading.setVisibility(View.VISIBLE);
                if (FILE_STATE == 1) {
                    uploadFile(0);
                } else if (FILE_STATE == 2) {
                    uploadFileVideo();
                }
            } else {
                // When YCTool.isStringNull reports the text as empty, an empty string is sent
                // instead.
                if (YCTool.isStringNull(text)) {
                    text = "";
                }
                putEvent(text);
            }
        }
    }

    /*
    * 视频上传
    * */
    private void uploadFileVideo() {


        // In video mode the list holds a single entry, so the video is always at index 0.
        SelectedPic element = selectedPics.get(0);
        inspectionManager.uploadFile(element.fileOriginal, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // The thumbnail is uploaded only after the video succeeds, because it is attached
                // by the aid that the video upload returns.
                putUploadFileVideoThumbnail();
            }

            @Override
            public void onFailure(String errorMsg) {
                // Status -1 hides the overlay and shows the text; putEvent is not called and
                // nothing is retried.
                Message updateUiMsg = new Message();
                Bundle msgContent = new Bundle();
                msgContent.putInt("status", -1);
                msgContent.putString("progress", "视频上传失败");
                updateUiMsg.setData(msgContent);
                displayProgress.sendMessage(updateUiMsg);
            }
        });
    }

    private void putUploadFileVideoThumbnail() {
        List<InspectionAttachmentModel> uploadedList = inspectionManager.uploadedList;
        // Reads the attachment id from the first entry that the video upload left in uploadedList.
        Integer aid = uploadedList.get(0).getAid();
        File fileThumnail = selectedPics.get(0).fileThumnail;


        // The list is cleared before the thumbnail upload, so putEvent starts from a fresh list.
        inspectionManager.uploadedList = new ArrayList<>();
        inspectionManager.uploadFileVideoThumbnail(aid, fileThumnail, new ViewCallBack() {
            @Override
            public void onSuccess() {
                Message updateUiMsg = new Message();
                Bundle msgContent = new Bundle();
                // Status 99 makes the handler call putEvent with the current text.
                msgContent.putInt("status", 99);
                msgContent.putString("progress", "视频上传成功");
                updateUiMsg.setData(msgContent);
                displayProgress.sendMessage(updateUiMsg);
            }

            @Override
            public void onFailure(String errorMsg) {
                Message updateUiMsg = new Message();
                Bundle msgContent = new Bundle();
                msgContent.putInt("status", -1);
                msgContent.putString("progress", "视频上传失败");
                updateUiMsg.setData(msgContent);
                displayProgress.sendMessage(updateUiMsg);
            }
        });
    }

    /*
    * 照片上传
    *
    * */
    private void uploadFile(final int fileIndex) {

        // Uploads the file at fileIndex. Each success starts the next index, so the uploads run
        // strictly one after another.
        SelectedPic element = selectedPics.get(fileIndex);

        inspectionManager.uploadFile(element.fileOriginal, new ViewCallBack() {
            @Override
            public void onSuccess() {
                // With three photos, index 0 succeeds and starts 1, then 1 starts 2; after 2
                // succeeds, nextFileIndex is 3, which is not below size 3, so status 99 is posted.
                // A failure at any index ends the chain there.
                int nextFileIndex = (fileIndex + 1);
                if (nextFileIndex < selectedPics.size()) {
                    // 还有地址，接着上传
                    uploadFile(fileIndex + 1);
                } else {
                    // 没有了，上传评论内容
                    Message updateUiMsg = new Message();
                    Bundle msgContent = new Bundle();
                    msgContent.putInt("status", 99);
                    msgContent.putString("progress", "图片全部上传成功");
                    updateUiMsg.setData(msgContent);
                    displayProgress.sendMessage(updateUiMsg);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Message updateUiMsg = new Message();
                Bundle msgContent = new Bundle();
                msgContent.putInt("status", -1);
                msgContent.putString("progress", "第" + (fileIndex + 1) + "张图片上传失败");
                updateUiMsg.setData(msgContent);
                displayProgress.sendMessage(updateUiMsg);
            }

            @Override
            public void onProgress(long now, long all) {
                super.onProgress(now, all);
                // Without a total, the raw "now/all" text is shown. Otherwise integer division
                // gives a whole percent: now 512 and all 2048 give 512*100/2048 = 25, shown as
                // "25%".
                String pStr = "" + now + "/" + all;
                if (all != 0) {
                    long p = now * 100 / all;
                    pStr = Math.round(p) + "%";
                }
                Message updateUiMsg = new Message();
                Bundle msgContent = new Bundle();
                msgContent.putInt("status", 1);
                msgContent.putString("progress", "正在上传第" + (fileIndex + 1) + "张图片:\n" + pStr);
                updateUiMsg.setData(msgContent);
                displayProgress.sendMessage(updateUiMsg);
            }
        });

    }


    /**
     * Created while the activity is constructed, so it handles messages on the main thread. This
     * lets the upload callbacks update views through it. Status 1 carries progress, 99 means all
     * media are uploaded, and -1 means a failure.
     */
    Handler displayProgress = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle result = msg.getData();
            int status = result.getInt("status");
            // Only status 99 moves on to submitting. Every status then shows its progress string
            // in the overlay.
            if (status == 99) {
                // 上传成功后
                String text = etText.getText().toString();
                if (YCTool.isStringNull(text)) {
                    text = "";
                }
                putEvent(text);
            } else if (status == -1) {
                llUploading.setVisibility(View.GONE);
                makeToast(result.getString("progress"));
            }
            tvUploading.setText(result.getString("progress"));
        }
    };

    /*
    * 提交巡查内容
    * */
    private void putEvent(String description) {

        // Every record is sent as public.
        boolean isPublic = true;

        // These defaults are what is sent when no location fix has arrived.
        double longitude = 0;
        double latitude = 0;
        String locationText = "";
        // Reads the checked type's label and the comma-joined codes of the selected station tags.
        String eventTags = getInspectionTypes();
        String relatedSTCDs = getSelectedSTCDs();
        if (isGetMyLoc) {
            longitude = myLoc.longitude;
            latitude = myLoc.latitude;

            locationText = tvMyLoc.getText().toString();
        }
        // On success, the overlay is hidden, the static refreshForPushEvent flag on
        // InspectionIndexActivity is raised, and the screen finishes.
        inspectionManager.putEvent(isPublic, longitude, latitude, locationText, eventTags, description, relatedSTCDs, new ViewCallBack() {
            @Override
            public void onSuccess() {
                makeToast("提交成功");
                llUploading.setVisibility(View.GONE);
                InspectionIndexActivity.refreshForPushEvent = true;
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure, the text and chosen media are kept. A new submit resets uploadedList
                // and uploads every file again from the start.
                llUploading.setVisibility(View.GONE);
                makeToast("提交失败，请稍后重试");
            }
        });

    }

    @Override
    protected void onDestroy() {
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while the uploading overlay is visible.
        if (llUploading.getVisibility() == View.VISIBLE) {
            makeToast("正在提交中，请稍候");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Keeps the counter in step with the text, e.g. "37/140" after 37 characters.
     */
    private class TextChageListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isEdited = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Counts UTF-16 characters, the same unit that the LengthFilter caps.
            int len = s.toString().length();
            tvTextLimit.setText(len + "/" + limit);

        }
    }


    /**
     * The sheet with its single delete item is built once and reused. The callback is replaced on
     * each call so that it deletes the slot most recently long-pressed.
     */
    private void showRemovePicActionSheet(final int picIndex) {

        if (acRemovePic == null) {
            ArrayList<String> items = new ArrayList<>();
            items.add("删除");

            acRemovePic = new YCActionSheet(this);
            acRemovePic.addItems(items);
        }


        acRemovePic.setYCActionSheetCallBack(new YCActionSheet.YCActionSheetCallBack() {
            @Override
            public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
                if (index == 0) {
                    // 删除
                    deleteOnePic(picIndex);
                }
            }
        });

        acRemovePic.show();
    }


    /**
     * Only the slot at index count opens the picker; with two items chosen, slot 2 is the add
     * button. Tapping a filled slot only shows the long-press hint.
     */
    private View.OnClickListener OnSelectedPicClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int count = selectedPics.size();
            for (int i = 0; i < btnSelectedPics.length; i++) {
                ImageView element = btnSelectedPics[i];
                if (v == element) {
                    if (i == count) {
                        // 如果是添加
                        showPhotoActionSheet2();
                    } else {
                        // 已有图片，提示长按删除
                        makeToast("长按图片进行删除");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Returns true even for the add slot, so a long press never also triggers the click listener.
     */
    private View.OnLongClickListener onSelectedPicLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int count = selectedPics.size();
            for (int i = 0; i < btnSelectedPics.length; i++) {
                ImageView element = btnSelectedPics[i];
                if (v == element) {
                    if (i < count) {
                        // 删除已选图片
                        showRemovePicActionSheet(i);
                    }
                    break;
                }
            }

            return true;
        }
    };

    /**
     * Appends the item and redraws, so the new item takes the old add slot and the add button
     * moves one slot right.
     */
    private void addOnePic(SelectedPic p) {
        selectedPics.add(p);
        fillGrids();
    }

    /**
     * Removes the entry, deletes its original and thumbnail files from disk when they exist, and
     * redraws. Later items shift down one slot. When no thumbnail could be made, both fields name
     * the same file.
     */
    private void deleteOnePic(int index) {
        SelectedPic deletePic = selectedPics.get(index);
        selectedPics.remove(deletePic);


        if (deletePic.fileOriginal.exists()) {
            deletePic.fileOriginal.delete();
        }
        if (deletePic.fileThumnail.exists()) {
            deletePic.fileThumnail.delete();
        }

        fillGrids();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fillGrids() {
        // Redraws the slots from selectedPics and FILE_STATE. It also shows the hint and resets
        // FILE_STATE to 0 when the list is empty, so the picker again offers both photo and video
        // capture.
        int count = selectedPics.size();

        tvSelectPicHint.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

        if (count == 0)
            FILE_STATE = 0;

        // Row two shows from three items and row three from six; with count 5, row two is visible
        // and row three is gone.
        llPicRow3.setVisibility(count >= 6 ? View.VISIBLE : View.GONE);
        llPicRow2.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);

        // In photo mode, slots before count show thumbnails, the slot at count shows the plus
        // icon, and later slots are hidden. Hidden slots are also reset to the plus icon so that a
        // slot freed by a delete shows no old image when it reappears.
        if (FILE_STATE == 0 || FILE_STATE == 1) {
            for (int i = 0; i < btnSelectedPics.length; i++) {
                ImageView element = btnSelectedPics[i];
                if (i == 0) {
                    element.setBackground(defaultSlotBackground);
                }
                if (i < count) {
                    //填充图片
                    SelectedPic data = selectedPics.get(i);
                    element.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage("file://" + data.fileThumnail.getAbsolutePath(), element);
                } else if (i == count) {
                    // 填充添加按钮
                    element.setVisibility(View.VISIBLE);
                    element.setImageResource(R.drawable.icon_plus);
                } else {
                    // 隐藏
                    element.setVisibility(View.GONE);
                    element.setImageResource(R.drawable.icon_plus);
                }
            }
        } else if (FILE_STATE == 2) {

            // In video mode, only slot 0 is shown, with no add slot: the video frame is set as the
            // background and the video icon is drawn over it.
            for (int i = 0; i < btnSelectedPics.length; i++) {
                ImageView element = btnSelectedPics[i];
                if (i == 0) {
                    //视频
                    SelectedPic data = selectedPics.get(i);
                    element.setVisibility(View.VISIBLE);

                    // The stored frame file is passed through getPicThumnail before decoding, and
                    // the result is set as the slot background.
                    String thumbnailPath = PicThumbnailUtils.getPicThumnail(data.fileThumnail.getAbsolutePath());
                    Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
                    Drawable drawable = new BitmapDrawable(bitmap);
                    element.setBackground(drawable);
                    element.setImageResource(R.drawable.icon_avi);
                } else {
                    // 隐藏
                    element.setVisibility(View.GONE);
                }
            }
        }


    }


    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Each successful fix overwrites the last one, so putEvent sends whichever fix arrived most
        // recently.
        int locType = bdLocation.getLocType();
        if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeNetWorkLocation
                && locType != BDLocation.TypeOffLineLocation && locType != BDLocation.TypeCacheLocation) {
            return;
        }
        myLoc = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        isGetMyLoc = true;
        tvMyLoc.setText(bdLocation.getAddrStr());
        tvMyLoc.setVisibility(View.VISIBLE);
    }

    /*
    * 获取当前被选中的巡查类型
    * */

    private String getInspectionTypes() {
        // The label text of the checked button is what gets submitted as the event tags.
        RadioButton selectedStation = (RadioButton) findViewById(rgInspectionTypes.getCheckedRadioButtonId());
        return selectedStation.getText().toString();
    }

    /**
     * 获取已选中测站的编码，以逗号分隔
     */
    private String getSelectedSTCDs() {

        // Joins the codes of the selected tags in tag order, with a comma before every code except
        // the first. With tids 0 and 2 selected, the result is relatedSTCDs entry 0, a comma, then
        // entry 2. The result is empty when there are no codes or nothing is selected.
        String s = "";
        if (relatedSTCDs != null && relatedSTCDs.size() != 0) {
            StringBuilder result = new StringBuilder("");
            boolean firstElement = true;//第一个元素不添加逗号
            for (int i = 0; i < tcTags.getTags().size(); i++) {
                TagModel element = tcTags.getTags().get(i);
                if (element.isSelected()) {
                    if (!firstElement) {
                        result.append(",");
                    }
                    String stcd = relatedSTCDs.get(element.getTid());
                    result.append(stcd);
                    firstElement = false;
                }
            }
            s = result.toString();
        }
        return s;
    }

    @Override
    public void onTagSelected(TagModel tagModel, int position) {
        // Flips the tag's selection and redraws. getSelectedSTCDs reads these flags at submit
        // time.
        boolean isSelected = tagModel.isSelected();
        tagModel.setSelected(!isSelected);
        tcTags.drawTags();
    }

    /************************************************
     * 显示选择照片 ActionSheet
     *
     *
     */
    private void showPhotoActionSheet2() {
        // customized YC style
        ArrayList<String> items = new ArrayList<String>();

        // The menu depends on FILE_STATE. State 2 never reaches here, because fillGrids shows no
        // add slot in video mode.
        if (FILE_STATE == 0) {
            items.add("拍照(照片或视频)");
            items.add("从相册选择");
        } else if (FILE_STATE == 1) {
            items.add("拍摄");
            items.add("从相册选择");
        }


        // The sheet is rebuilt on every call because its items change with FILE_STATE.
        acChoosePic = new YCActionSheet(this);
        acChoosePic.addItems(items);


        acChoosePic.setYCActionSheetCallBack(new YCActionSheet.YCActionSheetCallBack() {
            @Override
            public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
                // Item 0 opens the camera after the permission check. Item 1 opens the album for a
                // single item, passing an IMAGE_STATE value chosen by the current FILE_STATE.
                if (index == 0) {
                    getPermissions();
                } else if (index == 1) {
                    Intent intent = new Intent(InspectionEditActivity.this, PhotoSelectActivity.class);
                    intent.putExtra(PhotoSelectActivity.IMAGE_NUM, 1);
                    if (InspectionEditActivity.this.FILE_STATE == 0) {
                        intent.putExtra(PhotoSelectActivity.IMAGE_STATE, 259);
                    } else if (FILE_STATE == 1) {
                        intent.putExtra(PhotoSelectActivity.IMAGE_STATE, 257);
                    } else if (FILE_STATE == 2) {
                        intent.putExtra(PhotoSelectActivity.IMAGE_STATE, 258);
                    }
                    startActivityForResult(intent, REUQEST_PIC);
                }
            }
        });
        acChoosePic.show();

    }

    /**
     * The two request codes let onActivityResult tell camera results apart from album results.
     */
    private final int REQUEST_CAMERA = 99;
    private final int REUQEST_PIC = 98;


    /*
    *
    * 0、初始状态；
    * 1、已选图片
    * 2、已选视频
    * */
    private int FILE_STATE = 0;

    /**
     * Extensions are matched by a substring test against these strings, using the path's text from
     * its last dot, dot included, e.g. ".png".
     */
    String imgType = ".jpg;.png;.jpeg;.gif";
    String vidoType = ".mp4;.avi;.mov";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REUQEST_PIC:
                if (data != null) {
                    // The album returns a list of paths. Each path is classed by its extension and
                    // added through addOnePic, which redraws after every item.
                    List<String> list = (List<String>) data.getSerializableExtra(PhotoSelectActivity.DATA);
                    for (String path : list) {

                        String substring = path.substring(path.lastIndexOf('.')).toLowerCase(Locale.ROOT);

                        if (imgType.contains(substring)) {
                            FILE_STATE = 1;

                            // When getPicThumnail returns an empty path, the original file is used
                            // as its own thumbnail.
                            String thumbnailPath = PicThumbnailUtils.getPicThumnail(path);
                            if (TextUtils.isEmpty(thumbnailPath)) {
                                thumbnailPath = path;
                            }
                            SelectedPic p = new SelectedPic(path, thumbnailPath);
                            addOnePic(p);

                        } else if (vidoType.contains(substring)) {
                            // A video switches to mode 2. Its thumbnail comes from
                            // getPathFromVideo.
                            FILE_STATE = 2;
                            String pathFromVideo = PicThumbnailUtils.getPathFromVideo(path);

                            SelectedPic p = new SelectedPic(path, pathFromVideo);
                            addOnePic(p);
                        }
                    }
                }
                break;
            case REQUEST_CAMERA:
                // Result 101 sets photo mode before the extension check. If the extension is not
                // an image type, FILE_STATE is still 1 but nothing is added.
                if (resultCode == 101) {
                    // 拍照返回
                    FILE_STATE = 1;
                    String path = data.getStringExtra("path");
                    String substring = path.substring(path.lastIndexOf('.'));

                    if (imgType.contains(substring)) {

                        String thumbnailPath = PicThumbnailUtils.getPicThumnail(path);
                        if (TextUtils.isEmpty(thumbnailPath)) {
                            //裁切失败，使用原图
                            thumbnailPath = path;
                        }
                        SelectedPic p = new SelectedPic(path, thumbnailPath);
                        addOnePic(p);
                    }
                }
                // Result 102 sets video mode and adds the clip only when its extension is in the
                // video list.
                if (resultCode == 102) {
                    // 录像返回
                    FILE_STATE = 2;
                    String path = data.getStringExtra("path");
                    String substring = path.substring(path.lastIndexOf('.'));

                    if (vidoType.contains(substring)) {

                        String pathFromVideo = PicThumbnailUtils.getPathFromVideo(path);

                        SelectedPic p = new SelectedPic(path, pathFromVideo);
                        addOnePic(p);
                    }
                }

                // Result 103 only shows a toast asking the user to check the camera permission.
                if (resultCode == 103) {
                    Toast.makeText(this, "请检查相机权限~", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Pairs an original file with its thumbnail; both are uploaded and both are deleted when the
     * item is removed.
     */
    private class SelectedPic {
        //转码后本地
        public File fileOriginal;
        public File fileThumnail;

        public SelectedPic(String originalPath, String thumnailPath) {
            this.fileOriginal = new File(originalPath);
            this.fileThumnail = new File(thumnailPath);
        }
    }

    /**
     * Links the requestPermissions call in getPermissions to its result in
     * onRequestPermissionsResult.
     */
    private final int GET_PERMISSION_REQUEST = 100;

    /**
     * From API 23, checks storage, audio and camera permissions and opens the camera only if all
     * three are granted; otherwise it asks for them and continues in onRequestPermissionsResult.
     * Below API 23, the camera opens directly. The current FILE_STATE is passed as "state".
     */
    private void getPermissions() {
        int android_version = Build.VERSION.SDK_INT;
        if (android_version >= 23) {
            int ret1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int ret2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int ret3 = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");

            if (ret1 == PackageManager.PERMISSION_GRANTED && ret2 == PackageManager.PERMISSION_GRANTED && ret3 == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(InspectionEditActivity.this, CameraActivity.class);
                intent.putExtra("state", FILE_STATE);
                startActivityForResult(intent, REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        GET_PERMISSION_REQUEST);
            }

        } else {
            Intent intent = new Intent(InspectionEditActivity.this, CameraActivity.class);
            intent.putExtra("state", FILE_STATE);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Counts denials, reading the results in the order they were requested: storage, audio,
     * camera. Zero denials opens the camera; any denial shows the settings hint and finishes this
     * screen, which discards the draft. An empty result array does nothing.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GET_PERMISSION_REQUEST) {
            int size = 0;
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if (!writeGranted) {
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                //相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!cameraPermissionGranted) {
                    size++;
                }
                if (size == 0) {
                    Intent intent = new Intent(InspectionEditActivity.this, CameraActivity.class);
                    intent.putExtra("state", FILE_STATE);
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else {
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        }
    }
}
