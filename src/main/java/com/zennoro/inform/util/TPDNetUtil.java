package com.zennoro.inform.util;

/**
 * IP address helper routines.
 *
 * PUBLIC ROUTINES
 *      @see TPDNetUtil#validateIPAddress
 *      @see TPDNetUtil#validateIPAddressMasked
 *      @see TPDNetUtil#isValidRange
 *      @see TPDNetUtil#compareTo
 *      @see TPDNetUtil#convertIPAddress
 *      @see TPDNetUtil#buildIPAddress
 */

public abstract class TPDNetUtil
{
    /**
        Validates an IP address.
    */
    public static boolean validateIPAddress(String ip) {

        // A trailing dot is dropped by split, so "1.2.3.4." still yields four tokens and passes.
        String[] toks = ip.split("\\.");
        if(toks.length != 4) { return false; }

        for(int i=0; i<toks.length; i++) {
            // parseInt accepts a sign, so "+1" passes; "-0" gives 0 and passes too.
            try { int tok = Integer.parseInt(toks[i]);
                  if(tok < 0 || tok > 255) { return false; }
            }
            catch(Exception e) { return false; }
        }
        return true;
    }


    /**
        Validates an IP address for the use of the specified mask.
    */
    public static boolean validateIPAddressMasked(String ip, String mask) {
        // Swaps the first mask character for '1' so that a masked address such as 1.2.*.* can pass
        // numeric validation.
        String mod = ip.replace(mask.charAt(0), '1');
        if(!validateIPAddress(mod)) { return false; }

        // verify mask doesn't start in the middle of a number
        String toks[] = ip.split("\\.");
        boolean maskFound = false;
        for(int i=0; i<toks.length; i++) {
            // Once one octet is the mask, every later octet must be too, e.g. 1.*.3.4 fails.
            if(toks[i].indexOf(mask) >= 0) {
                if(!toks[i].equals(mask)) { return false; }
                maskFound = true;
            }
            else if(maskFound) {
                return false;
            }
        }
        return true;
    }


    /**
        Checks if a mask range of IP addresses are valid.  The routine assumes
        the addresses has been verified to validate against the mask (see above).
    */
    public static boolean isValidRange(String from, String to) {
        int fromInt[] = convertIPAddress(from, "*", "1");
        int toInt[] = convertIPAddress(to, "*", "255");

        for(int i=0; i<fromInt.length; i++) {
            if(fromInt[i] > toInt[i]) { return false; }
        }
        return true;
    }



    /** Compares two addresses using masks; returns 1, -1 or 0.
    */
    public static int compareTo(String from, String to) {
        // Masks count as 0 on both sides, so 1.2.3.* compares equal to 1.2.3.0.
        int[] addrA = convertIPAddress(from, "*", "0");
        int[] addrB = convertIPAddress(to, "*", "0");
        // Assumes addrB has at least as many octets as addrA.
        for(int i = 0; i<addrA.length; i++) {
            if(addrA[i] > addrB[i]) { return 1; }
            if(addrA[i] < addrB[i]) { return -1; }
            // == goes to next
        }
        return 0;
    }


    /**
        Converts a mask IP address to an array of ints.
        An example is 1.2.3.* and 1.2.3.0 is a valid integer conversion.
    */
    public static int[] convertIPAddress(String ip, String mask, String sub) {
        String[] tokens = ip.split("\\.");
        for(int i=0; i<tokens.length; i++) {
            if(tokens[i].equals(mask)) { tokens[i] = sub; }
        }

        int[] inttoks = new int[tokens.length];
        for(int i=0; i<tokens.length; i++) {
            // Throws NumberFormatException on any token that is neither numeric nor the mask.
            inttoks[i] = Integer.parseInt(tokens[i]);
        }
        return inttoks;
    }


    /**
        Builds an IP address from an array of ints.
    */
    public static String buildIPAddress(int[] tokens) {
        // Returns null unless exactly four octets are given; values are not range-checked.
        if(tokens.length != 4) { return null; }
        StringBuilder buf = new StringBuilder();
        for(int i=0; i<tokens.length; i++) {
            if(i != 0) { buf.append("."); }
            buf.append(tokens[i]);
        }
        return buf.toString();
    }

}
