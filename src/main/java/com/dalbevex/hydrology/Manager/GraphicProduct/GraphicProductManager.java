/*
 * Fetches graphic-product data from a remote service and keeps the parsed results in public
 * fields, which a view reads once its ViewCallBack reports success. Every request method follows
 * the same path. It builds a YCRequest with an interface name and properties, queues it on a new
 * Conn, and starts it with the caller's ViewCallBack and an anonymous ModelCallback. That
 * ModelCallback finds the matching YCResponse by the request's interface name, parses its JSON
 * data with fastjson into one of the fields, then calls onSuccess or onFailure. A later call of
 * the same kind replaces a field, and getInitDay only has data after a month-count call has filled
 * daysHaveGraphics.
 */
package com.dalbevex.hydrology.Manager.GraphicProduct;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.Base.BaseSort;
import com.dalbevex.hydrology.Model.ConsultFileModel;
import com.dalbevex.hydrology.Model.ProductImageModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.List;

public class GraphicProductManager extends BaseManager {

    /**
     * Written by every month-count method (getGraphicCountByMonth, getDaysHaveGraphics,
     * getDaysHaveCJHForecast, getPrecipitationGraphicCountByMonth), so whichever finished last
     * decides its contents; each sorts it with BaseSort.sortGraphicCount before onSuccess.
     */
    public List<GraphicCount> daysHaveGraphics;       // 当月有图形的天数
    /**
     * Replaced by the four day/default graphic queries and by the day-detail half of
     * getPrecipitationGraphicsProductByDay.
     */
    public List<GraphicProduct> graphicProductList;    // 当天的图形文件
    /**
     * Parsed from the "products" array of a getRealtimePPTNProduct response.
     */
    public List<ProductImageModel> productImageModelList;
    /**
     * Parsed from the "mproducts" array of the same getRealtimePPTNProduct response as
     * productImageModelList.
     */
    public List<ProductImageModel> mproductImageModelList;
    /**
     * This field and repEndTime are read from the response's "startTime" and "endTime" keys;
     * fastjson getString gives null when a key is absent.
     */
    public String repStartTime;
    public String repEndTime;

    /**
     * Holds the array found under the MODE key of a consult-file response, parsed into
     * ConsultFileModel items.
     */
    public List<ConsultFileModel> cjhForecastList;

    /**
     * Filled from the second, period-detail request of getPrecipitationGraphicsProductByDay,
     * alongside graphicProductList from the first.
     */
    public List<GraphicProduct> graphicProductListPrecipitation;    // 当天的实况时段图形文件

