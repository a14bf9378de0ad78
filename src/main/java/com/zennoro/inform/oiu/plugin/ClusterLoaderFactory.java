/*
 * Builds and caches a two-level map from the Persona_ClusterMapping.xml classpath resource:
 * version ID, then OS-mode name, then the list of host OS names. loadClusterMapping is the entry
 * point. It returns the cached map when that map is non-empty. Otherwise it unmarshals the XML
 * with JAXB into a ClusterMapping object, walks it through populateInformOsMap and
 * populateOSModeMap, and then drops the parsed object. destroyPersonaMap clears the cache so that
 * the next load rebuilds it.
 */
package com.zennoro.inform.oiu.plugin;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.ClusterMapping;
import com.zennoro.inform.oiu.objects.InformOsVersion;
import com.zennoro.inform.oiu.objects.OSMode;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class ClusterLoaderFactory {

	private static Map<String, Map<String, List<String>>> clusterMap = null;

	private static ClusterMapping clusterMappingObj = null;

	private static Logger logger = Logger.getLogger(ClusterLoaderFactory.class);

	public synchronized static Map<String, Map<String, List<String>>> loadClusterMapping() {

		// An empty map counts as not loaded, so a load that produced nothing is attempted again on
		// every call.
		if (clusterMap != null && !clusterMap.isEmpty()) {
			return clusterMap;
		}

		try {
			if (clusterMappingObj == null) {
				populateClusterMappingObj();
			}
			clusterMap = new HashMap<String, Map<String, List<String>>>();

			// If the resource was missing or could not be parsed, clusterMappingObj is still null
			// here. The resulting exception is caught below, and the empty map created just above
			// is returned.
			for (InformOsVersion informOs : clusterMappingObj.getInformOsVersion()) {
				if (informOs.getOSMode() == null) {
					continue;
				}
				populateInformOsMap(informOs);
			}
		} catch (Exception exp) {
			logger.warn("Failed to load personaMap ", exp);
		} finally {
			// The parsed XML object is discarded after every attempt, so each rebuild reads the
			// resource again.
			clusterMappingObj = null;
		}
		return clusterMap;
	}

	private static Map<String, List<String>> populateInformOsMap(InformOsVersion informOs) {

		// A version ID that appears twice has its modes merged into the existing inner map rather
		// than replacing it.
		if (clusterMap.get(informOs.getVersionId()) == null) {
			clusterMap.put(informOs.getVersionId(), new HashMap<String, List<String>>());
		}
		Map<String, List<String>> osModeMap = clusterMap.get(informOs.getVersionId());

		for (OSMode osMode : informOs.getOSMode()) {
			// A mode gets its list before its host names are checked, so a mode with no host names
			// still maps to an empty list.
			if (osModeMap.get(osMode.getOSModeName()) == null) {
				osModeMap.put(osMode.getOSModeName(), new LinkedList<String>());
			}
			populateOSModeMap(osModeMap, osMode);
		}
		return osModeMap;
	}

	private static void populateOSModeMap(Map<String, List<String>> osModeMap, OSMode osMode) {

		if (osMode.getHostOSName() == null) {
			return;
		}
		for (String personaValue : osMode.getHostOSName()) {
			osModeMap.get(osMode.getOSModeName()).add(personaValue);
		}
	}

	private static void populateClusterMappingObj() {

		InputStream in = null;
		try {
			logger.info("Populating Persona_ClusterMapping.xml to ClusterMapping objects ");
			in = ClusterLoaderFactory.class.getClassLoader().getResourceAsStream("Persona_ClusterMapping.xml");
		} catch (Exception e) {
			logger.error("Unable to read Persona_ClusterMapping.xml file.", e);
		}

		// A missing resource leaves clusterMappingObj null, and loadClusterMapping then returns an
		// empty map.
		if (in == null) {
			return;
		}

		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ClusterMapping.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			clusterMappingObj = (ClusterMapping) jaxbUnmarshaller.unmarshal(in);

		} catch (Exception exp) {
			logger.error("Error while unmarshalling the XML", exp);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.warn("Unable to close the input stream while loading persona map");
			}
		}
	}

	public static void destroyPersonaMap() {
		// Clears only the built map; the next loadClusterMapping call reparses the XML.
		clusterMap = null;
	}

}
