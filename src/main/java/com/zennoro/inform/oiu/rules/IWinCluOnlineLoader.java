/*
 * Declares readWinCluOnlineRules as its sole entry point; any Exception may escape it.
 */
package com.zennoro.inform.oiu.rules;

public interface IWinCluOnlineLoader {

	public void readWinCluOnlineRules() throws Exception;

}
