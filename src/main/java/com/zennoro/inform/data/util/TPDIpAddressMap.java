package com.zennoro.inform.data.util;

import java.math.BigInteger;

/**
* <p> Utility class to convert IPv6 address to its equivalent Hexadecimal format.
* In addition, it also includes methods for other necessary conversions of different IP-address formats.
*</p>
  */


public class TPDIpAddressMap{
	
	/**
	 * Returns the IPV6 netmask in hexadecimal notation for the given prefix length.
	 * @param prefix string IP-address prefix length in bits
	 * @return the hexadecimal netmask for the given prefix length
	 */
	public static String getHexadecimalValue(String prefix){
		String hexaValue = "";
		String hexaVal = "";
		String bitsVal = "";
		// The mask is always 128 chars, so the 32 four-bit slices below exactly cover it; a prefix
		// above 128 makes it longer and the extra bits are ignored.
		bitsVal = getBinValue(prefix);
		String[] bitsArray = new String[32];
		String[] hexarray = new String[8];
		
		int j = 0;
		for(int i = 0; i<32; i++){
			bitsArray[i] = bitsVal.substring(j, j+4);
			j = j+4;
		}
		for(int i = 0; i<bitsArray.length;i++){
			hexaVal = hexaVal+getHexValue(bitsArray[i]);
		}
		int j1 = 0;
		for(int i = 0; i<8; i++){
			hexarray[i] = hexaVal.substring(j1, j1+4);
			j1 = j1+4;
		}
		for(int i = 0; i<8; i++){
			hexaValue = hexaValue+hexarray[i]+":";
		}
		// Drops the trailing colon; prefix 64 gives "ffff:ffff:ffff:ffff:0000:0000:0000:0000".
		hexaValue = hexaValue.substring(0,hexaValue.length()-1);
		return hexaValue;
	}
	
	/**
	 * Returns binary value of the given hexadecimal value.
	 * @param bit string hexadecimal value which is to be converted to binary
	 * @return the binary value of the given hexadecimal value
	 */
	public static String getBinaryValue(String bit){
	    	// BigInteger.toString(2) drops leading zeros, so hex "3" gives "11" and callers must
	    	// left-pad to four bits before using it as a nibble.
	    	String binValue = new BigInteger(bit, 16).toString(2);
	    	return binValue;
	    }
	
	/**
	 * Returns hexadecimal value of the given output value.
	 * @param str string value which is to be converted to hexadecimal
	 * @return the hexadecimal value of the given output value
	 */
	public static String getHexValue(String str){
	    	String hexValue = "";
	    	// Leading zero nibbles collapse too: "0000" gives "0", so each four-bit group always
	    	// yields exactly one hex digit.
	    	hexValue = new BigInteger(str, 2).toString(16);
	    	return hexValue;
	    }
	    
	/***
	 * Returns the 128-bit binary mask for the given prefix length
	 * @param prefix string IP-address prefix length in bits
	 * @return the binary mask of the given prefix length
	 */
	
	public static String getBinValue(String prefix){
	    	String binValue = "";
	    	int steps = 0;
	    	// A non-numeric prefix throws NumberFormatException; a negative one yields an all-zero
	    	// mask.
	    	int prefixInt = Integer.parseInt(prefix);
	    	for(int i=0; i<prefixInt; i++){
	    		binValue = binValue+"1"; 
	    	}
	    	steps = 128 - binValue.length();
	    	for(int i= 0; i <steps; i++){
	    		binValue = binValue+"0";     		
	    	}
	    	return binValue;
	    }
	    
	    /**
		 * Returns the shortened network address of an IPV6 address.
		 * @param ipAddress string IP-address for which shortened value needs to be calculated.
		 * @param prefix string netmask in full hexadecimal notation
		 * @return the shortened IPV6 network address, or "::" if the address is "::" or the netmask is all zeros.
		 */
		
