package com.zennoro.inform.comm.tcl.translator.creators;

/**
 * Enumerates all the words in a CharSequence like a stream, one at a time.
 */
public class CharSequenceStream {
    private final String charSequence;
    private int position = 0;

    /**
     * @param charSequence to turn into a stream.
     */
    CharSequenceStream(final String charSequence) {
        this.charSequence = charSequence;
    }

    /** Determines if the CharSequenceStream is empty. Returns 'true' if so, else 'false'. */
    boolean isEmpty() {
        return (null == charSequence) || (0 == charSequence.length());
    }

    /** Gets the next space-separated token in the CharSequence */
    String getNext() {
        while(position < charSequence.length() && charSequence.charAt(position) == ' ') {
            position++;
        }
        final int startToken = position;
        // Reads up to the next space or the end; runs of spaces count as one separator, so "a  b"
        // yields "a" then "b".
        while(position < charSequence.length() && charSequence.charAt(position) != ' ') {
            position++;
        }
        // Returns "" once the input is used up, so callers detect the end by an empty token.
        return charSequence.substring(startToken, position);
    }
}
