/*
 * Shows one news article in a WebView, with a like counter and like button below it. onCreate
 * reads id, type, url and title from the launching Intent, and initData chooses how to load the
 * page. With an id and type 0 it fetches the article by id; with an id and type 1 it fetches a
 * rewritten form of the given url; with only a url it loads that page unchanged. Fetched HTML gets
 * the asset stylesheet inlined and root-relative image paths made absolute before it is loaded as
 * a string. After each page finishes, injected script sends image taps through the
 * newsdetailactivity bridge to openImage, which opens GalleryActivity. Like state is read through
 * NewsManager into newsDescribe, and it is read again after each successful like.
 */
package com.dalbevex.hydrology.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.NewsManager;
import com.dalbevex.hydrology.Model.NewsDescribeModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.ConnGET;
import com.galbenia.Utils.connection.callback.PlainTextCallBack;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener
{
    // Article id from the Intent; when it is null, initData falls back to url, and the like
    // requests are sent with a null id.
    private String id;

    // 0 (also the default when the extra is absent) fetches by id; 1 marks a banner launch that
    // fetches from url; any other value loads nothing while id is set.
    private int type;

    private String url;

    private String title;

    private WebView mWvNewsContent;

    private NewsManager NewsManager;

    // Set only after a describe request succeeds; onClick ignores like taps while this is still
    // null.
    private NewsDescribeModel newsDescribe;

    private TextView mNewsLikeTotal;
    private Button mBtnLike;
    private LinearLayout mllBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initTitlebar("水情消息", true);
        Intent mIntet = this.getIntent();

        id = mIntet.getStringExtra("id");
        type = mIntet.getIntExtra("type", 0);
        url = mIntet.getStringExtra("url");
        title = mIntet.getStringExtra("title");

        // The first initTitlebar call sets a default heading, which this call replaces only when a
        // non-empty title was passed.
        if (!TextUtils.isEmpty(title))
        {
            initTitlebar(title, true);
        }

        // initUI must run first, because initData and newsDescribe use the NewsManager and the
        // views it assigns.
        initUI();
        initData();
    }

    private void initUI()
    {
        NewsManager = new NewsManager();
        mNewsLikeTotal = (TextView) findViewById(R.id.tv_like_total);
        mWvNewsContent = (WebView) findViewById(R.id.wv_news_content);
        mllBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mBtnLike =  (Button) findViewById(R.id.btn_like);
        mBtnLike.setOnClickListener(this);
    }

    // Reads a whole asset file as one string and returns null if opening or reading it fails.
    private String getFromAssets(String fileName)
    {
        AssetManager assetManager = getAssets();
        String s = null;
        BufferedReader br = null;
        try
        {
            InputStream is = assetManager.open(fileName);
            br = new BufferedReader(new InputStreamReader(is));
            StringBuffer stringBuffer = new StringBuffer();
            String str = "";
            // readLine strips line terminators and nothing is added back, so the lines are joined
            // end to end.
            while ((str = br.readLine()) != null)
            {
                stringBuffer.append(str);
            }
            s = stringBuffer.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The reader is closed in finally so it is released whether or not reading threw.
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }

    @SuppressLint("JavascriptInterface")
    private void initData()
    {
        // Starts the like-state request before any page is loaded; it runs on every path below,
        // including the url-only one where id is null.
        newsDescribe();
        final String cssString = getFromAssets("cjh_news_style.css");
        mWvNewsContent.getSettings().setDomStorageEnabled(true);
        mWvNewsContent.getSettings().setJavaScriptEnabled(true);
        mWvNewsContent.getSettings().setUseWideViewPort(false);
        mWvNewsContent.getSettings().setLoadWithOverviewMode(true);
        mWvNewsContent.getSettings().setBuiltInZoomControls(true);
        mWvNewsContent.getSettings().setSupportZoom(true);
        mWvNewsContent.getSettings().setDisplayZoomControls(false);

        mWvNewsContent.setHorizontalScrollBarEnabled(false);// 设置水平不显示
        mWvNewsContent.setVerticalScrollBarEnabled(false); // 垂直不显示

        mWvNewsContent.getSettings().setSavePassword(false);
        // Removes these named bridges, leaving newsdetailactivity, added next, as the bridge this
        // code registers.
        mWvNewsContent.removeJavascriptInterface("searchBoxJavaBridge_");
        mWvNewsContent.removeJavascriptInterface("accessibility");
        mWvNewsContent.removeJavascriptInterface("accessibilityTraversal");
        // Exposes this activity's @JavascriptInterface methods (only openImage) to page script
        // under this name.
        mWvNewsContent.addJavascriptInterface(this, "newsdetailactivity");
        mWvNewsContent.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                YCDebug.println("NewsDetailActivity.java 118");
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Runs after every page finish and gives each img element a click handler that
                // passes its src to openImage through the bridge.
                view.loadUrl("javascript:(function(){" +
                        "var objs = document.getElementsByTagName(\"img\"); "
                        +
                        "for(var i=0; i<objs.length; i++)  " +
                        "{" +
                        "    objs[i].onclick=function()  " +
                        "    { " +
                        "        newsdetailactivity.openImage(this.src);" +
                        "    }  " +
                        "}" +
                        "})()");

            }

        });

        if (id != null)
        {
            if (type == 0)
            {
                ConnGET conn = new ConnGET();
                // Type 0 asks the server for the article by id through the scid and id query
                // parameters.
                conn.setUrl("http://www.cjh.com.cn/data/sc.action?");
                conn.addParam("scid", "3g.news");
                conn.addParam("id", id);
                conn.startWithCallBack(new PlainTextCallBack() {

                    @Override
                    public void onSuccess(String resultStr)
                    {
                        String htmlContent;

                        // The stylesheet goes before the first </head>. Every src="/ is made
                        // absolute, and each table is wrapped in a div of class tScroll. For
                        // example, src="/pic/a.jpg" gets the host prefixed. replace is literal and
                        // replaceAll takes a regex, but neither "<table" nor "</table>" contains
                        // regex metacharacters.
                        resultStr = resultStr
                                .replaceFirst("</head>",
                                        "<style type=\"text/css\">" + cssString
                                                + "</style></head>")
                                .replace("src=\"/",
                                        "src = \"http://3g.cjh.com.cn/")
                                .replaceAll("<table",
                                        "<div class=\"tScroll\"><table")
                                .replaceAll("</table>",
                                        "</table></div>");
                        htmlContent = resultStr;
                        // With a null base URL, root-relative paths would not resolve, which is
                        // why image sources are rewritten above.
                        mWvNewsContent.loadDataWithBaseURL(null, htmlContent,
                                "text/html", "UTF-8", null);
                    }

                    @Override
                    public void onFailure()
                    {
                        YCDebug.println("NewsDetailActivity.java 149");
                    }
                });

            }
            else if (type == 1)// 轮播图点击进来的
            {
                // Swaps the first "app.news.content" for "3g.news", the same scid type 0 uses; for
                // example "scid=app.news.content&id=7" becomes "scid=3g.news&id=7".
                url = url.replaceFirst("app.news.content", "3g.news");
                ConnGET conn = new ConnGET();
                conn.setUrl(url);
                conn.startWithCallBack(new PlainTextCallBack()
                {

                    @Override
                    public void onSuccess(String resultStr)
                    {
                        String htmlContent;
                        // Same stylesheet and image rewrites as type 0, but tables are not wrapped
                        // here.
                        htmlContent = resultStr.replaceFirst(
                                "</head>",
                                "<style type=\"text/css\">" + cssString
                                        + "</style></head>")
                                .replace("src=\"/",
                                        "src = \"http://3g.cjh.com.cn/");
                        mWvNewsContent.loadDataWithBaseURL(null,
                                htmlContent, "text/html",
                                "UTF-8", null);
                        // id is non-null inside this branch, so the bar is hidden only when id is
                        // an empty string.
                        if (TextUtils.isEmpty(id))
                        {
                            mllBottom.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure()
                    {

                    }
                });
            }
        }
        else if (url != null)
        {
            // A page loaded directly from url gets no stylesheet or image rewriting, and its like
            // bar is hidden.
            mllBottom.setVisibility(View.GONE);
            mWvNewsContent.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_like:
                // Taps are ignored until the first describe result has arrived.
                if (newsDescribe != null)
                {
                    NewsManager.newsLike(new ViewCallBack()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // After a successful like, the state is fetched again so the count and
                            // icon show the server's values.
                            newsDescribe();
                        }

                        @Override
                        public void onFailure(String errorMsg)
                        {

                        }
                    }, String.valueOf(HydrologyApplication.getInstance().userModel.getUid()),id);
                }
                break;

            default:
                break;
        }

    }

    private void newsDescribe()
    {
        NewsManager.newsDescribe(new ViewCallBack()
        {

            @Override
            public void onSuccess()
            {
                // The result is read from the manager's field, so this must happen inside the
                // success callback.
                newsDescribe = NewsManager.newsDescribe;
                String liketotal = newsDescribe.getLiketotal();
                mNewsLikeTotal.setText(liketotal);
                String like = newsDescribe.getLike();
                // "0" shows the empty icon and "1" the filled one; any other value leaves the
                // button background unchanged.
                if ("0".equals(like))
                {
                    mBtnLike
                            .setBackgroundResource(R.drawable.icon_zan_empty);
                }
                else if ("1".equals(like))
                {
                    mBtnLike
                            .setBackgroundResource(R.drawable.icon_zan_fill);
                }
            }

            @Override
            public void onFailure(String errorMsg)
            {

            }
        },String.valueOf(HydrologyApplication.getInstance().userModel.getUid()),id);
    }

    /**
     * 打开图片
     *
     * @param imageUrl
     */
    @JavascriptInterface
    public void openImage(String imageUrl)
    {
        // Called from page script through the bridge; it passes a one-element list with curIndex
        // 0, so the gallery opens on the tapped image.
        ArrayList<String> URLs = new ArrayList<String>();
        URLs.add(imageUrl);

        Intent intent = new Intent(this,
                GalleryActivity.class);
        intent.putExtra("curIndex", 0);
        intent.putExtra("urls", URLs);
        startActivity(intent);

    }
}
