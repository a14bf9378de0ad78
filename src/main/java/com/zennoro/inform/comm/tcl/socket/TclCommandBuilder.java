package com.zennoro.inform.comm.tcl.socket;

import com.google.common.collect.ImmutableMap;
import com.zennoro.inform.comm.tcl.translator.TranslationMetaData;
import com.zennoro.inform.data.base.TPDLpid;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Mutable builder for Tcl server commands; setters return this cast to T so calls can be chained.
 */
public final class TclCommandBuilder<T extends TclCommandBuilder> {
    static final int MAX_CHUNK_SIZE_DEFAULT = 10000;
    static final String PARAM_FILTER = "-filter";
    static final String FILTER_EQUALS = "=";
    static final String PARAM_FIELDS = "-field";
    static final String PARAM_CHUNK_COUNT = "-chunkingcount";
    static final String PARAM_CURSOR_ID = "-cursorid";

    String commandName = null;
    String objectName = null;
    boolean interactive = false;
    int timeoutMills = TPDCliSocket.DEF_TIMEOUT_MILLIS;
    boolean nolog = false;
    boolean noStartEndBrackets = false;
    boolean forceParameter = false;
    List<Pair<String, String>> parameters = new ArrayList<>();
    String overrideFullCommand = null;  // kept separate from the parameters list

    // chunk sizes for commands whose limit is lower than the default
    private static final ImmutableMap<String, Integer> command2chunksize = ImmutableMap.of(
            "getvv", 8000,
            "getvlun", 50000
    );

    private TclCommandBuilder() { }

    private TclCommandBuilder(@Nonnull TclCommandBuilder other) {
        this.commandName = other.commandName;
        this.objectName = other.objectName;
        this.interactive = other.interactive;
        this.timeoutMills = other.timeoutMills;
        this.nolog = other.nolog;
        this.noStartEndBrackets = other.noStartEndBrackets;
        this.forceParameter = other.forceParameter;
        // The parameter list is copied so a copy can take added parameters without changing the
        // source builder; the pairs themselves are shared.
        this.parameters = new ArrayList<>(other.parameters);  // List of Pair should be immutable
        this.overrideFullCommand = other.overrideFullCommand;
    }

    /**
     * Set command name, e.g. "getvlun"
     */
    public T commandName(String commandName) {
        this.commandName = commandName;
        return (T)this;
    }

    /**
     * Set object name, e.g. -1 or lun id
     */
    public T objectName(String objectName) {
        this.objectName = objectName;
        return (T)this;
    }

    /**
     * Set object name as lun id
     */
    public T objectName(long objectName) {
        this.objectName = Long.toString(objectName);
        return (T)this;
    }

    /**
     * Set object name as LPID
     */
    public T objectName(TPDLpid objectName) {
        return objectName(objectName.toString());
    }

    /**
     * Mark the command as interactive
     */
    public T interactive(boolean interactive) {
        this.interactive = interactive;
        return (T)this;
    }

    /**
     * Set optional custom timeout in milliseconds
     */
    public T timeoutMills(int timeoutMills) {
        // Passing -1 keeps the current timeout, which starts at TPDCliSocket.DEF_TIMEOUT_MILLIS.
        if (timeoutMills != -1) this.timeoutMills = timeoutMills;  // will keep default if '-1' passed
        return (T)this;
    }

    /**
     * Set whether the command is sent without logging
     */
    public T nolog(boolean nolog) {
        this.nolog = nolog;
        return (T)this;
    }

    /**
     * Set to true if the command should NOT be surrounded by brackets '{', '}'.
     * Default is false, brackets will be added.
     */
    public T noStartEndBrackets(boolean noStartEndBrackets) {
        this.noStartEndBrackets = noStartEndBrackets;
        return (T)this;
    }

    /**
     * Append parameter name with '-' char even if the objectName is 'null'.
     */
    public T forceParameter(boolean forceParameter) {
        this.forceParameter = forceParameter;
        return (T)this;
    }

    /**
     * Use the given full command text instead of the one assembled from the parts.
     */
    public T overrideFullCommand(String overrideFullCommand) {
        this.overrideFullCommand = overrideFullCommand;
        // An explicit command name set earlier wins over the name parsed from the override text.
        if (this.commandName == null) {
            // determine command name, we want commandName always set (for tracing for example)
            int start = overrideFullCommand.charAt(0) == '{' ? 1 : 0;
            int end = overrideFullCommand.indexOf(' ', start);
            // With no space, the name runs to the end of the text, or stops one short of the end
            // when the text began with '{'. For example "{getvv}" gives "getvv" and "showsys"
            // gives "showsys".
            if (end == -1) end = start == 0 ? overrideFullCommand.length() : overrideFullCommand.length() - 1;
            this.commandName = overrideFullCommand.substring(start, end);
        }
        return (T)this;
    }

    @Nonnull
    public TclServerCommand build() { return new TclServerCommand(this); }

    public static TclCommandBuilder newBuilder() {
        return new TclCommandBuilder();
    }

    public static TclCommandBuilder newBuilder(String commandName) {
        return new TclCommandBuilder().commandName(commandName);
    }

    public static TclCommandBuilder newBuilder(String commandName, int timeoutMills) {
        return new TclCommandBuilder().commandName(commandName).timeoutMills(timeoutMills);
    }

