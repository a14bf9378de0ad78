/*
 * Checks how TclCommandBuilder renders commands as Tcl text, and how TPDTclFormatUtil masks a
 * password inside a login command. A command with no arguments is its bare name. Once it has any
 * argument, the whole command is wrapped in braces, and each argument is quoted according to its
 * content.
 */
package com.zennoro.inform.comm.tcl.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;

import org.junit.jupiter.api.Test;

class TclServerCommandTest {

    @Test
    void bareNameWithoutArgumentsAndBracedWithArguments() {
        assertEquals("getsysmgr", TclCommandBuilder.newBuilder("getsysmgr").build().toTclCommand());
        assertEquals("{getsys -nopsbat}",
                TclCommandBuilder.newBuilder("getsys").parameter("-nopsbat").build().toTclCommand());
    }

    @Test
    void argumentWithSpaceIsBracedAndOneWithBackslashIsEscaped() {
        TclServerCommand command = TclCommandBuilder.newBuilder("createvv")
                .parameter("-comment", "two words")
                .parameter("-domain", "a\\b c")
                .objectName("vol1")
                .build();
        // Traced: "two words" holds only a space, so it is braced; "a\b c" holds a backslash, so
        // each backslash is doubled and the space escaped instead, giving a\\b\ c, which is
        // doubled again in the Java literal; the object name comes last.
        assertEquals("{createvv -comment {two words} -domain a\\\\b\\ c vol1}", command.toTclCommand());
    }

    @Test
    void argumentWithDollarOrBracketIsBraced() {
        TclServerCommand command = TclCommandBuilder.newBuilder("createvv")
                .parameter("-comment", "cost$5[x]")
                .objectName("vol1")
                .build();
        // Dollar signs and brackets would start substitution in Tcl, and braces keep them literal,
        // so no escaping is added inside.
        assertEquals("{createvv -comment {cost$5[x]} vol1}", command.toTclCommand());
    }

    @Test
    void loginPasswordWithSpaceIsMaskedWhole() {
        String login = TPDTclFormatUtil.makeLoginCmd("admin", "my pass", "app", "1.0", "host", false, null);
        // The whole of "my pass" becomes one mask, although its space would otherwise split it
        // into two words.
        assertEquals("{admin *****  app 1.0 host}", TPDTclFormatUtil.maskPasswords(login, "admin", "my pass"));
    }
}
