/*
 * Parses TCL-style text from a BufferedReader into nested ArrayLists holding strings and sublists,
 * in one of three modes, and passes every character it reads to the parser extension through
 * addToBuffer and writeToFile. In native and raw modes, each '{' starts a recursive call at level
 * + 1 on the same reader, and that call returns at its matching '}'. At level 0, a CR or LF ends
 * the parse and any later characters stay in the reader. Native mode splits words at spaces and
 * can record runs of spaces as space-only entries, while raw mode keeps spaces inside words. Notcl
 * mode only drains the response into the extension.
 */
package com.zennoro.inform.comm.tcl.util;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.util.DeDuper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Class to traverse a character stream (read from a buffered reader) collecting TCL
 * style structured data (lists of strings and lists). The native parsing in this
 * class keeps spaces outside of the {} braces separated.
 */
public class TPDTclListMaker2 {

    private static Logger logger = Logger.getLogger(TPDTclListMaker2.class);

    /**
     * Starts at level 0 with start true, so a line feed as the very first character is skipped
     * instead of ending the list.
     */
    public static ArrayList<Object> makeListNative(TPDTclParserExt ext, String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));

        return makeListNative(ext, reader, 0, true);
    }

    public static ArrayList<Object> makeListRaw(TPDTclParserExt ext, String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));

        return makeListRaw(ext, reader, 0, true);
    }

    public static ArrayList<Object> makeListNotcl(TPDTclParserExt ext, String text) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(text));

        return makeListNotcl(ext, reader, 0, true);
    }

    /**
     * Copies the response into the extension without parsing it. The returned list is always
     * empty, and null is returned when the reader is null or gives no first character. The first
     * read blocks. After it, up to 10 rounds each sleep one second and then drain whatever is
     * ready. Polling stops after the first round that reads anything, so if data first shows up in
     * round 3, about 3 seconds are spent and anything arriving later is left in the reader.
     */
    public static ArrayList<Object> makeListNotcl(TPDTclParserExt ext, BufferedReader reader, int level, boolean start)
            throws IOException {
        Preconditions.checkNotNull(ext, "Illegal parser extension: NULL");

        ArrayList<Object> list = new ArrayList<Object>(1);
        int ich = 0;
        char ch = 0;
        int bytesRead = 0;

        LinkedList<Object> acc = new LinkedList<Object>();

        if (reader == null)
            return null;

        //Initial blocking read until we get the first byte
        logger.info("** Before read 1 byte");
        if (reader != null) {
            // read() blocks until a character arrives or the stream ends.
            if ((ich = reader.read()) != -1)
            {
                // Marks the current audit entry, when one is set, once the first character has
                // arrived.
                if (TPDTclAuditEntry.auditEntry.get() != null) {
                    TPDTclAuditEntry.auditEntry.get().setTimeForArrayToStartResponding();
                }
                ch = (char) ich;
                ext.addToBuffer(ch);
                ext.writeToFile(ch);
                bytesRead++;
            }
        }
        logger.info("** After read 1 byte: " + bytesRead);

        // An empty stream gives null rather than an empty list.
        if (bytesRead == 0) {
            return null;
        }

        int readCount = 0;

        boolean readFlag = false;

        int count = 0;
        while ((count < 10) && !readFlag) {
            //Sleep for a whole second and see if we get a response
            //we've already read the first character
            mySleep(1000);

            logger.info("** Before read loop");
            // ready() is true only while a read will not block, so this inner loop takes just the
            // data already buffered.
            while (reader != null && reader.ready()) {

                if ((ich = reader.read()) != -1) {
                    ch = (char) ich;
                    ext.addToBuffer(ch);
                    ext.writeToFile(ch);
                    readFlag = true;
                    bytesRead++;
                } else {
                    break;
                }
            }
            logger.info("** After read loop .  readFlag: " + readFlag + " bytesRead:  " + bytesRead);
            count++;
        }

        logger.info("** Final read loop .  readFlag: " + readFlag + " bytesRead:  " + bytesRead);

        return list;
    }

    private static void mySleep(long millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so callers can still see the interrupt, which the early
            // wake-up would otherwise swallow.
            Thread.currentThread().interrupt();
            logger.warn("Interrupted");
        }
    }

    /**
     * Parses one list level and keeps escapes verbatim: a backslash and the character after it are
     * both written into the word. Unescaped spaces do not end a word; a word ends only at a brace,
     * a line break or the end of input. For example, "x y {z}" gives ["x y", ["z"]].
     */
    public static ArrayList<Object> makeListRaw(TPDTclParserExt ext, BufferedReader reader, int level, boolean start)
            throws IOException {
        Preconditions.checkNotNull(ext, "Illegal parser extension: NULL");

        ArrayList<Object> list = new ArrayList<Object>(1);
        int ich = 0;
        char ch = 0;
        boolean escape = false;

        StringBuilder buf = new StringBuilder();
        boolean inword = false;

        LinkedList<Object> acc = new LinkedList<Object>();

        if (reader == null)
            return null;

        int count = -1;

        int numInterSpaces = 0;

        while (reader != null && (ich = reader.read()) != -1) // read all remaining data from reader, including spaces between '{' and '}'
        {
            ch = (char) ich;

            count++;
            ext.addToBuffer(ch);
            ext.writeToFile(ch);
            // Only a line feed that is the first character read is skipped. A later line feed seen
            // while start is still true falls through and ends the top-level list.
            if ((ch == '\n') && start) {
                start = false;
                if (count == 0) {
                    continue;
                }
            }

            // Inside braces, line breaks are kept in the word buffer instead of ending the parse.
            if (ch == '\r' || ch == '\n') {
                if (level > 0) {
                    buf.append(ch);
                    continue;
                }
                // At level 0, a line break ends the list and the rest of the line is not read.
                break;
            }

            if (ch == '\\' && !escape) {
                escape = true;
                continue;
            }

            // A brace closes the pending word, trimmed, so "x y " before '{' becomes "x y".
            if ((!escape) && (ch == '{' || ch == '}') && inword) {
                String word = DeDuper.intern(buf.toString().trim(), "TPDTclListMaker:makeListA");
                acc.add(word);
                inword = false;
                buf = new StringBuilder();
            }

            if (ch == '{' && !escape) {
                // The nested call reads from the shared reader up to and including the matching
                // '}', and this loop then carries on after it.
                ArrayList<Object> subList = makeListRaw(ext, reader, level + 1, false);
                if (subList == null) {
                    return null;
                }
                acc.add(subList);
                continue;
            }

            if (ch == '}' && !escape) {
                if (level == 0) {
                    // A '}' with no open brace at the top level is rejected.
                    throw new IllegalArgumentException("too many }'s");
                }

                if (numInterSpaces > 0) {
                    acc.add(Strings.repeat(" ", numInterSpaces));
                }

                list.addAll(acc);
                list.trimToSize();
                return list;
            }

            if ((!SpecialCharHandler.special.contains(ch) || ch == ' ') && escape) {
                inword = true;
                buf.append('\\');
                buf.append(ch);
            } else if (escape && ch == '\\') {
                inword = true;
                buf.append('\\');
                buf.append(ch);
            } else if (ch == ' ' && !escape) {
                // Spaces are kept only once a word has started, so leading spaces are dropped.
                if (ch == ' ' && inword) {
                    buf.append(ch);
                }
            } else {
                inword = true;
                if (escape) {
                    buf.append('\\');
                }
                buf.append(ch);
            }
            if (escape) {
                escape = false;
            }

        }

        if (ch == -1 && acc.size() == 0) {
            return null;
        }

        // Reaching the end of the stream while nested means a '{' was never closed.
        if (level > 0) {
            throw new IllegalArgumentException("too many {'s");
        }

        list.addAll(acc);
        // A word still pending at the end is added untrimmed, after all accumulated entries.
        if (inword) {
            String word = DeDuper.intern(buf.toString(), "TPDTclListMaker:makeListB");
            list.add(word);
        }

        list.trimToSize();
        return list;
    }

    /**
     * Parses one list level, with words split at unescaped spaces and braces. A run of spaces
     * becomes a space-only entry when it is longer than one space, when it directly follows an
     * opening '{', or when it comes just before '}'. For example, "a b" gives ["a", "b"], but "a
     * b" gives ["a", "  ", "b"]. Escaped characters are kept with their backslash.
     */
    public static ArrayList<Object> makeListNative(TPDTclParserExt ext, BufferedReader reader, int level, boolean start)
            throws IOException {
        boolean firstRead = true;

        Preconditions.checkNotNull(ext, "Illegal parser extension: NULL");

        ArrayList<Object> list = new ArrayList<Object>(1);
        int ich = 0;
        char ch = 0;
        char lastNonWhitespace = 0;

        // Inside braces, the opening '{' counts as the previous visible character, so "{ x}"
        // yields [" ", "x"] and the leading space is kept.
        if (level > 0) {
            lastNonWhitespace = '{';
        }

        boolean escape = false;

        StringBuilder buf = new StringBuilder();
        boolean inword = false;

        LinkedList<Object> acc = new LinkedList<Object>();

        if (reader == null)
            return null;

        int count = -1;

        int numInterSpaces = 0;

        while (reader != null && (ich = reader.read()) != -1) // read all remaining data from reader, including spaces between '{' and '}'
        {
            // Marks the audit entry only on the first character this call reads.
            if (firstRead) {
                if (TPDTclAuditEntry.auditEntry.get() != null) {
                    TPDTclAuditEntry.auditEntry.get().setTimeForArrayToStartResponding();
                }
                firstRead = false;
            }

            ch = (char) ich;

            count++;
            ext.addToBuffer(ch);
            ext.writeToFile(ch);
            if ((ch == '\n') && start) {
                start = false;
                if (count == 0) {
                    continue;
                }
            }

            if (ch == '\r' || ch == '\n') {
                if (level > 0) {
                    buf.append(ch);
                    continue;
                }
                break;
            }

            if (ch == '\\' && !escape) {
                escape = true;
                continue;
            }

            if ((!escape)
                && (ch == '{' || ch == '}' || ch == ' ')
                && (inword == true)) {
                String word = DeDuper.intern(buf.toString(), "TPDTclListMaker:makeListA");
                acc.add(word);
                inword = false;
                buf = new StringBuilder();
                // The word-ending space restarts the count, and the check below then counts that
                // space as 1.
                if (ch == ' ') {
                    numInterSpaces = 0;
                }
            }

            if (!escape && (ch == ' ')) {
                numInterSpaces++;
            }

            if (ch == '{' && !escape) {
                ArrayList<Object> subList = makeListNative(ext, reader, level + 1, false);

                // numInterSpaces is local, so it still counts the spaces before this '{' even
                // though it is checked after the nested call returns. The spaces entry goes into
                // acc before the sublist.
                if ((numInterSpaces > 0 && lastNonWhitespace == '{') || numInterSpaces > 1) {
                    acc.add(Strings.repeat(" ", numInterSpaces));
                }

                numInterSpaces = 0;
                // The nested call consumed the matching '}', which is now the last visible
                // character.
                lastNonWhitespace = '}';

                if (subList == null) {
                    return null;
                }
                acc.add(subList);
                continue;
            }

            if (ch == '}' && !escape) {
                if (level == 0) {
                    throw new IllegalArgumentException("too many }'s");
                }

                // Spaces just before '}' are kept even when there is only one.
                if (numInterSpaces > 0) {
                    acc.add(Strings.repeat(" ", numInterSpaces));
                }

                numInterSpaces = 0;

                list.addAll(acc);
                list.trimToSize();
                return list;
            }

            if (!SpecialCharHandler.special.contains(ch) && escape) {
                inword = true;
                buf.append('\\');
                buf.append(ch);
            } else if (escape && ch == '\\') {
                numInterSpaces = 0;
                inword = true;
                buf.append('\\');
                buf.append(ch);
            } else if (ch == ' ' && !escape) {
                // Unescaped spaces are only counted above
            } else {
                // A single space between two words is dropped as a plain separator; longer runs,
                // or a run right after '{', are kept.
                if ((numInterSpaces > 1) || (numInterSpaces > 0 && lastNonWhitespace == '{'))
                {
                    acc.add(Strings.repeat(" ", numInterSpaces));
                }
                numInterSpaces = 0;
                inword = true;
                if (escape) {
                    buf.append('\\');
                }
                buf.append(ch);
            }

            // Spaces never update lastNonWhitespace, so it always holds the last visible
            // character.
            if (ch != ' ') {
                lastNonWhitespace = ch;
            }

            if (escape) {
                escape = false;
            }

        }

        if (ch == -1 && acc.size() == 0) {
            return null;
        }

        if (level > 0) {
            throw new IllegalArgumentException("too many {'s");
        }

        list.addAll(acc);
        // Trailing spaces at the end of the top level are not emitted; only a pending word is
        // added.
        if (inword) {
            String word = DeDuper.intern(buf.toString(), "TPDTclListMaker:makeListB");
            list.add(word);
        }

        list.trimToSize();
        return list;
    }
}
