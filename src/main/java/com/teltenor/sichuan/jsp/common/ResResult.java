/*
 * Sends a GET through HttpConnectionUtil and keeps the count, code and data fields from the JSON
 * reply. The fields are filled in by ConnCallBack when HttpConnectionUtil calls it with the
 * response body.
 */
package com.teltenor.sichuan.jsp.common;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResResult {
	private int count;
	private int code;
	private String data;
	
	private HttpConnectionUtil connUtil = new HttpConnectionUtil();
	
	public ResResult(String url){
		
		connUtil.syncConnect(url, HttpConnectionUtil.HttpMethod.GET, new ConnCallBack());
	}
	
	/**
	 * 初始方法
	 * @param url
	 * @param params
	 */
	public ResResult(String url,HashMap<String,String> params){
		
		connUtil.syncConnect(url, params, HttpConnectionUtil.HttpMethod.GET, new ConnCallBack());
	}
	
	public boolean isSuccessful(){
	
		// Both conditions must hold. If no response was parsed, code and count both stay 0, so the
		// result counts as failed.
		return (code == 0 && count > 0);
	}
	
	public String getData(){
		
		return data;
	}
	
	private class ConnCallBack implements HttpConnectionCallback{

		@Override
		public void execute(String response) {
			// A null or empty response leaves every field at its default, so getData then returns
			// null.
			if(response==null||response.isEmpty()){
				return;
			}
			try {
				JSONObject js = JsonHelper.getJson(response);
				count =  js.getInt("count");
				code =   js.getInt("code");
				data =   js.getString("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
	}
}
