/*
 * Holds a 64-bit value and converts it between a long, a big-endian byte array or BigInteger, and
 * text of four 4-digit uppercase hex groups. Text, byte and BigInteger input all go through
 * getWWNLong, and toString and toNonHyphenString produce forms it parses back.
 */
package com.zennoro.inform.oiu.utils;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class WWN64 implements Serializable
{
	private static final long serialVersionUID = 1041284193141876887L;
	private long value;

	private static String hexString16(int val)
	{		
		val &= 0xffff;
		val |= 0x10000;
		return Integer.toHexString(val).toUpperCase().substring(1);		
	}

	public void setValue(long value1)
	{
		value = value1;
	}

	public WWN64(WWN64 wwn)
	{
		value = wwn.value;
	}

	public WWN64(byte[] byteArray) {
		// BigInteger reads the bytes as non-negative and prints lowercase hex without leading
		// zeros. Prefixing sixteen zeros and cutting off the raw length keeps exactly the last 16
		// digits, so "abc" becomes thirteen zeros followed by "abc", and longer values keep only
		// their low 64 bits.
		String rawWWN = new BigInteger(1, byteArray).toString(16);
		value = getWWNLong(("0000000000000000" + rawWWN).substring(rawWWN.length()));
	}

	public WWN64(BigInteger val) {
		String rawWWN = val.toString(16);
		value = getWWNLong(("0000000000000000" + rawWWN).substring(rawWWN.length()));
	}
	
	public WWN64(long wwn)
	{
		value = wwn;
	}

	public WWN64(String str)
	{
		value = getWWNLong(str);
	}

	private long getWWNLong(String str) {
		StringTokenizer st = new StringTokenizer(str,"-");
		// Either four hyphen groups or 16 plain digits are accepted. parseInt with radix 16 takes
		// both letter cases, so the padded lowercase digits from the byte and BigInteger
		// constructors parse too.
		if(st.countTokens() == 4)
		{
			// This is valid WWN64 value
		}
		else if(str.length() == 16)
		{
			StringBuffer hyphenated = new StringBuffer(str.substring(0,4));
			for ( int i = 4 ; i < 16 ; i+=4 )
			{
				hyphenated.append("-");
				hyphenated.append(str.substring(i,i+4));
			}			

			st = new StringTokenizer(hyphenated.toString(),"-");
		}
		else
		{
			throw new IllegalArgumentException("Invalid WWN64 String " + str);
		}

		int[] words = new int[4];		
		words[0] = Integer.parseInt(st.nextToken(),16);
		words[1] = Integer.parseInt(st.nextToken(),16);
		words[2] = Integer.parseInt(st.nextToken(),16);
		words[3] = Integer.parseInt(st.nextToken(),16);

		long wwn = words[0] & 0xffff;
		wwn <<= 16;
		wwn |= words[1] & 0xffff;

		wwn <<= 16;
		wwn |= words[2] & 0xffff;

		wwn <<= 16;
		wwn |= words[3] & 0xffff;
		return wwn;
	}
	
	public boolean equals(Object obj)
	{
		// Comparing getClass instead of using instanceof makes subclass instances unequal to
		// instances of this class.
		if(obj != null && obj.getClass() == this.getClass())
		{
			return (value == ((WWN64)obj).value);
		}
		return false;
	}

	public WWN64()
	{		
	}

	public long getValue()
	{
		return value;
	}
	
	public int hashCode()
	{
		// toString depends only on value, so equal objects always hash alike.
		return toString().hashCode();
	}

	public String toString()
	{			
		return hexString16((int)(value >> 48) & 0xffff) + "-" +
			hexString16((int)(value >> 32) & 0xffff) + "-" +
			hexString16((int)(value >> 16) & 0xffff) + "-" +
			hexString16((int)(value >> 00) & 0xffff);
	}

	public String toNonHyphenString()
	{
		return hexString16((int)(value >> 48) & 0xffff) +
			hexString16((int)(value >> 32) & 0xffff) +
			hexString16((int)(value >> 16) & 0xffff) +
			hexString16((int)(value >> 00) & 0xffff);
	}	
}
