/*
 * Holds a 128-bit value as two 64-bit halves and converts it to and from text made of eight
 * 4-digit uppercase hex groups. The String constructor accepts three forms: hyphenated, 32 plain
 * digits or 16 plain digits. It packs the groups into hiVal and then loVal. toString and
 * toNoHyphenString write the same groups back, so their output parses again to an equal object.
 */
package com.zennoro.inform.oiu.utils;

import java.util.StringTokenizer;

public class WWN128
{
	private long hiVal;
	private long loVal;

	/**
	 * Always yields exactly four digits: masking keeps 16 bits, and setting bit 16 forces a fifth
	 * leading digit that substring drops, so 0xA becomes 0x1000A, then "1000A", then "000A".
	 */
	private static String hexString16(int val)
	{		
		val &= 0xffff;
		val |= 0x10000;
		return Integer.toHexString(val).toUpperCase().substring(1);		
	}

	public static String hexString64(long val)
	{		
		return hexString16((int)(val >> 48) & 0xffff) + "-" +
			hexString16((int)(val >> 32) & 0xffff) + "-" +
			hexString16((int)(val >> 16) & 0xffff) + "-" +
			hexString16((int)(val >> 00) & 0xffff);		
	}

	public static String hexNoHyphenString64(long val)
	{		
		return hexString16((int)(val >> 48) & 0xffff) +
			hexString16((int)(val >> 32) & 0xffff) +
			hexString16((int)(val >> 16) & 0xffff) +
			hexString16((int)(val >> 00) & 0xffff);
	}

	public void setHiVal(long hiVal1)
	{
		hiVal = hiVal1;
	}

	public void setLoVal(long loVal1)
	{
		loVal = loVal1;
	}

	public WWN128(long hiValIn,long loValIn)
	{
		hiVal = hiValIn;
		loVal = loValIn;
	}

	public WWN128()
	{		
	}

	public WWN128(String str)
	{
		StringTokenizer st = new StringTokenizer(str,"-");
		// Eight hyphen-separated groups are parsed as given. A 32-digit string is cut into eight
		// groups. A 16-digit one is cut into four groups and padded with four zero groups, so
		// "0123456789ABCDEF" sets hiVal to 0x0123456789ABCDEF and loVal to 0.
		if(st.countTokens() == 8)
		{
			// This is valid WWN128 value
		}
		else if(str.length() == 32)
		{
			StringBuffer hyphenated = new StringBuffer(str.substring(0,4));
			for ( int i = 4 ; i < 32 ; i+=4 )
			{
				hyphenated.append("-");
				hyphenated.append(str.substring(i,i+4));
			}			

			st = new StringTokenizer(hyphenated.toString(),"-");			
		}
		else if(str.length() == 16)
		{
			StringBuffer hyphenated = new StringBuffer(str.substring(0,4));
			for ( int i = 4 ; i < 16 ; i+=4 )
			{
				hyphenated.append("-");
				hyphenated.append(str.substring(i,i+4));
			}
			hyphenated.append("-0000-0000-0000-0000");

			st = new StringTokenizer(hyphenated.toString(),"-");
		}
		else
		{
			throw new IllegalArgumentException("Invalid WWN128 String " + str);
		}		 
				
		int[] words = new int[8];		
		words[0] = Integer.parseInt(st.nextToken(),16);
		words[1] = Integer.parseInt(st.nextToken(),16);
		words[2] = Integer.parseInt(st.nextToken(),16);
		words[3] = Integer.parseInt(st.nextToken(),16);
		words[4] = Integer.parseInt(st.nextToken(),16);
		words[5] = Integer.parseInt(st.nextToken(),16);
		words[6] = Integer.parseInt(st.nextToken(),16);
		words[7] = Integer.parseInt(st.nextToken(),16);

		// The first group becomes the most significant 16 bits of hiVal, and the last four groups
		// fill loVal in the same order.
		long wwn = words[0] & 0xffff;
		wwn <<= 16;
		wwn |= words[1] & 0xffff;

		wwn <<= 16;
		wwn |= words[2] & 0xffff;

		wwn <<= 16;
		wwn |= words[3] & 0xffff;
		hiVal = wwn;

		wwn = words[4] & 0xffff;
		wwn <<= 16;
		wwn |= words[5] & 0xffff;

		wwn <<= 16;
		wwn |= words[6] & 0xffff;

		wwn <<= 16;
		wwn |= words[7] & 0xffff;	
		loVal = wwn;
	}

	public boolean equals(Object obj)
	{
		if(obj instanceof WWN128)
		{
			return ((hiVal == ((WWN128)obj).hiVal) && (loVal == ((WWN128)obj).loVal));
		}
		return false;
	}

	public long getHiVal()
	{
		return hiVal;
	}

	public long getLoVal()
	{
		return loVal;
	}

	public String toString()
	{
		return hexString64(hiVal) + "-" + hexString64(loVal);
	}

	public String toNoHyphenString()
	{
		return hexNoHyphenString64(hiVal) + hexNoHyphenString64(loVal);
	}

	/**
	 * Gives only the low half as 16 digits; passed back to the String constructor, those digits
	 * would land in hiVal, since 16-digit input fills the high half.
	 */
	public String toNoHyphenLoString()
	{
		return hexNoHyphenString64(loVal);
	}

	public int hashCode()
	{
		// XORs the upper and lower 32 bits of both halves, so objects that equals finds equal half
		// by half also get equal hashes.
		return (int)(hiVal >> 32 ^ hiVal ^ loVal >> 32 ^ loVal);
	}
}
