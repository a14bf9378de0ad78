/*
 * Checks how TclSocketReader turns the array's text answers into a TPDCliResponse. Each answer is
 * a status number followed by a braced body. The reader keeps taking lines until the braces
 * balance, so a value may span lines, and then splits the body into objects by top-level group.
 * The command set on the reader changes the split: for getsysmgr the body becomes a single object.
 * Reading stops at the end of one answer, so the next answer stays on the stream.
 */
package com.zennoro.inform.comm.tcl.translator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class TclSocketReaderTest {

    /**
     * Builds a reader for one command with a fixed user name; the stream is given separately on
     * each readResponse call.
     */
    private static TclSocketReader reader(String commandName) {
        TclSocketReader reader = new TclSocketReader();
        reader.setUsername("tester");
        reader.setCommand(TclCommandBuilder.newBuilder(commandName).build());
        return reader;
    }

    @Test
    void answerSpreadOverLinesIsReadUntilBracesBalanceAndSplitIntoObjects() throws IOException {
        BufferedReader in = new BufferedReader(new StringReader("0 {{vol1 {first line\nsecond line}} {vol2 20}}\n0 {}\n"));

        // The first line ends inside a brace group, so a second line is read, and the value keeps
        // its newline.
        TPDCliResponse response = reader("getvv").readResponse(false, in);

        assertTrue(response.isStateOK());
        assertEquals(2, response.getObjectsListSize());
        // getString(1) is the second field of the first object, the braced text across both lines.
        assertEquals("first line\nsecond line", response.getObjectList(0).getString(1));
        assertEquals("vol2", response.getObjectList(1).getString(0));
        // the next answer on the stream is left unread
        assertEquals("0 {}", in.readLine());
    }

    @Test
    void noStripCommandTakesTheDataGroupsAsOneObject() throws IOException {
        TPDCliResponse response = reader("getsysmgr")
                .readResponse(false, new BufferedReader(new StringReader("0 {startup_done {}}\n")));

        assertEquals(1, response.getObjectsListSize());
        assertEquals("startup_done", response.getObjectList(0).getString(0));
    }

    @Test
    void oneCharacterAnswerIsOneObjectAndEmptyAnswerNone() throws IOException {
        BufferedReader in = new BufferedReader(new StringReader("0 {7}\n0 {}\n"));

        // Two readers take their answers in turn from the same stream.
        TPDCliResponse one = reader("startfsav").readResponse(false, in);

        assertEquals(1, one.getObjectsListSize());
        // The one-character body "7" stays a single object and is not split further.
        assertEquals("7", one.toStringNoBrackets(false)); // a scan id, as startFsAntivirusScan reads it
        // "0 {}" has no groups, so this response holds no objects.
        assertTrue(reader("getfsdns").readResponse(false, in).isEmpty());
    }

    @Test
    void errorStatusIsNotOk() throws IOException {
        TPDCliResponse response = reader("getvv")
                .readResponse(false, new BufferedReader(new StringReader("1 {no such volume}\n")));

        assertFalse(response.isStateOK());
        // Status 1 gives COMMAND_ERROR whatever the body text says.
        assertEquals(TclResponseState.COMMAND_ERROR, response.getState());
    }
}
