/*
 * Builds and caches a two-level map from the HostOS_PersonaMapping.xml classpath resource: version
 * ID, then OS-mode name, then the list of host OS names. loadPersonaMapping returns the cached map
 * when it is non-empty. Otherwise it unmarshals the XML with JAXB and walks each version through
 * populateInformOsMap and populateOSModeMap. For example, version V with mode M1 listing hosts A
 * and B, and mode M2 listing none, gives {V: {M1: [A, B], M2: []}}. destroyPersonaMap clears the
 * cache so that the next load rebuilds it.
 */
package com.zennoro.inform.oiu.plugin;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.oiu.objects.InformOsVersion;
import com.zennoro.inform.oiu.objects.OSMode;
import com.zennoro.inform.oiu.objects.PersonaMapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

public class PersonaLoaderFactory
{

    private static Map<String, Map<String, List<String>>> personaMap = null;

    private static PersonaMapping personaMappingObj = null;

    private static Logger logger = Logger.getLogger(PersonaLoaderFactory.class);

    public synchronized static Map<String, Map<String, List<String>>> loadPersonaMapping()
    {

        // An empty map counts as not loaded, so a load that found nothing is tried again on the
        // next call.
        if (personaMap != null && !personaMap.isEmpty())
        {
            return personaMap;
        }

        try
        {
            // After every attempt the finally block resets personaMappingObj to null, so each
            // rebuild parses the resource again.
            if (personaMappingObj == null)
            {
                populatePersonaMappingObj();
            }
            personaMap = new HashMap<String, Map<String, List<String>>>();

            // If parsing failed, personaMappingObj is null and this loop throws. The catch below
            // logs it, and the empty map created just above is returned.
            for (InformOsVersion informOs : personaMappingObj.getInformOsVersion())
            {
                // A version with no OS-mode list gets no entry at all in the map.
                if (informOs.getOSMode() == null)
                {
                    continue;
                }
                populateInformOsMap(informOs);
            }
        }
        catch (Exception exp)
        {
            logger.warn("Failed to load personaMap ", exp);
        }
        finally
        {
            personaMappingObj = null;
        }
        return personaMap;
    }

    private static Map<String, List<String>> populateInformOsMap(InformOsVersion informOs)
    {

        // A repeated version ID reuses its existing inner map, so modes from both occurrences are
        // merged.
        if (personaMap.get(informOs.getVersionId()) == null)
        {
            personaMap.put(informOs.getVersionId(), new HashMap<String, List<String>>());
        }
        Map<String, List<String>> osModeMap = personaMap.get(informOs.getVersionId());

        for (OSMode osMode : informOs.getOSMode())
        {
            // The list is created before the host names are checked, which is why a mode without
            // host names still maps to an empty list.
            if (osModeMap.get(osMode.getOSModeName()) == null)
            {
                osModeMap.put(osMode.getOSModeName(), new LinkedList<String>());
            }
            populateOSModeMap(osModeMap, osMode);
        }
        return osModeMap;
    }

    private static void populateOSModeMap(Map<String, List<String>> osModeMap, OSMode osMode)
    {

        // A null host list leaves the mode's list as it is, usually empty.
        if (osMode.getHostOSName() == null)
        {
            return;
        }
        for (String personaValue : osMode.getHostOSName())
        {
            // Duplicate host names, or a mode repeated within a version, append to the same list,
            // so values can appear more than once.
            osModeMap.get(osMode.getOSModeName()).add(personaValue);
        }
    }

    private static void populatePersonaMappingObj()
    {

        InputStream in = null;
        try
        {
            logger.info("Populating HostOS_PersonaMapping.xml to PersonaMapping objects ");
            in = PersonaLoaderFactory.class.getClassLoader().getResourceAsStream("HostOS_PersonaMapping.xml");
        }
        catch (Exception e)
        {
            logger.error("Unable to read HostOS_PersonaMapping.xml file.", e);
        }
        
        // A missing resource leaves personaMappingObj null; the caller then ends with an empty map
        // and logs a warning.
        if (in == null)
        {
            return;
        }
        
        try
        {
            JAXBContext jaxbContext = JAXBContext.newInstance(PersonaMapping.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            personaMappingObj = (PersonaMapping) jaxbUnmarshaller.unmarshal(in);

        }
        catch (Exception exp)
        {
            logger.error("Error while unmarshalling the XML", exp);
        }
        finally
        {
            try
            {
                // The stream is closed whether or not unmarshalling succeeded; in is known to be
                // non-null here.
                in.close();
            }
            catch (IOException e)
            {
                logger.warn("Unable to close the input stream while loading persona map");
            }
        }
    }

    public static void destroyPersonaMap()
    {
        // Only the built map is dropped; the next loadPersonaMapping call reparses the XML.
        personaMap = null;
    }

}
