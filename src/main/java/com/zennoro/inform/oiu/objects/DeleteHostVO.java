/*
 * Names a host to delete by its host ID and the ID of the array that owns it.
 */
package com.zennoro.inform.oiu.objects;

public class DeleteHostVO {

	/**
	 * Both IDs are plain strings, and the constructor does not check them.
	 */
	private String hostid;
	private String arrayid;

	public DeleteHostVO(String hostid, String arrayid) {
		this.hostid = hostid;
		this.arrayid = arrayid;

	}

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getArrayid() {
		return arrayid;
	}

	public void setArrayid(String arrayid) {
		this.arrayid = arrayid;
	}

}
