package com.zennoro.inform.oiu.plugin;

import com.zennoro.inform.oiu.utils.OIUException;

/**
 * 
 * Interface class for Discovery Service
 *
 */
public interface IDiscoveryService {
	
	/**
	 * Method to discover source arrays
	 * @throws OIUException 
	 */
	public void discoverSrcArrays() throws OIUException;
	
	/**
	 * Method to discover destination arrays
	 * @throws OIUException 
	 */
	public void discoverDstArrays() throws OIUException;

}
