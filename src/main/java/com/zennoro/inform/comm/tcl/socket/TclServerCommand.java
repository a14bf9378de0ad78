package com.zennoro.inform.comm.tcl.socket;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Use this class to create commands for the TPD TCL Server.
 * <p>
 * Do not set overrideCommand to a legitimate command, there is a builder method for this.
 * </p>
 *
 */
public class TclServerCommand {
    /**
     * Primary Cli Command on the agent.
     */
    private final String commandName;

    /**
     * The object the parameters should operate on.
     */
    private final String objectName;
    /**
     * The command return data is rendered interactively.
     */
    private final boolean interactive;
    /**
     * The amount of time to wait for the command to run on the agent before it is considered a failure
     */
    private final int timeoutMills;
    /**
     * Do not log the command string.
     */
    private final boolean nolog;

    /**
     * No start/end brackets in string sent to TCL Server
     */
    private final boolean noStartEndBrackets;

    /**
     * Force '-f' to be added to command
     */
    private final boolean forceParameter;
    /**
     * Afterwards adds the options and option values to the final cli command.
     */
    private final List<Pair<String, String>> parameters;
    /**
     * Replace the commandName, objectName, parameters etc with a fully formed command.
     * <p>
     * Do not set this to a legitimate command, there is a builder method for this.
     * </p>
     */
    private final String overrideFullCommand;

    /**
     * Instances are only built through TclCommandBuilder, and the builder's parameter list is kept
     * as is rather than copied, so later changes to that list show up in this command.
     */
    TclServerCommand(final TclCommandBuilder builder) {
        this.commandName = builder.commandName;
        this.objectName = builder.objectName;
        this.interactive = builder.interactive;
        this.timeoutMills = builder.timeoutMills;
        this.nolog = builder.nolog;
        this.noStartEndBrackets = builder.noStartEndBrackets;
        this.forceParameter = builder.forceParameter;
        this.parameters = builder.parameters;
        this.overrideFullCommand = builder.overrideFullCommand;
    }

    /**
     * @return the name of the primary command name
     */
    public String commandName() {
        return this.commandName;
    }

    /**
     * @return true if the command is to be a rendered interactive
     */
    public boolean interactive() {
        return this.interactive;
    }

    /**
     * @return the amount of time to wait for the command to run on the agent before it is considered a failure
     */
    public int timeoutMills() {
        return this.timeoutMills;
    }

    /**
     * @return true if the command string is not to be logged
     */
    public boolean nolog() {
        return this.nolog;
    }

