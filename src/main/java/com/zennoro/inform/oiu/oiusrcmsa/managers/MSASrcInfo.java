package com.zennoro.inform.oiu.oiusrcmsa.managers;

import com.zennoro.inform.oiu.oiusrcmsa.MSAApiConstants;

/**
 * Connection settings for one array. After construction only sessionKey changes, through
 * setSessionKey.
 */
public class MSASrcInfo {
	String ip;
	/**
	 * Holds the credential string exactly as passed in. getSessionKey appends it to the login URL
	 * unchanged.
	 */
	String md5credentials;
	String sessionKey;
	boolean secure;
	MSAApiConstants.MSAModelType model;
	
	public MSASrcInfo(String ipAddr, String credentials,String sessionkey,boolean Secure,MSAApiConstants.MSAModelType arrayModel){
		ip=ipAddr;
		md5credentials=credentials;
		sessionKey=sessionkey;
		secure=Secure;
		model=arrayModel;
	}
	/**
	 * The no-argument form leaves model null.
	 */
	public MSASrcInfo(){
		ip="";
		md5credentials="";
		sessionKey="";
		secure=false;
	}
	
	public MSAApiConstants.MSAModelType getModelType(){
		return model;
	}
	/*
	 * get Ip Address of source
	 */
	public String getIp(){
		return ip;
	}
	/*
	 * get MD5 credentials of source
	 */
	public String getCredential(){
		return md5credentials;
	}
	/*
	 * get session key of source array
	 */
	public String getSessionKey(){
		return sessionKey;
	}
	/*
	 * get Security flag of source array
	 */
	public boolean getSecurity(){
		return secure;
	}
	
	public void setSessionKey(String newSessionKey){
		sessionKey=newSessionKey;
	}

}