    /*
     * Add a pair of command parameters at the end of current list of parameters
     */
    public T parameter(String paramName, String paramValue) {
        // A null name turns the call into a single-value parameter, so lunFilter(null) adds only a
        // null value entry.
        if (paramName == null) {
            parameter(paramValue);
        } else {
            parameters.add(Pair.of(paramName, paramValue));
        }
        return (T)this;
    }
    public T parameter(String paramName, long paramValue) { parameter(paramName, Long.toString(paramValue)); return (T)this; }
    public T parameter(String paramName, int paramValue) { parameter(paramName, Integer.toString(paramValue)); return (T)this; }
    public T parameter(String paramName, boolean paramValue) { parameter(paramName, Boolean.toString(paramValue)); return (T)this; }
    public T parameter(String paramName, TPDLpid paramValue) { parameter(paramName, paramValue.toString()); return (T)this; }

    /*
     * Add command parameter (single value) at the end of current list of parameters
     */
    public T parameter(String paramValue) {
        this.parameters.add(Pair.of(paramValue, null)); return (T)this;
    }
    public T parameter(long paramValue) {
        this.parameters.add(Pair.of(Long.toString(paramValue), null)); return (T)this;
    }
    public T parameter(int paramValue) {
        this.parameters.add(Pair.of(Integer.toString(paramValue), null)); return (T)this;
    }
    public T parameter(TPDLpid paramValue) {
        this.parameters.add(Pair.of(paramValue.toString(), null)); return (T)this;
    }

    public T equalsFilter(String paramName, Object paramValue) {
        // add filter command parameter, e.g. -filter name=myvv*
        this.parameters.add(Pair.of(PARAM_FILTER, paramName + FILTER_EQUALS + paramValue));
        return (T)this;
    }

    /**
     * Set context and 'chunking' parameters to query a large number of rows. Parameters needed
     * to support context driven queries and automatically set:
     *      "-field", "vv_name,cpgname,lun"
     *      "-chunkingcount", "8000"
     *      "-cursorid", "1" or "2" ...
     *
     * Example: copy.slicing(List.of("vlunid", "vlunname"), -1)
     *
     * @param slicingFields list of the fields that comprise each slice, or null for no slicing
     * @param cursorId -1 to indicate no chunking or 0 to cover the 'start' of chunking
     */
    public T slicing(List<String> slicingFields, long cursorId) {
        // default threshold is 10000, some commands use a lower value
        return slicing(slicingFields, command2chunksize.getOrDefault(this.commandName, MAX_CHUNK_SIZE_DEFAULT), cursorId);
    }

    private T slicing(List<String> slicingFields, int chunkSize, long cursorId) {
        if (slicingFields != null && !slicingFields.isEmpty()) {
            parameter(TclCommandBuilder.PARAM_FIELDS, StringUtils.join(slicingFields, ','));
        }
        // -1 means no chunking parameters at all; 0 adds only the chunk count, which starts a
        // cursor; any other value also adds that cursor id.
        if (cursorId != -1L) {
            parameter(TclCommandBuilder.PARAM_CHUNK_COUNT, String.valueOf(chunkSize));
            if (cursorId != 0L) parameter(TclCommandBuilder.PARAM_CURSOR_ID, String.valueOf(cursorId));
        }
        return (T)this;
    }

    /*
     * Insert many parameters at once for vlun-related commands
     */
    public T vlunFilter(TranslationMetaData tmd, @Nullable TPDLpid lpid, @Nullable String lunID, @Nullable String volumeName, @Nullable String hostName) {
        lunFilter(lunID);
        volumeFilter(volumeName);
        hostFilter(hostName);
        portMasks(tmd, lpid);
        statsFilter();
        return (T)this;
    }

    public T portMasks(TranslationMetaData tmd, @Nullable TPDLpid lpid) {
        // Masks are added in node, slot, port order after the filters, so they follow -l, -v and
        // -host in the command.
        parameter("-nmask", getNodesMask(tmd, lpid));
        parameter("-smask", getSlotsMask(tmd, lpid));
        parameter("-pmask", getPortsMask(tmd, lpid));
        return (T)this;
    }

    private long getNodesMask(TranslationMetaData tmd, @Nullable TPDLpid lpid) {
        if (lpid == null) {
            long max = tmd.ifcTracker().getNumericConstant("max_nodes").longValue();
            // With no LPID, all bits up to the limit are set; for example max_nodes 8 gives
            // (1<<8)-1 = 255. The shift is done in int, so limits of 31 or more do not give the
            // full mask in the long result.
            return (1 << (int) max) - 1;
        }
        // With an LPID, only the bit for its own node is set, for example node 2 gives 4.
        return (1 << (int) lpid.getNode());
    }

    private long getSlotsMask(TranslationMetaData tmd, @Nullable TPDLpid lpid) {
        if (lpid == null) {
            long max = tmd.ifcTracker().getNumericConstant("max_nodeslots").longValue();
            return (1 << (int) max) - 1;
        }
        return (1 << (int) lpid.getSlot());
    }

    private long getPortsMask(TranslationMetaData tmd, @Nullable TPDLpid lpid) {
        if (lpid == null) {
            long max = tmd.ifcTracker().getNumericConstant("max_slotports").longValue();
            return (1 << (int) max) - 1;
        }
        return (1 << (int) lpid.getPort());
    }

    public T lunFilter(@Nullable String lunID) {
        return parameter("-l", lunID);
    }

    public T volumeFilter(@Nullable String volumeName) {
        return parameter("-v", volumeName);
    }

    public T volumesFilter(List<String> volumes) {
        for (String volume: volumes) {
            parameter(volume);
        }
        return (T)this;
    }

    public T hostFilter(@Nullable String host) {
        return parameter("-host", host);
    }

    public T statsFilter() {
        // Added as a single value with no following argument.
        return parameter("-statonly");
    }

    public T diskIdFilter(@Nullable String pdId) {
        return parameter("-i", pdId);
    }

    @Nonnull
    TclCommandBuilder copy() { return new TclCommandBuilder(this); }
}
