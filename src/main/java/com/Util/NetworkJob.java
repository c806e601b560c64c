package com.Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NetworkJob {

	// 必须參數
	public NetworkInterface networkInterface; // 網絡結果回調函數
	public String url; // 網絡請求地址
	/**
	 * GET unless set to REQUEST_POST.
	 */
	public int requestMethod = REQUEST_GET; // 網絡請求方式
	public static final int REQUEST_GET = 0;
	public static final int REQUEST_POST = 1;
	public ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();// post参数
	// 可选参数
	public Object tag; // 额外數據
	public byte[] receiveData; // 網絡數據回調 保存網絡請求完成返回的數據

	// 自動填寫參數
	public int responseCode;
	public int failType; // 失敗返回類型
}
