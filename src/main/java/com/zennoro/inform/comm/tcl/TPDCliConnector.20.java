package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.data.array.op.TPDSetNetStartParam;
import com.zennoro.inform.data.base.TPDAdmithwOutput;
import com.zennoro.inform.data.base.TPDAdmithwStatus;
import com.zennoro.inform.data.base.TPDCheckHwConfig;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;

/**
 * Connector that turns each array operation into a Tcl CLI command and maps the CLI response back
 * to a result. Most setnet and setdate methods follow one rule: no response throws, a non-OK
 * response throws with the array's own text, and an OK response returns that text.
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector
{

    private Logger logger;

    @Override
    public void setStrongPassword(final String strongPwAuth) throws TPDException
    {
        // A non-OK response here is only logged, never thrown. Only a TPDOperationException from
        // sending reaches the caller, wrapped in a TPDException.
        TPDCliResponse response = null;
        TclServerCommand command = TclDynamicCommands.SET_STRONG_PSWD.get().parameter(strongPwAuth).build();

        try
        {
            response = sendOperation(command);
        }
        catch (TPDOperationException e)
        {
            throw new TPDException("Failed to set the strong password authentication", e);
        }

        if (response == null || !response.isStateOK())
        {
            logger.error("failed to run " + command.toTclCommand());
        }
    }

    @Override
    public String getStrongPasswordStatus() throws TPDException
    {
        // Stays null unless the response is OK, so callers get null both for a missing response
        // and for a failed command.
        String status = null;
        TPDCliResponse response = null;

        try
        {
            response = sendOperation(TclPrebuiltCommands.GET_STRONG_PSWD);
        }
        catch (TPDOperationException e)
        {
            throw new TPDException("Failed to get the strong password authentication", e);
        }

        if (response != null && response.isStateOK())
        {
            status = response.toStringNoBrackets();
        }
        else
        {
            logger.error("failed to run " + TclPrebuiltCommands.GET_STRONG_PSWD.toTclCommand());
        }

        return status;
    }

    @Override
    public long getMaxUserConnections()
    {
        return getArrayIdentifiers().getMaxUserConnections();
    }

    @Override
    public TPDAdmithwStatus getAdmithwStatus()
    {
        // Returns null on no response, a non-OK state, or a failed translation, so callers cannot
        // tell these cases apart.
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_ADMITHW_STATUS);

        if (response != null && response.isStateOK())
        {
            // Only the first object of the response list is translated.
            TPDAdmithwStatus status = XmlObjectTranslator.makeObject(getArrayUID(), TPDAdmithwStatus.class,
                    response.getObjectList(0), getXlatMetaData());
            if (status == null)
            {
                return null;
            }

            return status;
        }

        return null;
    }

    @Override
    public TPDAdmithwOutput runAdmithwDoItAll()
    {
        // Null only when no response came back. A non-OK response still returns its output, marked
        // FAILED, so callers must check the overall state.
        TPDAdmithwOutput out = null;

        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.ADMITHW_ALL);

        if (response != null)
        {
            out = new TPDAdmithwOutput();
            out.setOutput(response.toStringNoBrackets());
            out.setOverallState((response.isStateOK() ? TPDOverallState.NORMAL : TPDOverallState.FAILED));
        }

        return out;
    }

    @Override
    public TPDCheckHwConfig checkHwConfig(final String... args)
    {
        TPDCheckHwConfig out = null;

        // Each argument is appended in the given order. A null or empty array sends the command
        // with no extra parameters.
        TclCommandBuilder command = TclDynamicCommands.CHECK_HWCONFIG.get();
        if (args != null && args.length > 0)
        {
            for (String arg : args)
            {
                command.parameter(arg);
            }
        }

        TPDCliResponse response = sendCommandQuiet(command.build());

        if (response != null)
        {
            // Like runAdmithwDoItAll, a non-OK response still yields an object carrying the output
            // and a FAILED state.
            out = new TPDCheckHwConfig();
            out.setOutput(response.toStringNoBrackets());
            out.setOverallState((response.isStateOK() ? TPDOverallState.NORMAL : TPDOverallState.FAILED));
        }

        return out;
    }

    @Override
    public String setnetStartAddress(final TPDSetNetStartParam startParam) throws TPDException
    {
        TPDCliResponse response = null;

        // This method opens its own socket instead of going through the shared sendCommandQuiet
        // path. Try-with-resources closes the socket when the block exits, before the response is
        // inspected below.
        try (TPDCliSocket cliSocket = cliSocketFactory.getSocket())
        {
            // The command is built from startParam under the operation name "SetNetStartAddr".
            TclServerCommand command = makeTclCommand("SetNetStartAddr", startParam);
            response = cliSocket.sendCommandQuiet(command);
        }

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet startaddr on the array.");
        }

        String out = response.toStringNoBrackets();

        // An empty error text falls back to a fixed message, so the exception message is never
        // empty.
        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((out.length() > 0 ? out : "setnet startaddr failed with no error message"));
        }

        return out;
    }

    @Override
    public String setnetFinish() throws TPDException
    {
        // No response means the command never completed. This is reported as an internal error
        // instead of returning null.
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.SET_NET_FINISH);

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet finish on the array.");
        }

        String out = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((out.length() > 0 ? out : "setnet finish failed with no error message"));
        }

        return out;
    }

    @Override
    public String setnetAbort() throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.SET_NET_ABORT);

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet abort on the array.");
        }

        String out = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((out.length() > 0 ? out : "setnet abort failed with no error message"));
        }

        return out;
    }

    @Override
    public String setnetRemoveAddress(final String ipAddress) throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_REMOVE_ADDR.get().parameter(ipAddress).build());

        if (response == null)
        {
            // The address is put into both error messages so the caller can tell which removal
            // failed.
            throw new TPDException("Unknown internal error setnet remove " + ipAddress + " on the array.");
        }

        String out = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            String msgStart = "setnet remove " + ipAddress + " failed";
            throw new TPDException(out.length() > 0 ? (msgStart + "; error = " + out)
                                                   : (msgStart + " with no error message"));
        }

        return out;
    }

    @Override
    public String setnetStartGateway(final String gatewayAddress) throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_START_GW.get().parameter(gatewayAddress).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet startgateway on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet startgateway failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetDnsAppend(final String ipAddress) throws TPDException
    {
        // "-add" comes before the address, so each call appends one DNS server and keeps the
        // existing ones.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_DNS.get().parameter("-add", ipAddress).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet add dns on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet add dns failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetDnsClear() throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_NET_DNS.get().parameter("set", "0.0.0.0").build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet clear dns on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet clear dns failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetNtpAppend(final String ipAddress, boolean validateAddress) throws TPDException
    {
        // The address goes in as the command's object name, not as a parameter.
        TclCommandBuilder command = TclDynamicCommands.SET_NET_NTP_ADD.get().objectName(ipAddress);
        // When validateAddress is false, "-force" is added after the object name.
        if (!validateAddress)
            command.parameter("-force");
        TPDCliResponse response = sendCommandQuiet(command.build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet add ntp on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet add ntp failed with no error message"));
        }

        return data;
    }

    @Override
    public String setnetNtpClear() throws TPDException
    {
        TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.SET_NET_NTP_CLEAR);

        if (response == null)
        {
            throw new TPDException("Unknown internal error setnet clear ntp on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setnet clear ntp failed with no error message"));
        }

        return data;
    }

    @Override
    public String setDateTime(final String date) throws TPDException
    {
        // The date string is passed through unchanged, so its format is checked only by the array.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_DATE.get().parameter(date).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setdate on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setdate failed with no error message"));
        }

        return data;
    }

    @Override
    public String setDateTimezone(final String timezone) throws TPDException
    {
        // The timezone string is likewise passed through unchanged, and any rejection comes back
        // as the array's error text.
        TPDCliResponse response = sendCommandQuiet(TclDynamicCommands.SET_TZ.get().parameter(timezone).build());

        if (response == null)
        {
            throw new TPDException("Unknown internal error setdate timezone on the array.");
        }

        String data = response.toStringNoBrackets();

        if (!response.isStateOK())
        {
            // something went wrong
            throw new TPDException((data.length() > 0 ? data : "setdate timezone failed with no error message"));
        }

        return data;
    }
}