	    public static String shortenedIPV6Address(String ipAddress, String prefix){		    	
		    String[] ipAddressArray = new String[0] ; 
		    String[] ipAddressArr = new String[0] ; 
		    String [] ipPrefixArray = new String[0];
		    int len = 0;
		    String shortValue ="";
		    // Both the unspecified address and an all-zero mask short-circuit to "::" without any
		    // bit work.
		    if(!ipAddress.equalsIgnoreCase("::") && !prefix.equalsIgnoreCase("0000:0000:0000:0000:0000:0000:0000:0000")){
		    
		    ipAddressArray = ipAddress.split(":");
		    // Case "a::b": "::" expands to one ":0:" run per missing group. The count below treats
		    // the empty slots from split as absent, so "1::2" has len 2 and gets six zero groups.
		    if((ipAddress.contains("::") && ipAddress.charAt(ipAddress.length()-1)!=':')){
				String addZeros = ":";
				for(int i=0; i<ipAddressArray.length; i++){
					if(!ipAddressArray[i].isEmpty()){
							len++;
					}
				}
				for(int i=0; i<(8-len); i++){
					addZeros = addZeros+"0";
					addZeros = addZeros +":";
				}
				ipAddress = ipAddress.replace("::", addZeros);
			}
		    
		    // Case "a::": split drops trailing empty strings, so only real groups are counted; the
		    // trailing colon is trimmed so the expansion does not end in "::". len carries over
		    // from the branch above, which is skipped whenever this one applies.
		    if((ipAddress.contains("::") && ipAddress.charAt(ipAddress.length()-1)==':')){
				String addZeros = ":";
				for(int i=0; i<ipAddressArray.length; i++){
					if(!ipAddressArray[i].isEmpty()){
							len++;
					}
				}
				for(int i=0; i<(8-len); i++){
					addZeros = addZeros+"0";
					addZeros = addZeros +":";
				}
				addZeros = addZeros.substring(0, addZeros.length()-1);
				ipAddress = ipAddress.replace("::", addZeros);
			}
		   
		    // A leading "::" expansion leaves one stray colon at the front; removing it keeps the
		    // split to eight groups.
		    if(ipAddress.startsWith(":")){
		    	ipAddress = ipAddress.substring(1, ipAddress.length());
		    }
		    ipAddressArr = ipAddress.split(":");
		    for(int i=0; i<ipAddressArr.length; i++){
				// Each group is padded to four hex digits so the joined string is 32 digits, one
				// per slot of ipArray and preArray.
				if(ipAddressArr[i].length() < 4){
					int steps = ipAddressArr[i].length();
					for(int j=0; j<(4-steps); j++){
						ipAddressArr[i] = "0"+ipAddressArr[i];
					}
		    	}
		    }
		    
		    String bitsIpAddress = "";
		    for(int i=0; i<ipAddressArr.length; i++){
				bitsIpAddress = bitsIpAddress + ipAddressArr[i];
			}
		    String bitsPrefix = "";
		    ipPrefixArray = prefix.split(":");
		    for(int i=0; i<ipPrefixArray.length; i++){
		    	bitsPrefix = bitsPrefix+ ipPrefixArray[i];
		    }
		    
		    char[] ipaddress = bitsIpAddress.toCharArray(); 
		    char[] prefixLength = bitsPrefix.toCharArray();
		    String[] ipArray = new String[32];
		    String andResult = "";
		    // The ipArray has 32 slots; an address that does not expand to exactly eight groups
		    // either overflows it or leaves nulls that fail in the padding loop.
		    for(int i=0; i<ipaddress.length; i++){
				ipArray[i] = getBinaryValue(String.valueOf(ipaddress[i]));
			}
			for(int i=0; i<ipArray.length; i++){
				if(ipArray[i].length() < 4){
					int steps = ipArray[i].length();
					for(int j=0; j<(4-steps); j++){
						ipArray[i] = "0"+ipArray[i];
					}
				}
			}
			String[] preArray = new String[32];
			for(int i=0; i<prefixLength.length; i++){
				preArray[i] = getBinaryValue(String.valueOf(prefixLength[i]));
			}
			for(int i=0; i<preArray.length; i++){
				if(preArray[i].length() < 4){
					int steps = preArray[i].length();
					for(int j=0; j<(4-steps); j++){
						preArray[i] = "0"+preArray[i];
					}
				}
			}
			for(int i=0; i<ipArray.length; i++){
				for(int j=0; j<4; j++){
			    	// Bitwise AND of address and mask, one bit char at a time, giving 128 chars of
			    	// network address.
			    	int ipAndPre = Integer.parseInt(String.valueOf(ipArray[i].charAt(j))) & Integer.parseInt(String.valueOf(preArray[i].charAt(j)));
			    	andResult = andResult + ipAndPre;
				}
			}
			String[] bitsArray = new String[32];
			int j=0;
			for(int i=0; i<32; i++){
				bitsArray[i] = andResult.substring(j, j+4);
				j = j+4;
			}
			String[] hexArray = new String[32];
			for(int i=0; i<bitsArray.length; i++){
				hexArray[i] = getHexValue(bitsArray[i]);
			}
			String networkAddress = "";
			for(int i=0; i<hexArray.length; i++){
				networkAddress = networkAddress+hexArray[i];
			}
		    String hexaValue = "";
		    String[] netAddr = new String[8];
		    int j1 = 0;
			for(int i = 0; i<8; i++){
				netAddr[i] = networkAddress.substring(j1, j1+4);
				j1 = j1+4;
			}
			// Leading zeros are stripped per group: "0db8" becomes "db8", "0000" becomes "0".
			for(int i = 0; i<8; i++){
				if(netAddr[i].equals("0000")){
					netAddr[i] = "0";
				}else if(netAddr[i].startsWith("0")){
					while(netAddr[i].startsWith("0")){
						netAddr[i] = netAddr[i].substring(1);
					}

				}
			}
			for(int i = 0; i<8; i++){
				hexaValue = hexaValue+netAddr[i]+":";
			}
			shortValue = hexaValue.substring(0,hexaValue.length()-1);
		    if(shortValue.equalsIgnoreCase("0:0:0:0:0:0:0:0")){
		    	shortValue = "::";
		    }else{
		    	// Only the first run of two or more zero groups is compressed to "::", matching
		    	// the rule that "::" may appear once. If the address starts with zeros the run is
		    	// "0:"-shaped; otherwise ":0"-shaped.
		    	if(shortValue.startsWith("0")){
		    		shortValue = shortValue.replaceFirst("(?<![0-9a-fA-F])(0:){2,8}", "::");
		    	}else{
		    		shortValue = shortValue.replaceFirst("(:0){2,8}", "::");
		    	}
		    	// Compressing a run at the end can leave ":::" next to a separator; it is folded
		    	// back to "::".
		    	if(shortValue.contains(":::")){
		    		shortValue = shortValue.replace(":::", "::");
					
		    	}
		    }
		    }else{
		    	shortValue = "::";
		    }
		    return shortValue;
	}
	  
//--------------------------------------------------Start:Shortening IPV4 address------------------------------------------------------------------
	    
