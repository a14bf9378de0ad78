package com.zennoro.inform.comm.tcl.util;

import gnu.trove.procedure.TCharProcedure;
import gnu.trove.set.hash.TCharHashSet;

import org.apache.commons.lang3.StringUtils;

/**
 * This class holds references to special characters and provides a mechanism to
 * unescape strings.
 *
 */
public class SpecialCharHandler {

    /**
     * Backslash and quote are in the set as well as the Tcl substitution and grouping characters;
     * the list parser uses this set to decide which escaped characters keep their backslash.
     */
    public static final TCharHashSet special = new TCharHashSet();
    static {
	special.add('$');
	special.add('[');
	special.add(']');
	special.add(';');
	special.add('\\');
	special.add('{');
	special.add('}');
	special.add(' ');
	special.add('"');

    }
    private static String[] saLookFor;
    static {
	// Both arrays are sized from the set, so this block has to run after the set is filled.
	saLookFor = new String[special.size()];
    }

    private static String[] saReplacewith;
    static {
	saReplacewith = new String[special.size()];
    }

    private static final CharSequence newLine;
    static {
	newLine = new StringBuilder(1).append('\n');
    }

    private static final CharSequence badNewLine;
    static {
	badNewLine = new StringBuilder().append("\\n");
    }

    static {
	final int[] index = new int[] { 0 };

	// Iteration order of the hash set is unspecified, but the lookup and replacement arrays share
	// one index, so each pair stays matched.
	special.forEach(new TCharProcedure() {
	    @Override
	    public boolean execute(char c) {
		// For example, '$' gives the pair "\$" and "$".
		saLookFor[index[0]] = "\\" + c;
		saReplacewith[index[0]] = "" + c;
		index[0]++;
		return true;
	    }
	});
    }

    /**
     * Removes escape characters if they precede a special character.
     *
     * @param text
     *            the text to unescape
     * @return the unescaped text
     */
    public static String unescape(String text) {
	return StringUtils.replaceEach(text, saLookFor, saReplacewith);
    }

    /**
     * Unescapes special characters and turns escaped "\n" sequences into real
     * newlines.
     *
     * @param event
     *            the event text
     * @return the normalized event text
     */
    public static String normalizeEvent(String event) {
	// Unescaping runs first, so "\\n" becomes "\n" and is then turned into a real newline.
	event = unescape(event);
	return event.replace(badNewLine, newLine);
    }
}