    /**
     * Sends the month as the "month" property to the named interface. When data comes back it
     * becomes a sorted daysHaveGraphics and onSuccess fires. A missing response or null data
     * reports a generic retry message instead.
     */
    public void getGraphicCountByMonth(String interfaceName, String yyyy_MM, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface(interfaceName);
        request.addProperty("month", yyyy_MM);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                // The OK list can hold several responses, so the one for this request is picked by
                // its interface name.
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    daysHaveGraphics = JSONArray.parseArray(response.getData(), GraphicCount.class);
                    //daysHaveGraphics排序
                    BaseSort.sortGraphicCount(daysHaveGraphics);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                // Falls back to the generic message when no error response matches this request,
                // otherwise passes on the server's message.
                viewCallBack.onFailure(response == null ? "获取数据失败，请稍后重试" : response.getMsg());
            }
        });
    }


    /**
     * Sends the date under "day" and stores the result in graphicProductList. A null or empty
     * parsed list is reported as a failure meaning the chosen date has no graphic files, so
     * onSuccess always implies at least one item.
     */
    public void getGraphicsProductByDay(String interfaceName, String yyyy_MM_dd, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface(interfaceName);
        request.addProperty("day", yyyy_MM_dd);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    graphicProductList = JSONArray.parseArray(response.getData(), GraphicProduct.class);
                    if (graphicProductList != null && graphicProductList.size() > 0) {
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("所选日期没有图形文件");
                    }
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                // An unmatched error response yields an empty failure message, unlike the
                // month-count method which supplies a retry text.
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });
    }

    // 获取默认显示（日期：空 类型：空）
    public void getGraphicsProductDefault(String interfaceName, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface(interfaceName);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    graphicProductList = JSONArray.parseArray(response.getData(), GraphicProduct.class);
                    if (graphicProductList != null && graphicProductList.size() > 0) {
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("所选日期没有图形文件");
                    }
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });
    }


    /**
     * Same request and sorting as getGraphicCountByMonth under a caller-given interface name. Its
     * error path reports an empty message and ignores any server message.
     */
    public void getDaysHaveGraphics(String interfaceName, String yearMonth, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface(interfaceName);
        request.addProperty("month", yearMonth);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    daysHaveGraphics = JSONArray.parseArray(response.getData(), GraphicCount.class);

                    //daysHaveGraphics排序
                    BaseSort.sortGraphicCount(daysHaveGraphics);

                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("");
            }
        });
    }

    /**
     * Wraps the day in a conditions object instead of a flat property. For day "2016-02-03" the
     * property is {"criterias":{"day":"2016-02-03"},"orders":["nid"]}, asking for that day's items
     * ordered by nid.
     */
    public void getGraphicsByDay(String interfaceName, String day, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface(interfaceName);

        JSONObject joCriterias = new JSONObject();
        joCriterias.put("day", day);

        JSONArray joOrders = new JSONArray();
        joOrders.add("nid");

        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", joOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    // Result handling matches getGraphicsProductByDay: a non-empty list means
                    // success, an empty one a no-files failure.
                    graphicProductList = JSONArray.parseArray(response.getData(), GraphicProduct.class);
                    if (graphicProductList != null && graphicProductList.size() > 0) {
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("所选日期没有图形文件");
                    }
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });
    }

    // 获取默认显示（日期：空 类型：空）
    public void getGraphicsDefalt(String interfaceName, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface(interfaceName);

        JSONObject joCriterias = new JSONObject();

        JSONArray joOrders = new JSONArray();
        joOrders.add("nid");

        JSONObject joConditions = new JSONObject();
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", joOrders);

        request.addProperty("conditions", joConditions);

        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    graphicProductList = JSONArray.parseArray(response.getData(), GraphicProduct.class);
                    if (graphicProductList != null && graphicProductList.size() > 0) {
                        viewCallBack.onSuccess();
                    } else {
                        viewCallBack.onFailure("所选日期没有图形文件");
                    }
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });
    }

    // 获取排序后列表中的最后一天
    public String getInitDay() {
        if (daysHaveGraphics == null || daysHaveGraphics.size() <= 0) {
            return null;
        } else {
            return daysHaveGraphics.get(daysHaveGraphics.size() - 1).getDay();
        }
    }

    /*************************** 长江洪水预报 *******************************/

    public void getDaysHaveCJHForecast(final String MODE, String yearMonth, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("sYSCONSULTFILEApi.getMonthCount");
        request.addProperty("month", yearMonth);
        request.addProperty("ftype", MODE);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    daysHaveGraphics = JSONArray.parseArray(response.getData(), GraphicCount.class);
                    //daysHaveGraphics排序
                    BaseSort.sortGraphicCount(daysHaveGraphics);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("");
            }
        });
    }

    /**
     * Expects day in compact form of at least six characters. Characters 0-3, 4-5 and the rest are
     * joined with hyphens; a shorter string makes substring throw StringIndexOutOfBoundsException.
     */
    public void getCJHForecastsByDay(final String MODE, String day, final ViewCallBack viewCallBack) {
        // 20160203 --> 2016-02-03
        String s = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("sYSCONSULTFILEApi.query4MapList");

        // Criteria filter by file type (FTYPE = MODE) and the reformatted date (FTM). Results are
        // ordered by IDX, and FTYPE is passed under "keys".
        JSONObject joCriterias = new JSONObject();
        joCriterias.put("FTYPE", MODE);
        joCriterias.put("FTM", s);

        JSONArray jaOrders = new JSONArray();
        jaOrders.add("IDX");

        JSONArray jaKeys = new JSONArray();
        jaKeys.add("FTYPE");

        JSONObject joCOnditions = new JSONObject();
        joCOnditions.put("criterias", joCriterias);
        joCOnditions.put("orders", jaOrders);
        joCOnditions.put("keys", jaKeys);

        request.addProperty("conditions", joCOnditions);

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    // The data is a JSON object, not an array; the list for this request sits
                    // under a key equal to MODE.
                    JSONObject joRoot = JSONObject.parseObject(response.getData());
                    // If the MODE key is absent, getJSONArray returns null and the no-files
                    // failure is reported.
                    JSONArray jaData = joRoot.getJSONArray(MODE);
                    if (jaData != null) {
                        // The array is turned back into a string and parsed again to get typed
                        // ConsultFileModel objects.
                        cjhForecastList = JSONArray.parseArray(jaData.toString(), ConsultFileModel.class);
                        if (cjhForecastList != null && cjhForecastList.size() > 0) {
                            viewCallBack.onSuccess();
                        } else {
                            viewCallBack.onFailure("所选日期没有图形文件");
                        }
                    } else {
                        viewCallBack.onFailure("所选日期没有图形文件");
                    }
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // Any error response is reported with an empty message, whatever the server sent.
                viewCallBack.onFailure("");
            }
        });
    }

    // 获取默认显示（日期：空 类型：空）
    public void getCJHForecastsDefault(final String MODE, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("sYSCONSULTFILEApi.getDefault");

        JSONObject joCriterias = new JSONObject();
        joCriterias.put("FTYPE", MODE);

        JSONArray jaOrders = new JSONArray();
        jaOrders.add("IDX");

        JSONArray jaKeys = new JSONArray();
        jaKeys.add("FTYPE");

        JSONObject joCOnditions = new JSONObject();
        joCOnditions.put("criterias", joCriterias);
        joCOnditions.put("orders", jaOrders);
        joCOnditions.put("keys", jaKeys);

        request.addProperty("conditions", joCOnditions);

        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    JSONObject joRoot = JSONObject.parseObject(response.getData());
                    JSONArray jaData = joRoot.getJSONArray(MODE);
                    if (jaData != null) {
                        cjhForecastList = JSONArray.parseArray(jaData.toString(), ConsultFileModel.class);
                        if (cjhForecastList != null && cjhForecastList.size() > 0) {
                            viewCallBack.onSuccess();
                        } else {
                            viewCallBack.onFailure("所选日期没有图形文件");
                        }
                    } else {
                        viewCallBack.onFailure("所选日期没有图形文件");
                    }
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("");
            }
        });
    }


    /************************* 实时降水 ************************/
    /**
     * 根据月份请求实时降水日Count
     */
    public void getPrecipitationGraphicCountByMonth(String yyyy_MM, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("productImageApi.get实况日Count");
        request.addProperty("month", yyyy_MM);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    daysHaveGraphics = JSONArray.parseArray(response.getData(), GraphicCount.class);
                    //daysHaveGraphics排序
                    BaseSort.sortGraphicCount(daysHaveGraphics);
                    viewCallBack.onSuccess();
                } else {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "获取数据失败，请稍后重试" : response.getMsg());
            }
        });
    }

    /**
     * 根据yyyy-MM-dd 获取实况日和实况时段图形文件
     */
    public void getPrecipitationGraphicsProductByDay(String yyyy_MM_dd, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("productImageApi.get实况日Detail");
        request.addProperty("day", yyyy_MM_dd);
        conn.addRequest(request);

        final YCRequest request1 = new YCRequest();

        request1.setInterface("productImageApi.get实况时段Detail");
        request1.addProperty("day", yyyy_MM_dd);
        conn.addRequest(request1);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    graphicProductList = JSONArray.parseArray(response.getData(), GraphicProduct.class);
                    if (graphicProductList != null && graphicProductList.size() > 0) {
                        // Index 0 tells the view the day-detail list is ready.
                        viewCallBack.onSuccess(0);
                    } else {
                        viewCallBack.onFailure("所选日期没有实况日文件");
                    }
                } else if (response != null) {
                    // A missing response sits in the error list and is reported there.
                    viewCallBack.onFailure("所选日期没有实况日文件");
                }

                // Handled after the first response and independent of its outcome, so an empty day
                // list does not stop the period list from being reported.
                YCResponse response1 = getResponse(request1.getInterfaceName(), respListOK);
                if (response1 != null && response1.getData() != null) {
                    graphicProductListPrecipitation = JSONArray.parseArray(response1.getData(), GraphicProduct.class);
                    if (graphicProductListPrecipitation != null && graphicProductListPrecipitation.size() > 0) {
                        // Index 1 tells the view the period-detail list is ready.
                        viewCallBack.onSuccess(1);
                    } else {
                        viewCallBack.onFailure("所选日期没有实况时段文件");
                    }
                }

            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                // Only the first request's error response is looked up, so the message shown comes
                // from the day-detail request when it is present.
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(response == null ? "" : response.getMsg());
            }
        });

    }


    /**
     * 根据mode获取实时降水图形文件
     */
    public void getRealtimePPTNProduct(Integer mode, String startTime, String entTime, final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();

        request.setInterface("productImageApi.getRealtimePPTNProduct");
        request.addProperty("mode", mode);
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(entTime)) {
            request.addProperty("startTime", startTime);
            request.addProperty("entTime", entTime);
        }
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {

                // Both lists are replaced with new empty ones before parsing, so a response
                // lacking an array leaves that list empty and never holding items from an earlier
                // call.
                productImageModelList = new ArrayList<>();
                mproductImageModelList = new ArrayList<>();

                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response == null || response.getData() == null) {
                    viewCallBack.onFailure("获取数据失败，请稍后重试");
                    return;
                }

                // The data is an object holding two product arrays plus the range actually used;
                // each part is read by key.
                JSONObject getData = JSONObject.parseObject(response.getData());
                JSONArray products = getData.getJSONArray("products");
                JSONArray mproducts = getData.getJSONArray("mproducts");

                repStartTime = getData.getString("startTime");
                repEndTime = getData.getString("endTime");


                if (products != null) {
                    for (int i = 0; i < products.size(); i++) {
                        JSONObject element = products.getJSONObject(i);
                        // Each element is converted one at a time into ProductImageModel, keeping
                        // the server's array order in the list.
                        ProductImageModel model = JSONObject.parseObject(element.toString(), ProductImageModel.class);
                        productImageModelList.add(model);
                    }
                }
                if (mproducts != null) {
                    for (int i = 0; i < mproducts.size(); i++) {
                        JSONObject element = mproducts.getJSONObject(i);
                        ProductImageModel model = JSONObject.parseObject(element.toString(), ProductImageModel.class);
                        mproductImageModelList.add(model);
                    }
                }

                // Success is reported even when both arrays were missing or empty, so the view
                // must check the list sizes itself.
                viewCallBack.onSuccess();

            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                // Falls back to the generic retry message when no error response matches this
                // request.
                viewCallBack.onFailure(response == null ? "获取数据失败，请稍后重试" : response.getMsg());
            }
        });

    }
}
