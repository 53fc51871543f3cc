/*
 * Shows a station's approval document as a PDF. onCreate reads stationCode and stationName from
 * the Intent and asks StationDetailManager for the approval record, then showFile either opens a
 * cached copy or downloads it first. The cached file is named by the MD5 of the server file name
 * under the app folder, so a later visit to the same file skips the download. The title-bar button
 * lists manager.approvalList in an action sheet, and picking an entry runs showFile again. A PDF
 * load error raises a dialog that downloads the file again to the same path.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.StationDetail.ApprovalModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.PathUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.MD5;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;
import com.galbenia.Widget.YCDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批单文件视图
 * 
 */
public class StationApprovalActivity extends BaseActivity implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack
{
	/**
	 * Holds this so the anonymous callbacks can reach manager and stationCode.
	 */
	StationApprovalActivity activity;
	PDFView pdfView;
	LinearLayout llDownloading;
	TextView tvDownloading;
	TextView tvNoApproval;
	ApprovalModel approvalModel;
	YCDialog dialog;
	/**
	 * Local path last chosen by showFile; the retry dialog downloads to this path again.
	 */
	String filePath;
	public StationDetailManager manager;
	public String stationCode = "";
	public String stationName="";
	/**
	 * Copy of manager.approvalList in reverse order, rebuilt each time the sheet opens, so the
	 * sheet's item index maps straight to an entry here.
	 */
	List<ApprovalModel> userApprovalList;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_approval);
		activity = this;

		final Intent getIntent = getIntent();
		this.stationCode = getIntent.getStringExtra("stationCode");
		stationName = getIntent.getStringExtra("stationName");
		// A missing or empty name becomes "" so the title bar never receives null.
		stationName= YCTool.isStringNull(stationName) ? "" : stationName;
		this.initTitlebar(stationName, true);
		this.setTitlebarRightButton("文件时间", this);
		manager = new StationDetailManager();
		
		this.initUI();
		this.initData();
	}

	private void initUI()
	{
		this.pdfView = (PDFView) findViewById(R.id.pdfView);
		this.llDownloading = (LinearLayout) findViewById(R.id.LinearLayout_ApprovalFragment_downloading);
		this.tvDownloading = (TextView) findViewById(R.id.TextView_ApprovalFragment_downloading);
		this.tvNoApproval = (TextView) findViewById(R.id.TextView_ApprovalFragment_noApproval);
	}

	private void initData()
	{
		// On success the manager's approvalModel is already filled; on failure only the
		// no-approval text is shown, with no message.
		activity.manager.getReservoirApproval(activity.stationCode, new ViewCallBack()
		{
			@Override
			public void onSuccess()
			{
				approvalModel = activity.manager.approvalModel;
				showFile(approvalModel);
			}

			@Override
			public void onFailure(String errorMsg)
			{
				tvNoApproval.setVisibility(View.VISIBLE);
			}
		});
	}
	private void showFile(ApprovalModel approval)
	{
		// A null record returns without showing anything, and the no-approval text stays hidden.
		if(approval == null)
		{
			return ;
		}
		else
		{
			String fileName = approval.getFILENAME();
			if(YCTool.isStringNull(fileName))
			{
				this.tvNoApproval.setVisibility(View.VISIBLE);
			}
			else
			{
				// 本地缓存文件名为原文件名的MD5
				fileName = MD5.getMD5(fileName);
				this.filePath = PathUtil.getFolderPathOfAPP()+fileName;
				File file = new File(filePath);
				// A zero-length file counts as missing and is downloaded again rather than opened.
				if(file.exists() && file.length()>0)
				{
					doOpen(filePath);
				}
				else
				{
					doDownload(filePath,approval.getUrl());
				}
			}
		}

	}
	private void showFileInYear( String yearStr)
	{
		// Keeps the last entry whose UPTIME contains yearStr; if none match, the current
		// approvalModel is shown again.
		for(ApprovalModel approval: activity.manager.approvalList)
		{
			if(approval.getUPTIME().contains(yearStr))
			{
				approvalModel = approval ;
			}
		}
		showFile(approvalModel);
	}

	private void fillUI()
	{
	}
	
	private void doOpen(String path)
	{
		File file = new File(path);
		pdfView.fromFile(file)
			   .swipeVertical(true)
			   .onError(new OnErrorListener()
				{
				   @Override
				   public void onError(Throwable t)
				   {
					   // getReDownloadDialog builds the dialog only once and then returns that
					   // same instance.
					   dialog = getReDownloadDialog();
					   dialog.show();
				   }  
				})
			   .load();
	}

	private YCDialog getReDownloadDialog()
	{
		if(this.dialog == null)
		{
			this.dialog = new YCDialog(activity);
			this.dialog.setTitle("文件错误");
			this.dialog.setMessage("PDF文件载入错误，是否尝试重新读取?");
			this.dialog.setRightButtonText("确定");
			this.dialog.setRightButtonClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// Uses filePath and approvalModel as they stand at click time, so a retry
					// after picking another entry fetches that entry.
					doDownload(filePath,approvalModel.getUrl());
				}
			});
		}
		return this.dialog;
	}

	private void doDownload(String path,String url)
	{
		final String xpath = path;
		HttpUtils http = new HttpUtils(); 
		http.download(url,  
				xpath,   
				false,   
				false,   
				new RequestCallBack<File>()
				{
					@Override
					public void onStart()
					{
						llDownloading.setVisibility(View.VISIBLE);
						tvDownloading.setText("正在连接...");
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading)
					{
						llDownloading.setVisibility(View.VISIBLE);
						// The percentage is computed in long arithmetic: current 512 of total 2048
						// gives 100*512/2048 = 25, shown as 25%. When total is zero or less, only
						// the text is shown, which also avoids dividing by zero.
						if(total > 0)
						{
							String string = String.format("%d", 100 * current / total);
							tvDownloading.setText("正在取得文档\n"+string+"%");
						}
						else
						{
							tvDownloading.setText("正在取得文档");
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						llDownloading.setVisibility(View.GONE);
						// xpath is the final copy of path, so the file opened is the one just
						// written.
						doOpen(xpath);
					}
 
					@Override
					public void onFailure(HttpException error, String msg)
					{
						// A failed download only hides the progress view; no message is shown.
						llDownloading.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		if(v == btnTitlebarRight){
			ArrayList<String> arrDataTitle = new ArrayList<String>();
			List<ApprovalModel> approvalList = manager.approvalList;
			if(approvalList != null && approvalList.size() > 0){
				userApprovalList = new ArrayList<>();
				for(int i=approvalList.size()-1;i>=0 ;i--){
					ApprovalModel approvalModel = approvalList.get(i);
					// Each title is the first ten characters of UPTIME, added in the same loop as
					// the entry so titles and userApprovalList stay index-aligned.
					String title = approvalModel.getUPTIME().substring(0, 10);
					arrDataTitle.add(title);
					userApprovalList.add(approvalModel);
					}
				final YCActionSheet actionSheet = new YCActionSheet(this);
				actionSheet.addItems(arrDataTitle);
				actionSheet.setYCActionSheetCallBack(this);
				actionSheet.show();
			}
		}
	}

	@Override
	public void onYCActionSheetItemClick(YCActionSheet sheet, int which)
	{
		// which indexes userApprovalList, which is in the same order as the sheet's titles.
		approvalModel = userApprovalList.get(which);
		showFile(approvalModel);
	}

}
