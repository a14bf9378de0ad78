package com.zennoro.inform.oiu.utils;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Static helpers for null-tolerant string checks, padding, splitting and parsing.
 */
public class Str {

	public static final String COMMA = ",";
	private static final String DoubleEscapeCharacter = "\\";
	private static final String HYPHEN_WITH_BACKSLASH = "\"";

	/**
	 * Is blank.
	 * 
	 * @param str
	 *            the str
	 * @return true, if is blank
	 */
	public static boolean isBlank(String str) {
		
		if (str == null) {
			return true;
		}
		
		char[] chars = str.toCharArray();
		int i = 0, l = chars.length;
		
		//find first character which is not a space
		for (;i<l && Character.isWhitespace(chars[i]);i++);

		// i reaches l only when every character is whitespace, so null, "" and "  \t" all count as
		// blank.
		return i == l;
	}

	
	/**
	 * Limit to chars.
	 * 
	 * @param str
	 *            the str
	 * @param numOfChars
	 *            the num of chars
	 * @return the string
	 */
	public static String limitToChars(String str, int numOfChars) {
		
		String limitedString = "";
		int strLength = 0;
		if (!Str.isBlank(str)) {
			strLength = str.length();
		} else {
			str = "";
		}

		// Pads on the right with spaces to exactly numOfChars, e.g. ("ab", 4) gives "ab  ". Blank
		// input becomes all spaces.
		if (strLength < numOfChars) {
			limitedString = String.format("%1$-" + numOfChars + "s", str);
		} else {
			// Longer input is cut, e.g. ("abcdef", 3) gives "abc". A negative numOfChars throws
			// here.
			limitedString = (str).substring(0, numOfChars);
		}

		return limitedString;
	}

	/**
	 * Gets the int.
	 * 
	 * @param o
	 *            the o
	 * @return the int
	 */
	public static int getInt(Object o) {
		
		try {
			return toInt(o);
		} catch (NumberFormatException e) {
			// Text that cannot be parsed gives 0, so "abc" and "0" give the same result.
			return 0;
		}
	}
	
	/**
	 * To int.
	 * 
	 * @param o
	 *            the o
	 * @return the int
	 */
	public static int toInt(Object o) {

		if (o == null) {
			return 0;
		}

		if (o instanceof Number) {
			// Fractions are truncated, e.g. 3.9 gives 3. A long outside the int range wraps.
			return ((Number)o).intValue();
		}
		
		String s = (o.toString()).trim();

		if (Str.isBlank(s)) {
			return 0;
		}

		// Throws NumberFormatException for "1.5" or for values outside the int range.
		return Integer.parseInt(s);
	}
	
	/**
	 * Split.
	 * 
	 * @param str
	 *            the str
	 * @return the list
	 */
	public static List<String> split (String str) {
		
		return split(str, COMMA);
	}

	/**
	 * Split.
	 * 
	 * @param csl
	 *            the csl
	 * @param token
	 *            the token
	 * @return the list
	 */
	public static List<String> split (String csl, String token) {
		
		// An empty token must be rejected here. indexOf("") would find the same position each time
		// and the loop would never advance.
		if (token == null || token.length() == 0) {
			return new ArrayList<String>();
		}
		
		List<String> ret = new ArrayList<String>(16);

		if (Str.isBlank(csl)) {
			return ret;
		}

		int len = token.length();
		int p1, p = 0;

		// Each piece is trimmed and empty pieces are dropped, e.g. " a,,b ," gives [a, b]. The
		// loop ends after the last piece, once indexOf returns -1.
		for (p1 = 0; p1 != -1;) {
			
			p1 = csl.indexOf(token, p);
			String temp = csl.substring(p, (p1 == -1 ? csl.length() : p1)).trim();

			if (temp.length() > 0) {
				ret.add(temp);
			}
			
			p = p1 + len;
		}

		return ret;
	}	
	
	public static int[] splitInt(String csl, String token) {
		List<String> vect = split(csl, token);
		int l = vect.size();
		int[] ret = new int[l];
		
		for (int i = 0; i < l; i++) {
			// Non-numeric entries become 0, e.g. "1,x,3" gives [1, 0, 3].
			ret[i] = getInt(vect.get(i));
		}

		return ret;
	}
	
