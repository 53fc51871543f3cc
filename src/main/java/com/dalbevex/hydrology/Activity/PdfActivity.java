/*
 * Shows a PDF from a URL passed in the Intent, caching it in the app folder under a file name
 * hashed from that URL. initData opens the cached file when it exists and is non-empty; otherwise
 * it downloads the file and opens it on success. If the viewer fails to load the file, a dialog
 * offers to delete the cached copy and download it again.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.galbenia.Widget.YCDialog;

import java.io.File;

public class PdfActivity extends BaseActivity implements View.OnClickListener
{
	PDFView pdfView;

	/**
	 * This default is always replaced in onCreate by the url extra, even when that extra is
	 * absent.
	 */
	String url = "http://partners.adobe.com/public/developer/en/xml/AdobeXMLFormsSamples.pdf";
	String title;
	String filePath;
	LinearLayout llDownloading;
	TextView tvDownloading;
	YCDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pdf);

		pdfView = (PDFView) findViewById(R.id.pdfView);

		title = getIntent().getStringExtra("title");
		// An empty or missing title falls back to "PDF".
		title = YCTool.isStringNull(title) ? "PDF" : title;
		url = getIntent().getStringExtra("url");
		initTitlebar(title, true);
		
		initUI();
		
		initData();
	}

	private void initUI()
	{
		llDownloading = (LinearLayout) findViewById(R.id.LinearLayout_PdfActivity_downloading);
		tvDownloading = (TextView) findViewById(R.id.TextView_PdfActivity_downloading);
	}

	private void initData()
	{
		// Hashing the URL gives each URL one fixed cache file, so reopening the same document
		// skips the download.
		String fileName = MD5.getMD5(url + ".pdf");
		filePath = PathUtil.getFolderPathOfAPP() + fileName;

		File file = new File(filePath);
		// A zero-length file is treated as missing and downloaded again.
		if (file.exists() && (file.length() > 0))
		{
			doOpen(filePath);

		}
		else
		{
			doDownload(filePath);
		}
	}

	private void fillUI()
	{
		
	}
	
	@Override
	public void onClick(View v)
	{
		
	}

	private void doOpen(String filePath)
	{
		makeToast("正在打开文件");
		File file = new File(filePath);
		pdfView.fromFile(file).swipeVertical(true)
				.onError(new OnErrorListener()
				{
					@Override
					public void onError(Throwable t)
					{
						// getReDownloadDialog returns the instance already stored in dialog after
						// the first call, so repeated errors reuse one dialog.
						dialog = getReDownloadDialog();
						dialog.show();
					}
				}).load();
	}

	private YCDialog getReDownloadDialog()
	{
		// Built lazily once; its button handler reads the filePath field at click time.
		if (dialog == null)
		{
			dialog = new YCDialog(this);
			dialog.setTitle("文件错误");
			dialog.setMessage("PDF文件载入错误，是否尝试重新读取?");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					// The bad cached copy is deleted before downloading again, so the new download
					// starts from an empty path.
					new File(filePath).delete();
					doDownload(filePath);
				}
			});
		}

		return dialog;
	}

	private void doDownload(final String filePath)
	{
		HttpUtils http = new HttpUtils();
		http.download(url, filePath, false, false,
				new RequestCallBack<File>()
				{

					@Override
					public void onStart()
					{
						makeToast("正在连接...");
						llDownloading.setVisibility(View.VISIBLE);
						tvDownloading.setText("正在连接...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
						makeToast("下载中...");
						llDownloading.setVisibility(View.VISIBLE);
						// When total is unknown (0 or less), no percentage is shown. Otherwise,
						// for example, 512 of 2048 bytes gives 51200 / 2048 = 25; the long
						// arithmetic keeps current * 100 from overflowing an int.
						if (total > 0)
						{
							String percent = String
									.format("%d", current * 100 / total);
							tvDownloading.setText("正在取得文档\n" + percent
									+ "%");
						}
						else
						{
							tvDownloading.setText("正在取得文档");
						}
					}

					@Override
					public void onSuccess(
							ResponseInfo<File> responseInfo)
					{
						makeToast("下载成功");
						llDownloading.setVisibility(View.GONE);
						doOpen(filePath);
					}

					@Override
					public void onFailure(HttpException e,
							String msg)
					{
						// On failure the progress panel is hidden and the library's message is
						// shown; nothing is opened.
						llDownloading.setVisibility(View.GONE);
						makeToast(msg);
					}
				});
	}


}
