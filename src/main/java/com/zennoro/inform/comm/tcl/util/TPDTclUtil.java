package com.zennoro.inform.comm.tcl.util;

import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.util.TPDI18N;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class TPDTclUtil {

    /**
     * Adds the interface data of the given lists to the builder.
     *
     * @param objectsLists Collection of interface lists.
     * @param allInterfacesBuilder interface map builder.
     */
    private static void addInterfaceDataToBuider(final List<TclObjectList> objectsLists,
            final ImmutableMap.Builder<String, Map<String, Integer>> allInterfacesBuilder) {
        if (objectsLists == null || objectsLists.isEmpty()) {
            return;
        }
        String interfaceName;
        for (TclObjectList objectList : objectsLists) {
            // Get the interface name.
            interfaceName = objectList.getString(0);
            // Skip the getInquiryInd and getModepInd interfaces.
            if (StringUtils.equals(interfaceName, "getInquiryInd")
                    || StringUtils.equals(interfaceName, "getModepInd")) {
                // These two interfaces are left out of the map.
                continue;
            }

            List<TclObjectList> propertyLists = objectList.getLists(1);
            // Skip interfaces with no property lists.
            if (propertyLists == null || propertyLists.isEmpty()) {
                continue;
            }
            // Add interface and its property list to the mapping.
            Map<String, Integer> interfaceMap = new HashMap<>(propertyLists.size());
            for (TclObjectList propertyList : propertyLists) {
                interfaceMap.put(propertyList.getString(0), propertyList.getInteger(1));
            }
            // ImmutableMap.Builder.build fails on duplicate keys, so an interface name may appear
            // only once across core and extension data.
            allInterfacesBuilder.put(interfaceName, ImmutableMap.copyOf(interfaceMap));
            // The getvvInd property list is also recorded for
            // getvvoldetailInd.
            if (StringUtils.equals(interfaceName, "getvvInd")) {
                // The same copy is registered under a second name, so getvvInd must not also
                // appear under that name elsewhere.
                allInterfacesBuilder.put("getvvoldetailInd", ImmutableMap.copyOf(interfaceMap));
            }
        }
    }

    /**
     * Create a map of interfaces and their property lists. Map
     * is Interface -> Property List Name -> Property List Index;
     *
     * @param coreDataList core interface lists
     * @param extensionDataLists extension interface lists
     * @return Immutable map of interfaces and properties.
     */
    public static ImmutableMap<String, Map<String, Integer>> makeInterfacesMap(final List<TclObjectList> coreDataList,
            final List<TclObjectList>... extensionDataLists) {
        ImmutableMap.Builder<String, Map<String, Integer>> allInterfacesBuilder = ImmutableMap.builder();

        // Create interface map from the core data.
        addInterfaceDataToBuider(coreDataList, allInterfacesBuilder);

        // Add the interface data from the extensions
        if (extensionDataLists != null) {
            for (List<TclObjectList> extensionDataList : extensionDataLists) {
                addInterfaceDataToBuider(extensionDataList, allInterfacesBuilder);
            }
        }

        return allInterfacesBuilder.build();
    }

    /**
     * Accepts the login only when the response state is OK, it holds exactly one object with three
     * properties, and that object's first entry matches the user name. Otherwise a TPDException is
     * thrown.
     */
    public static void validateLoginResponse(final String ipAddress, final TPDCliResponse loginResp,
            final String username) throws TPDException {
        // Throw exception if resp was not valid
        if (loginResp == null) {
            throw new TPDException(TPDI18N.getLocalizedString("Error.CLI_SOCKET_BADRESP"));
        }

        // Throw an exception if state was not OK
        if (!loginResp.isStateOK()) {
            String error = TPDI18N.getLocalizedString("Error.CLI_SOCKET_LOGIN");
            throw new TPDException(error);
        }

        // Error if response didn't contain 1 and only 1 object
        if (loginResp.getObjectsListSize() != 1) {
            throw new TPDException(loginResp.toStringNoBrackets());
        }

        // Error if this object was not of a list containing 3 properties
        if (loginResp.getObjectList(0).getPropertiesCount() != 3) {
            throw new TPDException(loginResp.getObjectList(0)
                    .toStringNoBrackets()).setArrayIdentifier(ipAddress);
        }

        try {
            // Check for simple username
            String firstEntry = loginResp.getObjectList(0).getString(0);
            String expectedUsername = username;
            if (expectedUsername.contains("@") && !firstEntry.contains("@")) {
                String[] parts = expectedUsername.split("@");
                expectedUsername = parts[0];
            } else if (expectedUsername.contains("\\") && !firstEntry.contains("\\")) {
                String[] parts = expectedUsername.split("[\\\\]");
                // Takes the part after the first backslash; a name ending in a backslash gives no
                // second part and throws ArrayIndexOutOfBoundsException.
                expectedUsername = parts[1];
            }

            if (firstEntry.equals(expectedUsername)) {
                return;
            }
        } catch (ClassCastException e) {
            // Ignored
        }
        // Error if username was not sent back in list
        throw new TPDException(loginResp.toStringNoBrackets());
    }
}
