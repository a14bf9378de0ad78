/*
 * Declares the 3PAR-specific operations a source array adds to ISourceArray: expanding host sets
 * and volume sets into host, volume or member-name lists, reading how volume sets are presented to
 * hosts, and removing source volumes from volume sets. Each method declared here takes an array
 * ID.
 */
package com.zennoro.inform.oiu.oiusrctpar;

import com.zennoro.inform.oiu.objects.HostPresentationVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.plugin.ISourceArray;
import com.zennoro.inform.oiu.utils.OIUException;

import java.util.List;
import java.util.Map;

/*
 * Interface for Source array 3PAR implementation 
 */
public interface ITparSourceArray extends ISourceArray {
   
	public List<SrcHostVO> getHostsFromHostSet(String arrayId, String hostSetName) throws OIUException;
	@Override
	public List<SrcVolumeVO> getVolsFromVolSet(String arrayId, String volSetName, boolean cached) throws OIUException;   
	/**
	 * The boolean flag picks whether the set is read from the cache or from the array.
	 */
	public List<String> getVolSetMembers(String arrayId, String volSetName, boolean cached) throws OIUException;
	public List<String> getHostSetMembers(String arrayId, String hostSetName, boolean cached) throws OIUException;

	/**
	 * Unlike its neighbours, declares no checked exception; it takes a map of string keys to
	 * member-name lists, the same shape removeSrcVolFromVvset takes.
	 */
	public Map<String, List<HostPresentationVO>> getVVsetPresentationAtSrc(Map<String, List<String>> vvsetMembers, String arrayId);

	@Override
	void removeSrcVolFromVvset(String srcArrayID, Map<String, List<String>> vvsetMembers) throws OIUException;
}
