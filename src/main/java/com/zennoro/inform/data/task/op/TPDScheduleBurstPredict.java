package com.zennoro.inform.data.task.op;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * Data holder for a burst prediction; the fields have no defaults, so numbers read 0 and
 * burstDetected reads null until set.
 */
public class TPDScheduleBurstPredict extends TPDBaseObject{
	private static final long serialVersionUID = -965122768088395071L;
	private String burstDetected = null;
	private long  burstTime;
	/**
	 * The field and accessor names are used as they stand, because callers refer to
	 * getRecmaxMurst.
	 */
	private int recmaxMurst;
	private int recmaxBurstwin;
	/**
	 * @return the burstDetected
	 */
	public String getBurstDetected() {
		return burstDetected;
	}
	/**
	 * @param burstDetected the burstDetected to set
	 */
	public void setBurstDetected(String burstDetected) {
		this.burstDetected = burstDetected;
	}
	/**
	 * @return the burstTime
	 */
	public long getBurstTime() {
		return burstTime;
	}
	/**
	 * @param burstTime the burstTime to set
	 */
	public void setBurstTime(long burstTime) {
		this.burstTime = burstTime;
	}
	/**
	 * @return the recmaxMurst
	 */
	public int getRecmaxMurst() {
		return recmaxMurst;
	}
	/**
	 * @param recmaxMurst the recmaxMurst to set
	 */
	public void setRecmaxMurst(int recmaxMurst) {
		this.recmaxMurst = recmaxMurst;
	}
	/**
	 * @return the recmaxBurstwin
	 */
	public int getRecmaxBurstwin() {
		return recmaxBurstwin;
	}
	/**
	 * @param recmaxBurstwin the recmaxBurstwin to set
	 */
	public void setRecmaxBurstwin(int recmaxBurstwin) {
		this.recmaxBurstwin = recmaxBurstwin;
	}
	

}
