/*
 * Serves the news screens through two request paths. Most methods send a GET to the fixed base
 * url, where the scid parameter picks the operation and other parameters carry its values.
 * getChannels uses the same Conn and YCRequest path as the other managers. Read methods feed the
 * plain-text result to initResponseLists, look up their response in respListOK by name, parse one
 * keyed field of its data into a public list or model, and then call onSuccess. An empty result is
 * reported through onFailure with a fixed text. Write methods such as subscribe, like and sort
 * ignore the response body and report only completion.
 */
package com.dalbevex.hydrology.Manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.ChannelsModel;
import com.dalbevex.hydrology.Model.NewsChannelsModel;
import com.dalbevex.hydrology.Model.NewsDescribeModel;
import com.dalbevex.hydrology.Model.NewsLblistModel;
import com.dalbevex.hydrology.Model.NewsPagerModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.ConnGET;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.PlainTextCallBack;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Results are kept in public fields that callers read after onSuccess; each method overwrites only
 * its own field.
 */
public class  NewsManager extends BaseManager {
    /**
     * Every GET method starts from this base address and then adds an scid parameter to choose the
     * operation.
     */
    private String url = "http://www.hydrology.example/data/sc.action?";
    /**
     * Filled by subscribeColumnList.
     */
    public List<NewsChannelsModel> subChannelList;
    /**
     * Filled by userColumnList.
     */
    public List<NewsChannelsModel> userChannelList;
    /**
     * Filled by newsColumnList with one page of news.
     */
    public List<NewsPagerModel> newsPagerList;
    /**
     * Filled by newsDescribe.
     */
    public NewsDescribeModel newsDescribe;
    /**
     * Filled by newsCarousel.
     */
    public List<NewsLblistModel> newsLblistList;
    /**
     * Filled by getChannels through the Conn path, not the GET path.
     */
    public List<ChannelsModel> channelsList;

    //可订阅栏目列表
    public void subscribeColumnList(final ViewCallBack viewCallBack) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid", "app.url");
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                // The raw text has to be split into response lists before getResponse can look one
                // up in connGET.respListOK.
                connGET.initResponseLists(resultStr);