    /**
     * @param prefixes names to check for
     * @return true if primary command starts with any of the names passed in.
     */
    public boolean isNameStartsWithAny(final String... prefixes) {
        for (final String prefix : prefixes) {
            if (StringUtils.startsWith(this.commandName, prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param names names to check for
     * @return true if primary command equals any of the names passed in.
     */
    public boolean isNameEqualsAny(final String... names) {
        for (final String name : names) {
            if (StringUtils.equals(this.commandName, name)) {
                return true;
            }
        }
        return false;
    }

    public boolean isGetSessionCommand() {
        return StringUtils.equals(this.commandName, "getsessionmem");
    }

    /**
     * Three things can happen here:
     * <ol>
     * <li>No parameters or object: Returns commandname
     * <li>Parameters or object: Returns {commandname [params]}, without the outer braces if noStartEndBrackets is set
     * <li>overrideFullCommand != null: Returns overrideFullCommand
     * </ol>
     * Where [params] is ' -f' if forced, then a concatenation of each parameter in the format '-name value' and if objectName != null ' objectName'
     *
     * @return tcl command formatted for the TCL Commbase
     */
    public String toTclCommand() {
        // An override replaces everything else. The force flag, parameters, object name and
        // bracket settings are all ignored here and in toCliCommand.
        if (this.overrideFullCommand != null) {
            return this.overrideFullCommand;
        }
        final StringBuilder builder = new StringBuilder();
        // Braces are added only when something follows the command name. A bare "getsessionmem" is
        // sent unwrapped, while "getsessionmem -f" becomes "{getsessionmem -f}".
        if (hasParameters() && !this.noStartEndBrackets) {
            builder.append("{");
        }
        builder.append(this.commandName);

        addParameters(builder, false);

        if (hasParameters() && !this.noStartEndBrackets) {
            builder.append("}");
        }
        return builder.toString();
    }

    /**
     * This gives the same token order as toTclCommand, but it never adds outer braces. Quoted
     * options use double quotes instead of braces, and an empty option becomes "" instead of {}.
     */
    public String toCliCommand() {
        if (this.overrideFullCommand != null) {
            return this.overrideFullCommand;
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(this.commandName);
        addParameters(builder, true);
        return builder.toString();
    }

    private boolean hasParameters() {
        // Forcing counts as a parameter, so a command that only forces "-f" still gets outer
        // braces in toTclCommand.
        return !this.parameters.isEmpty() || this.objectName != null || this.forceParameter;
    }

    private void addParameters(final StringBuilder builder, final boolean cliStyle) {
        // The order is fixed: -f, then each name and value pair in list order, then the object
        // name last.
        if (this.forceParameter) {
            builder.append(formatCmdOption("-f", cliStyle));
        }

        this.parameters.forEach(nameValue -> {
            builder.append(formatCmdOption(nameValue.getLeft(), cliStyle));
            // A null right value gives a flag with no value, for example " -x". An empty string
            // gives " -x {}" instead.
            if (nameValue.getRight() != null) {
                builder.append(formatCmdOption(nameValue.getRight(), cliStyle));
            }
        });
        if (this.objectName != null) {
            builder.append(formatCmdOption(this.objectName, cliStyle));
        }
    }

    /**
     * Each array is sorted in its static block because Arrays.binarySearch in formatCmdOption
     * needs a sorted array. Adding characters out of order is fine, but the sort must stay.
     */
    private static char[] SPECIAL_CHARS = {'$', '[', ';', '\\', '{', '}', ' ', '\t'};

    static {
        Arrays.sort(SPECIAL_CHARS);
    }

    private static char[] SLASH_ESCAPE_CHARS = {'$', '[', ';', '\\', '{', '}', ' '};

    static {
        Arrays.sort(SLASH_ESCAPE_CHARS);
    }

    private static char[] BRACE_ESCAPE_CHARS = {'{', '}'};

    static {
        Arrays.sort(BRACE_ESCAPE_CHARS);
    }

    private static String formatCmdOption(final String option, final boolean cliStyle) {
        final StringBuilder buf = new StringBuilder();
        // Every token starts with one space, so callers add options right after the command name
        // with no separator of their own.
        buf.append(" ");

        if (option.isEmpty()) {
            if (cliStyle) {
                buf.append("\"\"");
            } else {
                buf.append("{}");
            }
            return buf.toString();
        }

        boolean noSpecial = true;
        for (final char ch : SPECIAL_CHARS) {
            if (option.indexOf(ch) != -1) {
                noSpecial = false;
                break;
            }
        }
        if (noSpecial) {
            buf.append(option);
            return buf.toString();
        }

        final boolean hasSpace = option.contains(" ");
        final boolean hasBackslash = option.contains("\\");
        final boolean hasBrace = option.contains("{") || option.contains("}");
        final boolean hasTab = option.contains("\t");
        // A value with a backslash is never quoted. Every backslash, brace, space, $, [ and ; is escaped
        // instead, for example "a b\c" becomes "a\ b\\c". Tabs are left as they are in this case.
        // Any other value has a special character, so it is quoted.
        if (!hasBackslash) {
            if (cliStyle) {
                buf.append("\"");
            } else {
                buf.append("{");
            }
        }
        for (int i = 0; i < option.length(); ++i) {
            final char ch = option.charAt(i);
            // The special characters '$', '[' and ';' make the option quoted when it has no
            // backslash, for example "a$b" becomes {a$b}; with one they are escaped like it.
            if (hasBackslash) {
                // Need to backslash escape backslash, space, and braces
                if (Arrays.binarySearch(SLASH_ESCAPE_CHARS, ch) >= 0) {
                    buf.append('\\');
                }
            } else if (hasSpace || hasBrace || hasTab) {
                // If there was no backslash, the option is quoted, so only braces need escaping.
                if (Arrays.binarySearch(BRACE_ESCAPE_CHARS, ch) >= 0) {
                    buf.append('\\');
                }
            }
            buf.append(ch);
        }
        // This closing mark must match the opening test above exactly, or the quotes or braces
        // will be unbalanced.
        if (!hasBackslash) {
            if (cliStyle) {
                buf.append("\"");
            } else {
                buf.append("}");
            }
        }
        return buf.toString();
    }

    /**
     * Commands that differ only in their -cursorid value get the same tracking hash, so paged
     * calls track as one command. The object name adds only whether it is present, not its value.
     * Timeout and flags are left out as well.
     */
    public int trackingHash() {
        final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        if (this.overrideFullCommand != null) {
            hashCodeBuilder.append(this.overrideFullCommand);
        } else {
            hashCodeBuilder.append(this.commandName);
            if (!this.parameters.isEmpty()) {
                this.parameters.forEach(nameValue -> {
                    if (!StringUtils.equals(nameValue.getLeft(), "-cursorid")) {
                        hashCodeBuilder.append(nameValue.getLeft()).append(nameValue.getRight());
                    }
                });
            }
            hashCodeBuilder.append(this.objectName != null);

        }
        return hashCodeBuilder.build();
    }

    /**
     * Equality compares every field, including the timeout and the cursor id, unlike trackingHash.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TclServerCommand command = (TclServerCommand) o;
        return this.interactive == command.interactive && this.timeoutMills == command.timeoutMills && this.nolog == command.nolog
                && this.noStartEndBrackets == command.noStartEndBrackets && this.forceParameter == command.forceParameter
                && Objects.equals(this.commandName, command.commandName) && Objects.equals(this.objectName, command.objectName)
                && Objects.equals(this.parameters, command.parameters)
                && Objects.equals(this.overrideFullCommand, command.overrideFullCommand);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.commandName, this.objectName, this.interactive, this.timeoutMills, this.nolog, this.noStartEndBrackets,
                this.forceParameter, this.parameters, this.overrideFullCommand);
    }
}
