package com.zennoro.inform.comm.tcl.util;

import com.google.common.base.Strings;
import com.zennoro.inform.data.util.DeDuper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Creates an ArrayList that represents Tcl lists by parsing Strings with Tcl
 * list formatting.
 * 
 * The ArrayList <tt>makeList(String tclListString)</tt> method converts a
 * string of characters representing a flattened Tcl list into a nested ArrayList
 * structure. Tcl lists, like all Tcl data, are strings. But, the string can be
 * interpreted as a list. There are five conventions to observe when formatting a
 * Tcl list as a string:
 * 
 * <blockquote> <li>Words are a sequence of characters delimited by spaces (a
 * word may contain spaces if caller uses the Tcl escape (\) or braces ({...}).
 * 
 * <li>Lists are formed as a sequence of words surrounded by braces ({...}).
 * Braces cause the words to be grouped together into one list item.
 * 
 * <li>The Tcl escape character is the backslash character (\) and has four (4)
 * uses.</li> <blockquote>[a] Substitution and grouping characters can be
 * included in list words by using Tcl escape (\) before the substitution and
 * grouping characters. When referenced in the meaning of any Tcl character,
 * "special" will only refer to characters that have special meaning to the Tcl
 * interpreter and not by this implementation. Substitution and grouping
 * characters consist of the eight (8) listed below:
 * 
 * <blockquote> {&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;dollar sign, left
 * square bracket, right square bracket, semi-colon, backslash, left brace,
 * right brace, space } </blockquote>
 * 
 * [b] Tab characters can be included in list words by using the Tcl escape (\)
 * before the tab character. [c] Newline characters can be preceded with the Tcl
 * escape with no effect to the Tcl interpreter.</blockquote>
 * 
 * <li>Tcl escaping can be nested inside of braces. The braces are removed in
 * the interpretation stage and sub-processing works as described in three (3)
 * and below: [a] Newline characters cause the Tcl interpreter to stop
 * processing and return a parse error unless preceded with the Tcl escape (\).</blockquote>
 * <blockquote> When referenced in the meaning of any Tcl string, "special" will
 * refer to the eight (8) Tcl substitution and grouping characters. </blockquote>
 * <blockquote> Because of the number of words retrieved is often used within
 * Tcl scripts to parse the next action, a Tcl list word can have <i>zero</i>
 * characters but not <i>zero</i> words. </blockquote>
 * 
 * There are a couple implementation details to consider when formatting Tcl
 * lists: <li>Limitations of a Tcl interpreter is that the ArrayList data
 * structure cannot be recreated within a single Tcl list string without
 * additional processing. Multiple Tcl lists should be created for complicated
 * structures that should be passed to the Tcl interpreter.
 * 
 * <li>The ArrayList data structure can handle subtle nuances of formatting a
 * Tcl list if appropriate hints (data type) are given to this implementation
 * via the Java data structure. This implementation recognizes <i>words</i> as
 * type String, <i>lists</i> as an ArrayList, <i>word embedded</i> spaces as type
 * String constructed of spaces, and the Tcl escape (\) has been escaped to
 * properly evaluate the substitution and grouping characters.
 * 
 * <li>Sub-lists are allowed subject to the limitations expressed in the above
 * statements.
 * 
 * 
 */
public class TPDTclListMaker {

    /**
     * Parses a Tcl list. Throws IllegalArgumentException if the input has
     * unbalanced braces.
     *
     * @param text
     *            Tcl list
     * @return an ArrayList representation of the Tcl List specified by the
     *         input.
     * @throws IOException
     */
    public static ArrayList<Object> makeList(String text) throws IOException {
	final BufferedReader reader = new BufferedReader(new StringReader(text));
	return makeList(reader, 0, true);
    }

    @SuppressWarnings("resource")
    public static ArrayList<Object> makeList(BufferedReader reader, int level, boolean start) throws IOException {
	boolean firstRead = true;
	final ArrayList<Object> list = new ArrayList<Object>(1);
	int charCode = 0;
	char ch = 0;
	char lastNonWhitespace = 0;
	// A sublist starts as if just after '{', so leading spaces are kept as a space item.
	if (level > 0)
	    lastNonWhitespace = '{';

	boolean escape = false;
	StringBuilder buf = new StringBuilder();
	boolean inword = false;
	LinkedList<Object> items = new LinkedList<Object>();

	if (reader == null) {
	    return null;
	}

	int count = -1;
	int numInterSpaces = 0;
	while ((reader != null) && (charCode = reader.read()) != -1) {
	    if (firstRead) {
		if (TPDTclAuditEntry.auditEntry.get() != null) {
		    TPDTclAuditEntry.auditEntry.get().setTimeForArrayToStartResponding();
		}
		firstRead = false;
	    }
	    ch = (char) charCode;
	    count++;
	    // Only a newline at position 0 of the top-level read is skipped; later newlines end the
	    // top-level list.
	    if (ch == '\n' && start) {
		start = false;
		if (count == 0) {
		    continue;
		}
	    }

	    // Inside braces, newlines are part of the word; at the top level they end the list.
	    if (ch == '\r' || ch == '\n') {
		if (level > 0) {
		    buf.append(ch);
		    escape = false;
		} else {
		    break;
		}
	    } else if (ch == '\\' && !escape) {
		escape = true;
		continue;
	    } else {
		if (!escape && (ch == '{' || ch == '}' || ch == ' ')) {
		    if (inword) { // In a word and found a special char
			String word = DeDuper.intern(buf.toString(), "TPDTclListMaker:makeListA");
			items.add(word);
			inword = false;
			buf = new StringBuilder();
			if (ch == ' ')
			    numInterSpaces = 0;
		    }
		}

		if (!escape && (ch == ' '))
		    numInterSpaces++;

		if (ch == '{' && !escape) {
		    ArrayList<Object> subList = makeList(reader, level + 1, false);
		    // Runs of spaces are kept as space-only strings: two or more between items, or any run
		    // right after an opening brace.
		    if ((numInterSpaces > 0 && lastNonWhitespace == '{') || (numInterSpaces > 1)) {
			items.add(Strings.repeat(" ", numInterSpaces));
		    }
		    numInterSpaces = 0;
		    lastNonWhitespace = '}';
		    if (subList == null) {
			return null;
		    } else {
			items.add(subList);
		    }
		    continue;
		} else if (ch == '}' && !escape) {
		    if (level == 0) {
			throw new IllegalArgumentException("too many }'s");
		    } else {
			if (numInterSpaces > 0)
			    items.add(Strings.repeat(" ", numInterSpaces));
			numInterSpaces = 0;

			list.addAll(items);
			list.trimToSize();
			return list;
		    }
		} else {
		    // An escaped non-special character keeps its backslash; an escaped special one is also
		    // stored with its backslash.
		    if (!SpecialCharHandler.special.contains(ch) && escape) {
			inword = true;
			buf.append('\\');
			buf.append(ch);
		    } else if (escape && ch == '\\') {
			numInterSpaces = 0;
			inword = true;
			buf.append('\\');
			buf.append(ch);
		    } else if (ch != ' ' || escape) {
			if ((numInterSpaces > 1) || (numInterSpaces > 0 && lastNonWhitespace == '{')) {
			    items.add(Strings.repeat(" ", numInterSpaces));
			}
			numInterSpaces = 0;

			inword = true;
			if (escape) {
			    buf.append('\\');
			}
			buf.append(ch);
		    }
		}
		if (ch != ' ')
		    lastNonWhitespace = ch;
		if (escape) {
		    escape = false;
		}
	    }
	}

	// ch is a char, so it never equals -1 and this branch never runs.
	if (ch == -1 && items.size() == 0)
	    return null;
	else if (level > 0) {
	    // Input ended inside a sublist without its closing '}'.
	    throw new IllegalArgumentException("too many {'s");
	} else {
	    list.addAll(items);
	}

	// A final word with no trailing delimiter is added after the space items.
	if (inword) {
	    String word = DeDuper.intern(buf.toString(), "TPDTclListMaker:makeListB");
	    list.add(word);
	}
	list.trimToSize();
	return list;
    }
}