                YCResponse resp = getResponse("app.url",
                        connGET.respListOK);
                // When no response named app.url is found, neither view callback is called.
                if (resp != null) {
                    // The list sits under the channels key of the data object. A missing or empty
                    // list is reported as failure even though the request itself completed.
                    JSONObject getData = JSON.parseObject(resp.getData());
                    String responseString = getData == null ? null : getData.getString("channels");
                    subChannelList = JSON.parseArray(responseString,NewsChannelsModel.class);
                    if (subChannelList != null && subChannelList.size()>0) {
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("可订阅栏目列表未取得");
                    }
                }
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("可订阅栏目列表未取得");
            }
        });
    }

    //用户已订阅栏目列表
    public void userColumnList(final ViewCallBack viewCallBack,String userid) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid", "app.channels.user");
        connGET.addParam("userid", userid);
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                connGET.initResponseLists(resultStr);

                // The lookup name differs from the scid that was sent. If no response carries this
                // name, the view gets no callback.
                YCResponse resp = getResponse("app.channels",
                        connGET.respListOK);
                if (resp != null) {
                    JSONObject getData = JSON.parseObject(resp.getData());
                    String responseString = getData == null ? null : getData.getString("channels");
                    userChannelList = JSON.parseArray(responseString,NewsChannelsModel.class);
                    if (userChannelList != null && userChannelList.size()>0) {
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("用户已订阅栏目列表未取得");
                    }
                }
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("用户已订阅栏目列表未取得");
            }
        });
    }


    //用户订阅/取消栏目
    public void subscribeCancelColumn(final ViewCallBack viewCallBack,String cid,String userid) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid", "app.channels.user.tate");
        connGET.addParam("cid", cid);
        connGET.addParam("userid", userid);
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                // resultStr is ignored, so the view learns only that the request completed, not
                // which state the subscription ended in.
                viewCallBack.onSuccess();
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("用户订阅/取消栏目未取得");
            }
        });
    }


    //栏目新闻列表
    public void newsColumnList(final ViewCallBack viewCallBack,int pageno, String cid) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid", "app.page");
        // The page number and the inout value travel as strings. userModel has to be set when this
        // runs, because getInoutState is called on it directly.
        connGET.addParam("pageno", String.valueOf(pageno));
        connGET.addParam("cid", cid);
        connGET.addParam("inout", String.valueOf(HydrologyApplication.getInstance().userModel.getInoutState()));
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                // The parsing is wrapped in try, so a malformed body or a missing list key ends in
                // onFailure instead of an exception escaping the callback. subscribeColumnList and
                // userColumnList have no such guard.
                try{
                    connGET.initResponseLists(resultStr);

                    YCResponse resp = getResponse("app.page",
                            connGET.respListOK);
                    if (resp != null) {
                        JSONObject getData = JSON.parseObject(resp.getData());
                        String responseString = getData == null ? null : getData.getString("list");
                        newsPagerList = JSON.parseArray(responseString,NewsPagerModel.class);
                        if (newsPagerList != null && newsPagerList.size()>0) {
                            viewCallBack.onSuccess();
                        } else {
                            viewCallBack.onFailure("栏目新闻列表未取得");
                        }
                    }
                }catch (Exception e){
                    viewCallBack.onFailure("栏目新闻列表未取得");
                }
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("栏目新闻列表未取得");
            }
        });
    }


    //查询新闻
    public void newsDescribe(final ViewCallBack viewCallBack, String userid, String id) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid", "app.news");
        connGET.addParam("userid", userid);
        connGET.addParam("id", id);
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                try{
                    connGET.initResponseLists(resultStr);

                    YCResponse resp = getResponse("app.news",
                            connGET.respListOK);
                    if (resp != null) {
                        String responseString = resp.getData();
                        // Here the whole data object is parsed, not a single keyed field as in the
                        // list methods.
                        newsDescribe = JSON.parseObject(responseString,NewsDescribeModel.class);
                        if (newsDescribe != null) {
                            viewCallBack.onSuccess();
                        } else {
                            viewCallBack.onFailure("查询新闻未取得");
                        }
                    }
                }catch (Exception e){
                    viewCallBack.onFailure("查询新闻未取得");
                }
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("查询新闻未取得");
            }
        });
    }


    //新闻点赞/取消
    public void newsLike(final ViewCallBack viewCallBack,String userid,String id) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid", "app.news.like");
        connGET.addParam("userid", userid);
        connGET.addParam("id", id);
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                // As with subscribeCancelColumn, the body is ignored, and success only means the
                // request completed.
                viewCallBack.onSuccess();
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("新闻点赞/取消未取得");
            }
        });
    }

    //获取轮播图信息
    public void newsCarousel(final ViewCallBack viewCallBack) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid","app.carousel");
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                try{
                    connGET.initResponseLists(resultStr);

                    YCResponse resp = getResponse("app.carousel",
                            connGET.respListOK);
                    if (resp != null) {
                        // The carousel entries sit under the blist key of the data object.
                        JSONObject getData = JSON.parseObject(resp.getData());
                        String responseString = getData == null ? null : getData.getString("blist");
                        newsLblistList = JSON.parseArray(responseString,NewsLblistModel.class);
                        if (newsLblistList != null && newsLblistList.size()>0) {
                            viewCallBack.onSuccess();
                        } else {
                            viewCallBack.onFailure("获取轮播图信息未取得");
                        }
                    }
                }catch (Exception e){
                    viewCallBack.onFailure("获取轮播图信息未取得");
                }
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("获取轮播图信息未取得");
            }
        });
    }


    //用户订阅排序
    public void newsSort(final ViewCallBack viewCallBack,String userid,String cids) {
        final ConnGET connGET = new ConnGET();
        connGET.setUrl(url);
        connGET.addParam("scid","app.channels.user.sort");
        connGET.addParam("userid",userid);
        // cids is passed through as one string, so the caller decides its format and order.
        connGET.addParam("cids",cids);
        connGET.startWithCallBack(new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                viewCallBack.onSuccess();
            }

            @Override
            public void onFailure() {
                viewCallBack.onFailure("排序失败");
            }
        });
    }

    //栏目列表
    public void getChannels(final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("webchannelsApi.getChannels");
        conn.addRequest(request); //增加指令

        ModelCallback modelCallback = new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // Reset and then filled one element at a time, so a failure partway leaves only
                // the channels added so far.
                channelsList = new ArrayList<>();
                YCResponse resp = getResponse(request.getInterfaceName(),
                        respListOK);

                JSONObject getData = JSONObject.parseObject(resp.getData());
                JSONArray channels = getData == null ? null : getData.getJSONArray("channels");
                // A missing channels array returns without calling onSuccess or onFailure, and
                // channelsList stays empty.
                if (channels == null) {
                    return;
                }
                for (int i = 0; i < channels.size(); i++) {
                    JSONObject element = channels.getJSONObject(i);
                    // Each element is turned back into text and parsed into a ChannelsModel on its
                    // own.
                    ChannelsModel channelsModel = JSONObject.parseObject(element
                            .toString(), ChannelsModel.class);
                    channelsList.add(channelsModel);
                }
                viewCallBack.onSuccess();
            }

            // Left empty, so on an error the view callback is not called from here.
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {

            }

        };
        conn.startWithCallbacks(viewCallBack, modelCallback);
    }

}
