/*
 * Handles station data: it keeps the full station list cached on the device and runs a set of
 * remote station queries whose results land in public fields. The cache works in order:
 * queryStationList saves the server's station map under SM_KEY; load reads it back into
 * HydrologyApplication.stationList and, once, builds the filtered station list saved under
 * SM_KEY2; getStationModelJSONObject then reads from that static map. Each query builds one
 * YCRequest on a new Conn, parses the response in a ModelCallback, stores the result and then
 * calls onSuccess, so fields are valid only after that callback. Several queries write the same
 * `stations` field, so the last response to arrive wins. unzip is a separate helper for extracting
 * a possibly encrypted archive.
 */
package com.dalbevex.hydrology.Manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.ExceedFloodProvinceModel;
import com.dalbevex.hydrology.Model.ExceedFloodStationModel;
import com.dalbevex.hydrology.Model.IndexFragmentItemModel;
import com.dalbevex.hydrology.Model.StationBaseModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.Model.StoreDischargeBaseModel;
import com.dalbevex.hydrology.R;
import com.lidroid.xutils.DbUtils;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class StationManager extends BaseManager {
	private static final String SM_KEY = "StationList";	//key of SimpleStorageUtil item of station list
	private static final String SM_KEY2 = "StationListOrdered";	//key of SimpleStorageUtil item of sorted station list
	Context context;

	/**
	 * Set only by queryOneStation when the response contains a station; if the station is missing,
	 * the value from an earlier call stays.
	 */
	public StationModel oneStationModel;
	/**
	 * Set together with oneStationModel and likewise left unchanged when the station is missing.
	 */
	public Integer isFav;
	/**
	 * Replaced by getUserAllVisibleSTCDs with a new list on every successful response; it is empty
	 * when the server returns no codes.
	 */
	public List<String> STCDList;
	public ArrayList<StationBaseModel> stationBaseModelList;
	/**
	 * Shared by searchStationsBase, stschemefile and queryHistoryList; each replaces it, so read
	 * it only in the callback of the call you made.
	 */
	public List<StationBaseModel> stations;
	/**
	 * Both values come from the same getLastUpdate response and are refreshed together.
	 */
	public String update_time;
	public String url;
	/**
	 * Left unchanged when getSswfList receives empty data.
	 */
	public StoreDischargeBaseModel storeDischargeBaseModel;
	public Map<String,IndexFragmentItemModel> indexFragmentMap;	//首页item对应map
	/**
	 * Rebuilt by exceedTheFloodStationProvinces; empty when the data is not an array.
	 */
	public List<ExceedFloodProvinceModel> exceedFloodProvinceList;
	public ExceedFloodStationModel exceedFloodStationModel;

	public Set<String> STCDSet;	//有方案文件的站的stcd集合

	//call站点数据之前用来获得数据
	public void load(ViewCallBack viewCallBack){
		// The key SM_KEY must match what queryStationList saved, or load reports that station data
		// is needed.
		SimpleStorageUtil ssu = new SimpleStorageUtil();
		HydrologyApplication.stationList = (JSONObject) ssu.load(SM_KEY);
		
		//若初始化没有获取到，即站点list数据。 直接报错，保证数据的提供
		if (HydrologyApplication.stationList == null || HydrologyApplication.stationList.size() <= 0) {
			viewCallBack.onFailure(HydrologyApplication.getInstance().getString(R.string.need_station_data));
			return;
		}
		
		else {
			// Once saved, this filtered list is reused on later load calls and is rebuilt only
			// when nothing is stored under SM_KEY2.
			HydrologyApplication.sortedStationList = (List) ssu.load(SM_KEY2);
			
			if (HydrologyApplication.sortedStationList == null) {
				YCDebug.Print(this, "sortedStationList 为空");
				HydrologyApplication.sortedStationList = new ArrayList<>();
				
				// Parsing into a LinkedHashMap keeps the stored key order, so the resulting list
				// follows the order of the cached station map; each value is one station's JSON
				// text.
				LinkedHashMap<String, String> jsonMap = JSON.parseObject(HydrologyApplication.stationList.toJSONString(), new TypeReference<LinkedHashMap<String, String>>(){});
				for (Map.Entry<String, String> entry : jsonMap.entrySet()) {
					String value = entry.getValue();
					StationModel element = JSONObject.parseObject(value, StationModel.class);
					// Only stations with a non-empty type other than "PP" are kept.
					if (element != null && !YCTool.isStringNull(element.getSTTP()) && !element.getSTTP().equals("PP")) {
						element.setStnmSpell(StationModel.getSpells(element.getSTNM()));		//添加首字母
						
						// The check is case-insensitive: a code such as "1234A" is dropped just
						// like "1234a".
						if ( !(element.getSTCD().toLowerCase().endsWith("a"))) {	//去除STCD以a结尾的站点
							HydrologyApplication.sortedStationList.add(element);
						}
					}
				}
				
				YCDebug.Print(this, "sortedStationList has " + HydrologyApplication.sortedStationList.size() + " Objects");
				
				//保存排序好的列表
				ssu.save(SM_KEY2, HydrologyApplication.sortedStationList);
			}
			
			// Both branches that reach here have a non-empty stationList; sortedStationList may
			// still be empty if every station was filtered out.
			viewCallBack.onSuccess();
		}
	}
	
	//读取所有站点数据，json格式
	public void queryStationList(final ViewCallBack viewCallBack) {
		// Passes a null gid, which is still added to the request as a property.
		queryStationList(null, viewCallBack);
	}
	
	//按gid读取站点数据并保存到本地存储
	public void queryStationList(Integer gid, final ViewCallBack viewCallBack) {
		Conn conn = new Conn();
		
		final YCRequest request = new YCRequest();
		request.setInterface("stationApi.fetchAll");
		request.addProperty("gid", gid);
				
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse response = getResponse(request.getInterfaceName(), respListOK);
				if (response != null) {
					// The raw data object is cached as is; load later reads it back under the same
					// key and does the filtering.
					JSONObject joList = JSONObject.parseObject(response.getData());
					SimpleStorageUtil ssu = new SimpleStorageUtil();
					// Saving does not update HydrologyApplication.stationList; load must run again
					// to pick up the new data.
					ssu.save(SM_KEY, joList);
					viewCallBack.onSuccess();
				}
				else {
					// Both failure paths give an empty message, unlike the other queries, which
					// pass the server's message.
					viewCallBack.onFailure("");
				}						
			}
			
			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				viewCallBack.onFailure("");
			}
		});	
	}
	
	/**
	 * Returns null until load has filled HydrologyApplication.stationList, and also when the code
	 * is not in it.
	 */
	public JSONObject getStationModelJSONObject(String STCD) {
		if (HydrologyApplication.stationList != null) {
			return HydrologyApplication.stationList.getJSONObject(STCD);
		}
		
		else {
			return null;
		}
	}
	
	public void saveList() {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
	}


	/**
	 * 获取所有站点方案文件
	 * @param viewCallback
	 */

	public void queryAllSchemeFiles(final ViewCallBack viewCallback) {
		Conn conn = new Conn ();

		final YCRequest request = new YCRequest ();
		request.setInterface("sTSCHEMEFILEApi.query4MapList");

		// Builds the query conditions: no criteria, sorted by STCD then FILENAME, and keyed by
		// STCD; the keys of the returned data object are then used as station codes.
		JSONObject joConditions = new JSONObject ();
		JSONObject joCriterias = new JSONObject ();
		joConditions.put("criterias", joCriterias);
		
		JSONArray jaOrders = new JSONArray ();
		jaOrders.add("STCD");
		jaOrders.add("FILENAME");
		joConditions.put("orders", jaOrders);
		
		JSONArray jaKeys = new JSONArray ();
		jaKeys.add("STCD");
		joConditions.put("keys", jaKeys);
		
		request.addProperty("conditions", joConditions);

		conn.addRequest (request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {

			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				JSONObject joData = JSONObject.parseObject(resp.getData());

				// The key set comes straight from the response object, so it reflects that object
				// rather than a separate copy.
				STCDSet = joData.keySet();

				// An empty result is reported as a failure with an empty message, even though the
				// call itself succeeded.
				if (STCDSet != null  && STCDSet.size() > 0) {
					viewCallback.onSuccess();
				}
				else {
					viewCallback.onFailure ("");
				}
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallback.onFailure(resp.getMsg());
			}

		});
	}
	
	/**
	 * 根据stcd 查找一个站点
	 */
	public void queryOneStation(String stcd, final ViewCallBack viewCallback) {
		Conn conn = new Conn ();

		final YCRequest request = new YCRequest ();
		request.setInterface("stationApi.fetchStation");

		request.addProperty("stcd", stcd);
		conn.addRequest (request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {

			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

				JSONObject joData = JSONObject.parseObject(resp.getData());
				// A missing station still counts as success, and oneStationModel and isFav keep
				// their old values, so callers cannot tell "not found" apart from a hit.
				if (!joData.containsKey("station")) {		//站点不存在
					viewCallback.onSuccess();
				}

				else {
					JSONObject joStationModel = joData.getJSONObject("station");
					// isFav is read with getInteger and can be null if the key is absent.
					isFav = joData.getInteger("isFav");
					oneStationModel = JSONObject.parseObject(joStationModel.toJSONString(), StationModel.class);

					viewCallback.onSuccess();
				}
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);

				viewCallback.onFailure(resp.getMsg());
			}

		});
	}

	public void getLastUpdate(final ViewCallBack viewCallback){
		Conn conn = new Conn ();
		final YCRequest request = new YCRequest ();
		request.setInterface("stationApi.getUpdateTime");
		conn.addRequest (request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {

			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				JSONObject joData = JSONObject.parseObject(resp.getData());
				update_time = joData.getString("update_time");
				url = joData.getString("url");
				viewCallback.onSuccess();
			}
			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});

	}

	/**
	 * 获取此用户可见站的stcd集合
	 * @param viewCallback
     */
	public void getUserAllVisibleSTCDs(final ViewCallBack viewCallback) {
		Conn conn = new Conn ();
		final YCRequest request = new YCRequest ();
		request.setInterface("userApi.getAllVisibleSTCDs");

		conn.addRequest (request);
		conn.startWithCallbacks(viewCallback, new ModelCallback() {

			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				// A new list is created before parsing, so codes from an earlier call are
				// discarded.
				STCDList = new ArrayList<>();
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);

				JSONObject getData = JSONObject.parseObject(resp.getData());
				JSONArray STCDArray = getData == null ? null : getData.getJSONArray("visibleSTCDs");
				if ( STCDArray != null && STCDArray.size() > 0) {
					for(int i = 0; i < STCDArray.size(); i ++) {
						String s = STCDArray.getString(i);
						STCDList.add(s);
					}
				}

				viewCallback.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallback.onFailure(resp.getMsg());
			}
		});
	}
	/**
	 * Checks that the archive is valid, makes sure the target directory exists, sets the password
	 * only for encrypted archives, and then extracts every entry; passwd is used only in the
	 * encrypted case, so it may be null for plain archives.
	 */
	public void unzip(String zipFilePath, String destFilePath, String passwd) throws ZipException {
		ZipFile zFile = new ZipFile(zipFilePath);
		// Entry names are decoded as GBK, so archives whose names use that encoding extract with
		// the correct file names.
		zFile.setFileNameCharset("GBK");
		if (!zFile.isValidZipFile()) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		File destDir = new File(destFilePath);
		if (!destDir.exists()) {
			// mkdir creates only the last directory level, so the parent path must already exist.
			destDir.mkdir();
		}
		if (zFile.isEncrypted()) {
			zFile.setPassword(passwd.toCharArray());
		}
		zFile.extractAll(destFilePath);
	}

	/**
	 * 获取出库流量能力
	 * @param viewCallBack
     */
	public void getSswfList(final ViewCallBack viewCallBack){
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("stationApi.getSswfList");
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse response = getResponse(request.getInterfaceName(),respListOK);
				if(response != null){
					// Empty data skips parsing but still reports success, leaving the previous
					// model in place.
					if(!TextUtils.isEmpty(response.getData())){
						storeDischargeBaseModel = JSONObject.parseObject(response.getData(),StoreDischargeBaseModel.class);
					}
				}
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}
	/**
	 * 查询站点列表stcd传参
	 */
	public void fetchStationList(List<String> stcdArray, final ViewCallBack viewCallBack) {
		// Joins the codes into a quoted, comma-separated string: ["X1","X2"] becomes "'X1','X2',",
		// and the trailing comma is removed below; an empty list sends "".
		String stcds = "";
		for (int i = 0; i < stcdArray.size(); i++) {
			String stcd = stcdArray.get(i);
			stcds = stcds + "\'" + stcd + "\',";
		}
		if (stcds.length() > 0) {
			stcds = stcds.substring(0, stcds.length() -1);
		}
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("stationApi.fetchStationList");
		request.addProperty("stcds", stcds);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				// The map is rebuilt on each response and keyed by each model's own STCD rather
				// than the response key, so two entries with the same STCD keep only the last one.
				indexFragmentMap = new HashMap<>();
				YCResponse response = getResponse(request.getInterfaceName(), respListOK);
				if (response != null) {
					JSONObject joData = JSONObject.parseObject(response.getData());
					for(String key:joData.keySet()){
						IndexFragmentItemModel requestData = JSONObject.parseObject(joData.get(key).toString(),IndexFragmentItemModel.class);
						indexFragmentMap.put(requestData.getSTCD(),requestData);
					}
				}
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 * 按站名分页搜索站点
	 * @param pageNo：页码
	 * @param viewCallBack
     */
	public void searchStationsBase(Integer pageNo,String stnm,final ViewCallBack viewCallBack){

		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("stationApi.searchStationsBase");
		// pageNo and stnm are sent as given; a null value is still added as a property.
		request.addProperty("pageNo",pageNo);
		request.addProperty("stnm",stnm);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				stations = new ArrayList<>();
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				// Here the data is a top-level JSON array, unlike stschemefile and
				// queryHistoryList, which read an array nested inside an object.
				JSONArray objects = JSONObject.parseArray(resp.getData());
				if(objects != null) {
					for (int i = 0; i < objects.size(); i++) {
						JSONObject element = objects.getJSONObject(i);
						StationBaseModel model = JSONObject.parseObject(element.toString(), StationBaseModel.class);
						stations.add(model);
					}
				}
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 * 获取有方案的站
	 * @param viewCallBack
     */
	public void stschemefile(final ViewCallBack viewCallBack){

		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("sTSCHEMEFILEApi.fetchAll");
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				stations = new ArrayList<>();
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				// Stations with scheme files are read from the "sts_with_scheme" array and stored
				// in the shared `stations` field.
				JSONObject getData = JSONObject.parseObject(resp.getData());
				JSONArray objects = getData == null ? null : getData.getJSONArray("sts_with_scheme");
				if(objects != null) {
					for (int i = 0; i < objects.size(); i++) {
						JSONObject element = objects.getJSONObject(i);
						StationBaseModel model = JSONObject.parseObject(element.toString(), StationBaseModel.class);
						stations.add(model);
					}
				}
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 超警超保站详情
	 **/
	public void exceedTheFloodStation(String provincename,int pageno,final ViewCallBack viewCallBack){
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("stationApi.exceedTheFloodStation");
		// The province is left out of the request entirely when it is null or empty.
		if (!TextUtils.isEmpty(provincename)){
			request.addProperty("PROVINCE",provincename);
		}
		request.addProperty("PAGENO",pageno);
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				JSONObject jsonObject = JSONObject.parseObject(resp.getData());
				// The data object is serialized again and bound to ExceedFloodStationModel; a null
				// model is reported as a failure instead of success.
				exceedFloodStationModel = JSONObject.parseObject(jsonObject.toString(),ExceedFloodStationModel.class);
				if (exceedFloodStationModel != null){
					viewCallBack.onSuccess();
				}else {
					viewCallBack.onFailure("数据为空");
				}
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 * 超警超保站省份列表
	 */
	public void exceedTheFloodStationProvinces(final ViewCallBack viewCallBack){
		Conn conn = new Conn();
		final YCRequest request = new YCRequest();
		request.setInterface("stationApi.exceedTheFloodStationProvinces");
		conn.addRequest(request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {
			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				exceedFloodProvinceList = new ArrayList<>();
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				// Each element of the top-level array becomes one ExceedFloodProvinceModel, in the
				// order the server sent them.
				JSONArray objects = JSONObject.parseArray(resp.getData());
				if(objects != null) {
					for (int i = 0; i < objects.size(); i++) {
						JSONObject element = objects.getJSONObject(i);
						ExceedFloodProvinceModel model = JSONObject.parseObject(element.toString(), ExceedFloodProvinceModel.class);
						exceedFloodProvinceList.add(model);
					}
				}
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}
		});
	}

	/**
	 * 查询历史列表
	 * @param viewCallBack
     */
	public void queryHistoryList(final ViewCallBack viewCallBack) {

		Conn conn = new Conn ();
		final YCRequest request = new YCRequest ();
		request.setInterface(" hISTORYTHIRTYApi.queryList");
		conn.addRequest (request);
		conn.startWithCallbacks(viewCallBack, new ModelCallback() {

			@Override
			public void handleResponse(List<YCResponse> respListOK) {
				stations = new ArrayList<>();
				YCResponse resp = getResponse(request.getInterfaceName(), respListOK);
				// History entries come from the "LIST" array and overwrite the shared `stations`
				// field like the two station searches.
				JSONObject getData = JSONObject.parseObject(resp.getData());
				JSONArray objects = getData == null ? null : getData.getJSONArray("LIST");
				if (objects != null) {
					for (int i = 0; i < objects.size(); i++) {
						JSONObject element = objects.getJSONObject(i);
						StationBaseModel model = JSONObject.parseObject(element.toString(), StationBaseModel.class);
						stations.add(model);
					}
				}
				viewCallBack.onSuccess();
			}

			@Override
			public void handleErrorResponse(List<YCResponse> respListError) {
				YCResponse resp = getResponse(request.getInterfaceName(), respListError);
				viewCallBack.onFailure(resp.getMsg());
			}

		});
	}
}
