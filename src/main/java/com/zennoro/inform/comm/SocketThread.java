/*
 * Pool thread that gives the connector one lasting CLI connection per thread. On start it connects
 * over a plain or secured socket, reads the server's first reply and logs in with the connector's
 * credentials. It then registers itself in BaseAsyncConnectorImpl.threadData and runs the pool's
 * worker loop. sendAndGet writes one command line and parses one reply into a TPDCliResponse. The
 * shown callers reach the socket, reader and writer through threadData, so they use them on this
 * thread.
 */
package com.zennoro.inform.comm;

import com.google.common.base.Throwables;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.security.TPDCliSecurity;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.util.TPDTclFormatUtil;
import com.zennoro.inform.comm.tcl.util.TPDTclParser;
import com.zennoro.inform.comm.tcl.util.TPDTclParserFactory;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.util.DeDuper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool thread owning a TCL socket connection that is opened and logged in with the
 * connector's credentials before the thread runs its tasks.
 */
public class SocketThread extends Thread implements Runnable {

    /**
     * Timeout in milliseconds (ten seconds) passed when connecting, for both plain and secured
     * sockets.
     */
    public static final int SOCKET_TIMEOUT = 10_000;
    private final BaseAsyncConnectorImpl creds;
    AtomicInteger gid = new AtomicInteger();
    Socket socket;
    BufferedReader reader;
    PrintWriter writer;
    private TPDTclParser parser;
    private InetSocketAddress isa;
    private boolean isSecure;
    private TPDAuthenticationMethod authMethod;
    TPDCommInfo tpdCommInfo;

    public SocketThread(TPDCommInfo tpdCommInfo, BaseAsyncConnectorImpl creds, Runnable r, InetSocketAddress isa, boolean isSecure, TPDAuthenticationMethod authMethod) {
        super(r);
        this.creds = creds;
        this.isa = isa;
        this.isSecure = isSecure;
        this.authMethod = authMethod;
        gid.incrementAndGet();
        this.tpdCommInfo = tpdCommInfo;
        setName("I/O Thread");
        System.out.println("Starting up a new Socket/Thread");
    }

    /**
     * The socket must be ready and registered before super.run starts the worker loop, because
     * tasks read threadData to find it. If setup fails, the exception is rethrown unchecked and
     * the thread ends without running the worker.
     */
    @Override
    public void run() {
        try {
            setupSocket();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
        BaseAsyncConnectorImpl.threadData.set(this);
        super.run();
    }

    public void setupSocket() throws Exception {


        setName("I/O Thread for " + creds.tpdCommInfo.getConnectionIP());
        if (isSecure) {
            TPDCliSecurity security = new TPDCliSecurity("HP-3PAR-MC-TrustStore", "security", null);
            security.setHostName(creds.tpdCommInfo.getConnectionIP());
            socket = security.getSocket(isa, SOCKET_TIMEOUT);
        } else {
            socket = new Socket();
            socket.connect(isa, SOCKET_TIMEOUT);
        }


        writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        parser = TPDTclParserFactory.getParserExtNone(TPDTclParser.ParserType.NATIVE);


        // Reads and discards the first reply after connecting, so the next reply read is the
        // answer to the login.
        parseInput("", parser, false);

        // The login line carries the app name and version from tpdCommInfo and this machine's host
        // name.
        String loginCmd = TPDTclFormatUtil.makeLoginCmd(creds.username, creds.password, tpdCommInfo.getAppName(), tpdCommInfo.getAppVersion(), getHostname(), false, authMethod);
        sendAndGet(loginCmd);


    }

    /**
     * Falls back to UNKNOWN_HOST when the local host name cannot be resolved.
     */
    private String getHostname() {
        String hostname = "UNKNOWN_HOST";
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return hostname;

    }




    /**
     * Blocks until one reply has been parsed. The trailing newline ends the command line, and
     * flush sends it at once. An IOException is rethrown unchecked, which fails the future in
     * submit.
     */
    TPDCliResponse sendAndGet(String command) {

        writer.print(command + "\n");
        writer.flush();
        try {
            TPDCliResponse tpdCliResponse = parseInput(command, parser, false);

            return tpdCliResponse;
        } catch (IOException e) {

            throw Throwables.propagate(e);
        }

    }

    private TPDCliResponse parseInput(String currentCmd, TPDTclParser parser, boolean interact) throws IOException {

        TPDCliResponse response = null;

        ArrayList<Object> list = parser.makeList(reader, 0, true);
        if (list.size() == 0) { //NOSONAR
            return null;
        }

        // A lone second element is wrapped in a list so that callers always get a list payload;
        // a list with fewer than two elements is left as it is.
        if (list.size() > 1 && !(list.get(1) instanceof ArrayList)) {
            ArrayList<Object> temp = new ArrayList<>();
            temp.add(list.remove(1));
            temp.trimToSize();
            list.add(1, temp);
        }
        // A two-element reply is a status followed by a payload list. With interact false, which
        // every call in this class passes, the status must be an integer, and
        // TclResponseState.getState maps it. A non-numeric status throws NumberFormatException.
        // For example, ["0", [a, b]] gives the state for 0 with the payload [a, b].
        if (list != null && list.size() == 2) {
            String resp0 = DeDuper.intern(list.get(0).toString(), "TPDCliSocket:parseInput");
            ArrayList<Object> resp1 = (ArrayList<Object>) list.get(1);

            // Keyword statuses are mapped only in interactive mode. Any other text falls back to
            // integer parsing.
            if (interact) {
                if (resp0.equals("closecmd")) {
                    response = new TPDCliResponse(TclResponseState.CLOSE_CMD, resp1);
                } else if (resp0.equals("data")) {
                    response = new TPDCliResponse(TclResponseState.DATA, resp1);
                } else if (resp0.equals("poll")) {
                    response = new TPDCliResponse(TclResponseState.POLL, resp1);
                } else if (resp0.equals("err")) {
                    response = new TPDCliResponse(TclResponseState.ERROR, resp1);
                } else {
                    response = new TPDCliResponse(TclResponseState.getState(Integer.parseInt(resp0)), resp1);
                }
            } else {
                response = new TPDCliResponse(TclResponseState.getState(Integer.parseInt(resp0)), resp1);
            }
        } else {
            // Any other size, such as a one-element or three-element reply, keeps the whole list
            // as the payload with the state UNKNOWN.
            response = new TPDCliResponse(TclResponseState.UNKNOWN, list);
        }

        return response;

    }

    public String getIpAddress() {
        return creds.tpdCommInfo.getConnectionIP();
    }


}
