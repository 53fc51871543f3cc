/*
 * Describes one entry of a Conn batch. The constructor chooses a token once: the public token if
 * no user is logged in or the user's token is empty, otherwise the user's token. addProperty fills
 * params, and getEntityInJson wraps interfaceName, params, the token, the application's version
 * code and os=1 into one JSON object.
 */
package com.galbenia.Utils.connection;

import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.galbenia.Utils.YCTool;

public class YCRequest{
	String interfaceName;
	JSONObject params ;
	String token = "";
	//constructor
	public YCRequest(){
		//没有userModel或其token为空时用public_token，否则用用户的token
		params = new JSONObject();
		// The token is fixed at construction, so a login after this request is built does not
		// change it.
		if (HydrologyApplication.userModel == null)
			token = HydrologyApplication.public_token;
		else
			token = HydrologyApplication.userModel.getToken();
		if(YCTool.isStringNull(token)){
			token = HydrologyApplication.public_token;
		}
	}
	/**
	 * 
	 * @param InterfaceCutin 接口名
	 */
	public void setInterface(String InterfaceCutin){
		interfaceName=InterfaceCutin;
	}
	public String getInterfaceName(){
		return interfaceName;
	}
	public void addProperty(String Key,Object Value)
	{
		params.put(Key, Value);
	}
	public JSONObject getEntityInJson()
	{
		JSONObject jsonRoot = new JSONObject();
		// interfaceName is null unless setInterface was called before this.
		jsonRoot.put("interfaceName", interfaceName);
		jsonRoot.put("params", params);
		jsonRoot.put("token", token);
		jsonRoot.put("version_code", HydrologyApplication.versionCode);
		// os is always sent as 1.
		jsonRoot.put("os", 1);
		return jsonRoot;
	}
}
