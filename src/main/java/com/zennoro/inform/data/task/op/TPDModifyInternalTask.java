/*
 * Deprecated update record for an internal task, carrying a state, a result string, and an HTTP
 * status code, location and body. Only the HTTP setters return this for chaining.
 */
package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.task.TPDTaskState;

@Deprecated
public class TPDModifyInternalTask {
	private TPDTaskState state = null;
	private String result = null;
	/**
	 * No constructor sets this, so it stays 0 unless setHTTPStatusCode is called; httpLocation and
	 * httpBody likewise stay null.
	 */
	private int httpStatusCode;
	private String httpLocation;
	private String httpBody;
	
	public TPDModifyInternalTask() {}
	
	public TPDModifyInternalTask(TPDTaskState state) {
		this.state = state;
	}
	
	public TPDModifyInternalTask(TPDTaskState state, String result) {
		this.state = state;
		this.result = result;
	}
	
	public TPDTaskState getState() {
		return state;
	}
	public void setState(TPDTaskState state) {
		this.state = state;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public int getHTTPStatusCode() {
		return httpStatusCode;
	}
	public TPDModifyInternalTask setHTTPStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
		return this;
	}
	public String getHTTPLocation() {
		return httpLocation;
	}
	public TPDModifyInternalTask setHTTPLocation(String httpLocation) {
		this.httpLocation = httpLocation;
		return this;
	}
	public String getHTTPBody() {
		return httpBody;
	}
	public TPDModifyInternalTask setHTTPBody(String httpBody) {
		this.httpBody = httpBody;
		return this;
	}
	
	
}