	/**
	 * To array.
	 * 
	 * @param value
	 *            the value
	 * @return the string[]
	 */
	public static String[] toArray (String value) {
		
		return toArray(value, COMMA);
	}
	
	/**
	 * To array.
	 * 
	 * @param value
	 *            the value
	 * @param token
	 *            the token
	 * @return the string[]
	 */
	public static String[] toArray (String value, String token) {

		List<String> v = split(value, token);
		return v.toArray(new String[v.size()]);
	}
	
	
	/**
	 * Gets the formatted message.
	 * 
	 * @param message
	 *            the message
	 * @param params
	 *            the params
	 * @return the formatted message
	 */
	public static String getFormattedMessage(String message, Object[] params) {
		
		return MessageFormat.format(message, params);
	}

	
	public static String formatToDecimalNumber(float number, String pattern) {
		
		if (isBlank(pattern)){
			// Up to two fraction digits with no forced integer digit, e.g. 3.14159 gives "3.14"
			// and 0.5 gives ".5".
			pattern = ".##";
		}

		//use java number format to get number upto desired decimal places
        final DecimalFormat myFormatter = new DecimalFormat(pattern);
        
        return myFormatter.format(number);
	}

	
	public static boolean validateForSpecialChar(String str, String symbol) {
		
		// Tests whole-string equality, not containment. Null or blank input never matches.
		if(!isBlank(str) && str.equals(symbol))
			return true;
		else 
			return false;
	}
	
	/**
	 * Validate string for special chars.
	 * 
	 * @param value
	 *            the value
	 * @return true, if validate string for special chars
	 */
	public static boolean isValidValue(String value) {

		// Read as closing/opening pairs: '}'->'{', ']'->'[', ')'->'('. The quote pairs with
		// itself.
		List<Character> specialChars = Arrays.asList('}', '{', ']', '[', ')','(', '"', '"');
		// True while inside a quoted section, i.e. after an odd number of unescaped quotes.
		boolean first = false;
		Map<Character, Character> charMap = new HashMap<Character, Character>();
		Stack<Character> charStack = new Stack<Character>();

		for (int i = 0; i < specialChars.size(); i = i + 2) {

			charMap.put(specialChars.get(i), specialChars.get(i + 1));
		}

		// Null or empty input counts as valid.
		if (value == null || value.isEmpty()) {

			return true;
		} else {

			// Start looping through each character.
			for (int charIndex = 0; charIndex < value.length(); charIndex++) {

				// Store the char.
				Character character = value.charAt(charIndex);

				// Skip an escaped quote (backslash followed by ").
				if (Character.toString(character).equals(DoubleEscapeCharacter) && charIndex + 1 < value.length() && Character.toString(value.charAt(charIndex + 1)).equals(HYPHEN_WITH_BACKSLASH)) {

					// Skips both characters so that an escaped quote never toggles first.
					charIndex++;
					continue;
				}

				// Found "
				if (character.equals('"')) {

					// TOGGLE.
					first = !first;
				}

				// With nothing open, a closing character is only valid if it is an opening quote.
				if (charMap.containsKey(character) && charStack.isEmpty()) {
					if (character.equals('"') && first) {

						charStack.push(character);
						// The continue keeps the opening quote from being pushed a second time
						// below.
						continue;
					} else {

						return false;
					}
				}

				// Check if it's opening character.
				if (charMap.containsValue(character) && !character.equals('"')) {

					// It's opening character: push to the stack.
					charStack.push(character);
				}

				// An opening quote is pushed. A closing quote pops and must find a quote on top,
				// so brackets must nest inside quotes: ("a") is valid, ("a)" is not.
				if (character.equals('"') && first) {

					charStack.push(character);
				} else if (charMap.containsKey(character) && !charStack.isEmpty()) {

					Character pop = charStack.pop();

					// Validate type of opening/closing characters.
					if (!charMap.get(character).equals(pop)) {
						
						if (character.equals('"') && first) {
							
							return false;
						} 
						
						return false;
					}
				}

			}
		}

		// Any opener left unclosed makes the value invalid, e.g. "(a".
		return charStack.isEmpty();
	}
}
