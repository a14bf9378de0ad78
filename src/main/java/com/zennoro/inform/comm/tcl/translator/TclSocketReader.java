/*
 * Reads one Tcl server reply from a BufferedReader in two steps: readResponseState consumes the
 * status token, then readResponseData reads the brace-balanced payload that follows it on the same
 * stream. The command set through setCommand steers both steps and the result: file-transfer
 * commands map their token to OK or ERROR, some commands keep their outer braces, and slow or
 * finished reads are logged with the command's Tcl text. currentCommandStart, when set by the
 * caller, gives the logged round-trip time and is cleared once used. A username must be set before
 * reading a reply for any non-null command, because the login check reads it.
 */
package com.zennoro.inform.comm.tcl.translator;

import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TclSocketReader {

    private static final Logger logger = Logger.getLogger( TclSocketReader.class );

    private String username = null;
    private String ipAddress = null;
    @SuppressWarnings( "unused" )
    private String arrayUID = null;
    private TclServerCommand command = null;

    private Calendar currentCommandStart = null;

    public void setUsername( String username ) {
        this.username = username;
    }

    public void setIpAddress( String ipAddress ) {
        this.ipAddress = ipAddress;
    }

    public void setArrayUID( String arrayUID ) {
    }

    public void setCommand( TclServerCommand command ) {
        this.command = command;
    }

    /**
     * @return the command
     */
    public TclServerCommand getCommand() {
        return this.command;
    }

    /**
     * @return the currentCommandStart
     */
    public Calendar getCurrentCommandStart() {
        return this.currentCommandStart;
    }

    /**
     * @param currentCommandStart
     *            the currentCommandStart to set
     */
    public void setCurrentCommandStart( Calendar currentCommandStart ) {
        this.currentCommandStart = currentCommandStart;
    }

    /**
     * Commands whose slow reads are not logged by readResponse.
     */
    private static final Set<String> NO_LOG_METRICS = ImmutableSet.<String> builder().add( "getlog_wait" )
            .add( "getversion" ).add( "getsessionmem" ).build();

    public TPDCliResponse readResponse( boolean interact, BufferedReader reader ) throws IOException {

        // The state token is read first because reading it leaves the stream at the start of the
        // payload.
        TclResponseState responseState = readResponseState( interact, reader );

        // An empty token ends the read here, so no payload is read and the reply carries only the
        // state.
        if (responseState == TclResponseState.EMPTY_RESPONSE) {
            return new TPDCliResponse( TclResponseState.EMPTY_RESPONSE );
        }

        Stopwatch stopwatch = Stopwatch.createStarted();

        CharSequence responseData = readResponseData( reader );

        stopwatch.stop();

        // elapsed(SECONDS) truncates, so a read of 5.9 s counts as 5 and is not logged; only reads
        // of 6 s or more reach this log.
        if (stopwatch.elapsed( TimeUnit.SECONDS ) > 5 && command != null) {
            if (!NO_LOG_METRICS.contains( command.commandName() )) {
                String logString = String.format( "\n\tARRAY = %s\n\tCOMMAND = %s\n\tCHARS COUNT: %d\n\tTIME (ms): %d", this.ipAddress, this.command.toTclCommand(), responseData.length(),
                        stopwatch.elapsed( TimeUnit.MILLISECONDS ) );
                logger.info( logString );
            }
        }

        // The flag is false when there is no command, when the command is the login command, or
        // when its name is in COMMAND_NO_SKIP_FIRST_LAST_BRACE; every other reply is built with it
        // set to true.
        boolean skipFistAndLastBrace = true;

        if ( this.command == null) {
            skipFistAndLastBrace = false;
        } else if (isLoginCommand()) {
            skipFistAndLastBrace = false;
        } else if (COMMAND_NO_SKIP_FIRST_LAST_BRACE.contains( this.command.commandName() )) {
            skipFistAndLastBrace = false;
        }

        TPDCliResponse response = new TPDCliResponse( responseState, responseData, skipFistAndLastBrace );

        if (command != null && !this.command.isGetSessionCommand() && logger.isInfoEnabled()) {

            // An interval of -1 in the log means no start time was recorded; clearing the start
            // afterwards keeps a later reply from reusing it.
            long endTime = -1;
            long interval = -1;
            if (currentCommandStart != null) {
                Calendar now = Calendar.getInstance();
                endTime = now.getTimeInMillis();
                interval = endTime - currentCommandStart.getTimeInMillis();
                currentCommandStart = null;
            }

            String prefix = "RESPONSE (" + interval + "ms) " + this.command.toTclCommand() + " = (" + ipAddress + "): ";

            // Replies with fewer than 500 objects are logged in full, and larger ones log only
            // their object count.
            int objectsListSize = response.getObjectsListSize();
            if (objectsListSize != 0) {
                if (objectsListSize < 500) {
                    logger.info( ipAddress + ":" + prefix + response.toString() );
                } else {
                    logger.info( ipAddress + ":" + prefix + objectsListSize );
                }

            } else {
                logger.info( ipAddress + ":" + prefix + "empty" );
            }

        }

        return response;
    }

    /**
     * Commands whose replies keep their first and last brace.
     */
    private static final Set<String> COMMAND_NO_SKIP_FIRST_LAST_BRACE = ImmutableSet.<String> builder()
            .add( "setcurrentdomain" ).add( "getminpasswordlen" ).add( "getsysmgr" ).add( "getsys" )
            .add( "getalert" ).add( "getlog_wait" ).add( "getldsettings" ).add( "getnet" ).add( "getschedcommands" )
            .add( "getlic" ).add( "getfs" ).add( "getvvmap" ).add( "getcpld" ).add( "getldmap" ).add( "gettask" )
            .add( "getrcopy" ).add( "getfed" ).add( "getflashcache" ).build();

    /**
     * Commands that answer with a word token rather than a numeric state.
     */
    private static final Set<String> COMMAND_FILE_TRANSFER = ImmutableSet.<String> builder().add( "fileget_fs" )
            .add( "filesend_fs" ).add( "filesend" ).build();

    private TclResponseState readResponseState( boolean interact, BufferedReader reader ) throws IOException {

        // read the status token up to a newline or space, skipping leading newlines
        StringBuilder dataBuffer = new StringBuilder();
        int ich;

        // Example: for the input "\n0 {a b}" the leading newline is skipped, "0" is collected, the
        // space ends the loop, and the payload starts at "{a b}"; a space before any other
        // character ends the loop with an empty buffer.
        while (reader != null && (ich = reader.read()) != -1) {
            if ((ich == '\n') && dataBuffer.length() == 0) {
                continue;
            } else if ((ich == '\n') || (ich == ' ')) {
                break;
            } else {
                dataBuffer.append( (char) ich );
            }
        }

        // free unneeded memory
        dataBuffer.trimToSize();

        // check for empty response
        if (dataBuffer.length() == 0) {
            // A null reader or end of stream before any token also returns this state.
            return TclResponseState.EMPTY_RESPONSE;
        }

        if (interact) {
            // In interact mode a non-numeric token makes parseInt throw NumberFormatException.
            switch (dataBuffer.toString()) {

                case "closecmd":
                    return TclResponseState.CLOSE_CMD;
                case "data":
                    return TclResponseState.DATA;
                case "poll":
                    return TclResponseState.POLL;
                case "err":
                    return TclResponseState.ERROR;
                default:
                    return TclResponseState.getState( Integer.parseInt( dataBuffer.toString() ) );
            }
        }

        // check for special case where file transfer commands do not follow normal response states
        if (this.command != null && COMMAND_FILE_TRANSFER.contains( this.command.commandName() )) {
            // check for ok response
            if (StringUtils.equals( dataBuffer, "size" ) || StringUtils.equals( dataBuffer, "ok" )) {
                return TclResponseState.OK;
            }

            // Any other token, including a number, counts as an error for these commands, and no
            // parse is attempted.
            return TclResponseState.ERROR;
        }

        // get the response state from the token
        return TclResponseState.getState( Integer.parseInt( dataBuffer.toString() ) );
    }

    /**
     * Reads whole lines until the count of unescaped braces is back to zero, joining them with
     * newlines; for example, lines "{a" and "b}" give counts 1 then 0, so the result is "{a", a
     * newline, then "b}", while a first line with no braces or balanced ones is returned alone.
     */
    private CharSequence readResponseData( BufferedReader reader ) throws IOException {
        int bracesCount = 0;
        int totalSize = 0;
        StringBuilder wholeResponse = null;
        boolean escaping = false;

        String line = null;
        while ((line = reader.readLine()) != null) {

            for (int i = 0; i < line.length(); i++) {
                char ich = line.charAt( i );

                // trim leading white space
                if (ich == ' ' && totalSize == 0) {
                    // Leading spaces are only left out of totalSize; the line itself is still
                    // appended whole below.
                    continue;
                }

                // only process logic for counting braces if character is not escaped
                if (!escaping) {

                    // check for escape sequence
                    if (ich == '\\') {
                        // The escape state is not reset between lines, so a backslash ending one
                        // line escapes the first character of the next.
                        escaping = true;
                    }
                    // otherwise count the open and closing braces
                    else if (ich == '{') {
                        bracesCount++;
                    } else if (ich == '}') {
                        bracesCount--;
                    }
                }

                // reset the escape state if it has been escaping, because it already cycled through the iteration
                else {
                    escaping = false;
                }

                totalSize++;
            }

            if (wholeResponse == null) {
                wholeResponse = new StringBuilder( line );
            } else {
                wholeResponse.append( line );
            }

            // keep reading until brace count is down to zero
            if (bracesCount == 0) {
                break;
            }

            wholeResponse.append( "\n" );
        }

        // this must be a comparison to null - the response might be empty
        if (wholeResponse == null) {
            return StringUtils.EMPTY;
        }

        return wholeResponse.toString();
    }

    private boolean isLoginCommand() {
        // double up all backslashes in the CLI login name so that it matches the user name as it appears in the
        // command
        String escapedUsername = this.username;

        if (this.username.contains( "\\" )) {
            escapedUsername = this.username.replace( "\\", "\\\\" );
        }

        // For a username a\b the command is checked for a name starting with a\\b, with or without
        // a leading brace.
        return this.command != null && this.command.isNameStartsWithAny( "{" + escapedUsername, escapedUsername );
    }

}