    public static String shortenedIPV4Address(String ipAddress, String prefix){
    	String[] ipAddressArray = new String[0]; 
	    String[] ipAddressArray1 = new String[0] ;
	    String bitsPrefix = "";
	    String bitsIp = "";
	    // The IPv4 address must be dotted-decimal with four octets; each becomes eight padded
	    // bits, 32 in total.
	    bitsIp = decimalToBinary(ipAddress);
	    // A dotted prefix is a full netmask; otherwise it is a length, and getBinValue returns 128
	    // bits of which only the first 32 are used.
	    if(prefix.contains(".")){
	    	bitsPrefix = decimalToBinary(prefix);     	
	    }else{
	    	bitsPrefix = getBinValue(prefix); 
	    }
	    bitsIp.toCharArray();
	    bitsPrefix.toCharArray();
	    String andResult = "";
	    for(int i=0; i<bitsIp.length(); i++){
	    	int ipAndPre = Integer.parseInt(String.valueOf(bitsIp.charAt(i))) & Integer.parseInt(String.valueOf(bitsPrefix.charAt(i)));
	    	andResult = andResult + ipAndPre;
	    }
	    String[] bitsArrayAfterAnd = new String[4];
        bitsArrayAfterAnd[0] = andResult.substring(0, 8);
        bitsArrayAfterAnd[1] = andResult.substring(8, 16);
        bitsArrayAfterAnd[2] = andResult.substring(16, 24);
        bitsArrayAfterAnd[3] = andResult.substring(24, 32);
        for(int i=0;i<bitsArrayAfterAnd.length;i++){
        	bitsArrayAfterAnd[i] = binaryToDecimal(bitsArrayAfterAnd[i]);
        }
        String netAddress = "";
        for(int i=0;i<bitsArrayAfterAnd.length; i++){
        	netAddress = netAddress +bitsArrayAfterAnd[i]+ ".";
        }
        netAddress = netAddress.substring(0, netAddress.length()-1);
        return netAddress;
    }	
    
    public static String decimalToBinary(String ipaddress){
		
		String[] octetArray = ipaddress.split("\\.");
		String completeIP = "";
		String fillWithZero = "";
		for (String octet : octetArray) {
			// Octets above 255 yield more than eight bits and shift the whole string; no range
			// check is made.
			int oct = Integer.parseInt(octet);
			String binaryOctet = Integer.toBinaryString(oct);
			int textsLen = 8 - binaryOctet.length();
			if (textsLen > 0) {
				fillWithZero = "";
				for (int k = 0; k < textsLen; k++) {

					fillWithZero = fillWithZero + 0;
				}

			}
			// 10 becomes "00001010".
			completeIP = completeIP + fillWithZero + binaryOctet;
			fillWithZero = "";

		}
		return completeIP;
	}

    public static String binaryToDecimal(String ipaddress) {
		return String.valueOf(Integer.parseInt(ipaddress, 2));

	} 
    
   
}
