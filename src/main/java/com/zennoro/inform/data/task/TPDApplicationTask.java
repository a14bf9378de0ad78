/*
 * Holds a fixed snapshot of an application task: its type, state, step counters, short and
 * time-stamped detail messages, session visibility, and the stop, pause and resume actions with
 * their support flags and auth-check strings. Instances are made only through the nested Builder,
 * whose fields the constructor copies over, with each list passed through unmodifiable into an
 * ImmutableList field. newBuilder(copy) goes the other way, loading every field into a builder
 * with the lists in fresh ArrayLists, so a changed task is made by copying, editing and building.
 * getDetails renders the detail messages in the time zone of the storage array named by parentUID.
 */
package com.zennoro.inform.data.task;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.hp.tpd.share.immutable.IgnoreField;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Jackson creates instances through Builder, so JSON properties must match the builder's
 * set-prefixed setters, not the final fields here.
 */
@JsonDeserialize(builder = TPDApplicationTask.Builder.class)
public class TPDApplicationTask extends TPDTask implements Immutable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(TPDApplicationTask.class);

    private final TPDTaskType type;
    private final TPDTaskState state;
    private final boolean hidden;
    private final String user;
    private final int step;
    private final int maxStep;
    private final TPDXlatType priority;
    private final ImmutableList<String> shortMessages;
    /**
     * Each pair is the time a message was added and its text, kept in the order they were added.
     */
    private final ImmutableList<Pair<Calendar, String>> detailMessages;
    private final boolean showOnlyToSession;
    private final String sessionToken;
    private final TPDApplicationType applicationType;
    private final String refUID;  // Reference UID, to link this object back to an object created elsewhere
    private final ImmutableList<TPDApplicationTaskAction> customActions;
    private final String parentTaskUID;
    private final ImmutableList<String> shadowResourceURIs;
    private final boolean pauseSupported;
    private final boolean resumeSupported;
    private final boolean stopSupported;
    private final String pauseCustomAuthCheck;
    private final String resumeCustomAuthCheck;
    private final String stopCustomAuthCheck;

    private final TPDApplicationTaskAction stopAction;
    private final boolean stopActionCustom;
    private final TPDApplicationTaskAction pauseAction;
    private final boolean pauseActionCustom;
    private final TPDApplicationTaskAction resumeAction;
    private final boolean resumeActionCustom;

    private final boolean scheduledTask;

    private final String associatedResourceUID;
    @IgnoreField
    private final Class associatedResourceClass;

    /**
     * Protected so subclass builders can reuse it; scalars and references are taken as they are,
     * and the lists go through unmodifiable to fit the ImmutableList fields.
     */
    protected TPDApplicationTask(TPDApplicationTask.Builder builder) {
        super(builder);

        this.type = builder.type;
        this.state = builder.state;
        this.hidden = builder.hidden;
        this.user = builder.user;
        this.step = builder.step;
        this.maxStep = builder.maxStep;
        this.priority = builder.priority;
        this.shortMessages = unmodifiable(builder.shortMessages);
        this.detailMessages = unmodifiable(builder.detailMessages);
        this.showOnlyToSession = builder.showOnlyToSession;
        this.sessionToken = builder.sessionToken;
        this.applicationType = builder.applicationType;
        this.refUID = builder.refUID;
        this.customActions = unmodifiable(builder.customActions);
        this.parentTaskUID = builder.parentTaskUID;
        this.shadowResourceURIs = unmodifiable(builder.shadowResourceURIs);
        this.pauseSupported = builder.pauseSupported;
        this.pauseAction = builder.pauseAction;
        this.pauseActionCustom = builder.pauseActionCustom;
        this.resumeSupported = builder.resumeSupported;
        this.stopSupported = builder.stopSupported;
        this.pauseCustomAuthCheck = builder.pauseCustomAuthCheck;
        this.resumeCustomAuthCheck = builder.resumeCustomAuthCheck;
        this.stopCustomAuthCheck = builder.stopCustomAuthCheck;
        this.stopAction = builder.stopAction;
        this.stopActionCustom = builder.stopActionCustom;
        this.resumeAction = builder.resumeAction;
        this.resumeActionCustom = builder.resumeActionCustom;
        this.scheduledTask = builder.scheduledTask;
        this.associatedResourceUID = builder.associatedResourceUID;
        this.associatedResourceClass = builder.associatedResourceClass;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Starting point for deriving a changed task: the builder gets its own ArrayList copies of the
     * lists, so editing them leaves this task alone.
     */
    public static Builder newBuilder(@Nonnull TPDApplicationTask copy) {
        return new Builder(copy);
    }

    public TPDTaskType getType() {
        return type;
    }

    public TPDTaskState getState() {
        return state;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getUser() {
        return user;
    }

    public int getMaxStep() {
        return maxStep;
    }

    public TPDXlatType getPriority() {
        return priority;
    }

    public boolean isShowOnlyToSession() {
        return showOnlyToSession;
    }

    public String getSessionToken() {
        return sessionToken;
    }


    public String getParentTaskUID() {
        return parentTaskUID;
    }

    public List<String> getShadowResourceURIs() {
        return shadowResourceURIs;
    }

    public boolean isPauseSupported() {
        return pauseSupported;
    }

    public boolean isResumeSupported() {
        return resumeSupported;
    }

    public boolean isStopSupported() {
        return stopSupported;
    }

    public String getPauseCustomAuthCheck() {
        return pauseCustomAuthCheck;
    }

    public String getResumeCustomAuthCheck() {
        return resumeCustomAuthCheck;
    }

    public String getStopCustomAuthCheck() {
        return stopCustomAuthCheck;
    }

    /**
     * Delegates to the base class so the UID can still be assigned after the task is built.
     */
    public void setUID(String UID) {
        super.setUID(UID);
    }

    /**
     * Checks the base-class properties first, then type, state, hidden, user, step, maxStep,
     * priority, showOnlyToSession, sessionToken, application type, parentTaskUID and
     * associatedResourceUID; messages, actions, support flags, auth checks, refUID and
     * scheduledTask take no part, so two tasks that differ only there compare equal.
     */
    @Override
    public boolean equalProperties(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDApplicationTask)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        final TPDApplicationTask other = (TPDApplicationTask) obj;
        // type and state are compared by calling equals on this task's values; the builder
        // defaults both to UNKNOWN.
        if (! type.equals(other.type)) {
            return false;
        }
        if (! state.equals(other.state)) {
            return false;
        }
        if (hidden != other.hidden) {
            return false;
        }
        if (! TPDStringUtil.nonNullEquals(user, other.user)) {
            return false;
        }
        if (step != other.step) {
            return false;
        }
        if (maxStep != other.maxStep) {
            return false;
        }
        if (! TPDCompareUtil.equalProperties(priority, other.priority)) {
            return false;
        }
        if (showOnlyToSession != other.showOnlyToSession) {
            return false;
        }
        if (! TPDStringUtil.nonNullEquals(sessionToken, other.sessionToken)) {
            return false;
        }
        // Goes through getApplicationType, so a task with no application type and one with GENERAL
        // count as equal.
        if (getApplicationType() != other.getApplicationType()) {
            return false;
        }

        if (! TPDStringUtil.nonNullEquals(parentTaskUID, other.parentTaskUID)) {
            return false;
        }

        if (! TPDStringUtil.nonNullEquals(associatedResourceUID, other.associatedResourceUID)) {
            return false;
        }
        return true;
    }

    public List<Pair<Calendar, String>> getDetailMessages() {
        return detailMessages;
    }
    /**
     * Returns all detail messages, one per line, each prefixed with its time stamp.
     */

    public String getDetails() {
        final StringBuilder buf = new StringBuilder();
        // Looked up once before the loop, since getTimeZone may call TPDApi to fetch the storage
        // array.
        final TimeZone timeZone = getTimeZone();
        for (Iterator it = detailMessages.iterator(); it.hasNext(); ) {
            final Pair<Calendar, String> message = (Pair<Calendar, String>) it.next();
            // A new formatter is made for each message. setCalendar adopts the message's calendar,
            // then setTimeZone overrides its zone, so every line shows the array's zone and not
            // the zone the message was stamped in.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            df.setCalendar(message.getLeft());
            df.setTimeZone(timeZone);
            // Each line is the formatted stamp, a tab, the message text and a newline; with no
            // messages the result is an empty string.
            buf.append(df.format(message.getLeft().getTime())).append("\t").append(message.getRight()).append("\n");
        }
        return buf.toString();
    }

    /**
     * Time zone of the storage array identified by parentUID. Default is local system zone.
     *
     * @return TimeZone
     */

    public TimeZone getTimeZone() {
        // The local zone is kept when parentUID is "GLOBAL-ALL" or the service processor UID, when
        // the array is not found, or when the lookup throws a TPDException, which is logged.
        TimeZone timeZone = TimeZone.getDefault();

        if (!parentUID.equals("GLOBAL-ALL") && !parentUID.equals(getServiceProcessorUid())) {

            try {
                //Get StorageArray object from parentUID
                TPDStorageArray array = TPDApi.getStorageArrayByUID(parentUID);

                // the storage array may already have been deleted
                if (array != null) {
                    // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
                    timeZone = TimeZone.getTimeZone(array.getTimeZone());
                }
            } catch (TPDException ex) {
                logger.error("Exception occurred getting array time zone", ex);
            }
        }
        return timeZone;
    }

    public List<String> getShortMessages() {
        // An empty list is reported as null, so callers must check for null. Otherwise they get a
        // new ArrayList copy that they may edit without touching the task.
        if (shortMessages.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        list.addAll(shortMessages);
        return list;
    }

    public TPDApplicationType getApplicationType() {
        // The builder can store null through setApplicationType; readers still see GENERAL.
        if (applicationType == null) {
            return TPDApplicationType.GENERAL;
        }
        return applicationType;
    }

    public String getRefUID() {
        return refUID;
    }

    public List<TPDApplicationTaskAction> getCustomActions() {
        return customActions;
    }

    public void addCustomAction(TPDApplicationTaskAction action) {
        customActions.add(action);
    }


    public boolean isController() {
        // True only for the two controller task types, parallel and consecutive.
        return type == TPDTaskType.USER_OPERATION_CONTROLLER_PARALLEL ||
                type == TPDTaskType.USER_OPERATION_CONTROLLER_CONSECUTIVE;
    }

    public boolean isSubTask() {
        // Any non-null parent task UID, even an empty string, makes this a sub-task.
        return parentTaskUID != null;
    }

    public TPDApplicationTaskAction getStopAction() {
        return stopAction;
    }

    public TPDApplicationTaskAction getPauseAction() {
        return pauseAction;
    }

    public TPDApplicationTaskAction getResumeAction() {
        return resumeAction;
    }

    public boolean isStopActionCustom() {
        return stopActionCustom;
    }

    public boolean isPauseActionCustom() {
        return pauseActionCustom;
    }

    public boolean isResumeActionCustom() {
        return resumeActionCustom;
    }

    public String getAssociatedResourceUID() {
        return associatedResourceUID;
    }

    public Class getAssociatedResourceClass() {
        return associatedResourceClass;
    }

    @Override
    public String toString() {
        // Prints only uid, type and the raw applicationType field, which may show null where
        // getApplicationType would give GENERAL.
        return Objects.toStringHelper(this)
                .add("uid", UID)
                .add("apptype", applicationType)
                .add("type", type)
                .toString();
    }

    public int getStep() {
        return step;
    }

    public boolean isScheduledTask() {
        return scheduledTask;
    }


    /**
     * The self type T lets subclass builders get their own type back from the setters through the
     * unchecked (T) this cast. Defaults are UNKNOWN type and state, GENERAL application type,
     * empty message and action lists, null shadowResourceURIs and every flag false.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> extends TPDTask.Builder<Builder> {

        private TPDTaskType type = TPDTaskType.UNKNOWN;
        private TPDTaskState state = TPDTaskState.UNKNOWN;
        private boolean hidden = false;
        private String user = null;
        private int step = 0;
        private int maxStep = 0;
        private TPDXlatType priority = null;
        private ArrayList<String> shortMessages = new ArrayList<String>();
        private ArrayList<Pair<Calendar, String>> detailMessages = new ArrayList<Pair<Calendar, String>>();
        private boolean showOnlyToSession = false;
        private String sessionToken;
        private TPDApplicationType applicationType = TPDApplicationType.GENERAL;
        private String refUID;
        private ArrayList<TPDApplicationTaskAction> customActions = new ArrayList<TPDApplicationTaskAction>();
        private String parentTaskUID;
        private ArrayList<String> shadowResourceURIs;
        private boolean pauseSupported = false;
        private boolean resumeSupported = false;
        private boolean stopSupported = false;
        private String pauseCustomAuthCheck = null;
        private String resumeCustomAuthCheck = null;
        private String stopCustomAuthCheck = null;
        private TPDApplicationTaskAction stopAction;
        private boolean stopActionCustom = false;
        private TPDApplicationTaskAction pauseAction;
        private boolean pauseActionCustom = false;
        private TPDApplicationTaskAction resumeAction;
        private boolean resumeActionCustom = false;
        private boolean scheduledTask;
        private String associatedResourceUID = null;
        private Class associatedResourceClass = null;


        public Builder() {
            super();
        }

        /**
         * Scalars are copied as they are, while each list goes into a new ArrayList, so builder
         * edits never reach the source task.
         */
        public Builder(TPDApplicationTask copy) {
            super(copy);
            this.type = copy.type;
            this.state = copy.state;
            this.hidden = copy.hidden;
            this.user = copy.user;
            this.step = copy.step;
            this.maxStep = copy.maxStep;
            this.priority = copy.priority;
            this.shortMessages = new ArrayList<String>(copy.shortMessages);
            this.detailMessages = new ArrayList<Pair<Calendar, String>>(copy.detailMessages);
            this.showOnlyToSession = copy.showOnlyToSession;
            this.sessionToken = copy.sessionToken;
            this.applicationType = copy.applicationType;
            this.refUID = copy.refUID;
            this.customActions = new ArrayList<TPDApplicationTaskAction>(copy.customActions);
            this.parentTaskUID = copy.parentTaskUID;
            this.shadowResourceURIs = new ArrayList<String>(copy.shadowResourceURIs);
            this.pauseSupported = copy.pauseSupported;
            this.resumeSupported = copy.resumeSupported;
            this.stopSupported = copy.stopSupported;
            this.pauseCustomAuthCheck = copy.pauseCustomAuthCheck;
            this.resumeCustomAuthCheck = copy.resumeCustomAuthCheck;
            this.stopCustomAuthCheck = copy.stopCustomAuthCheck;
            this.stopAction = copy.stopAction;
            this.stopActionCustom = copy.stopActionCustom;
            this.pauseAction = copy.pauseAction;
            this.pauseActionCustom = copy.pauseActionCustom;
            this.resumeAction = copy.resumeAction;
            this.resumeActionCustom = copy.resumeActionCustom;
            this.scheduledTask = copy.scheduledTask;
            this.associatedResourceUID = copy.associatedResourceUID;
            this.associatedResourceClass = copy.associatedResourceClass;
        }

        /**
         * Replaces the '_TASK_UID_' place holder in the action URI with this task's UID.
         */
        private TPDApplicationTaskAction updateActionUri(TPDApplicationTaskAction taskAction) {
            if (taskAction == null) {
                return null;
            }
            // The UID used is the one the builder holds at this call, so setUID must run before
            // setStopAction, setPauseAction or setResumeAction for the real UID to end up in the
            // URI.
            String actionUri = taskAction.getUri();
            if (actionUri.contains("_TASK_UID_")) {
                // The action passed in is left unchanged and a rebuilt copy is returned; for
                // example, a URI of stop/_TASK_UID_ with UID 42 becomes stop/42, and every
                // occurrence is replaced.
                taskAction = TPDApplicationTaskAction.newBuilder(taskAction).setURI(actionUri.replace("_TASK_UID_", getUID())).build();
            }
            return taskAction;
        }

        /**
         * Adds a short message.
         *
         * @param shortMessage
         */

        public void addShortMessage(String shortMessage) {
            this.shortMessages.add(shortMessage);
        }

        /**
         * Adds a detail message stamped with the current time.
         *
         * @param detailMessage -
         */

        public void addDetailMessage(String detailMessage) {
            // Stamped with Calendar.getInstance, the current time in the default zone; getDetails
            // later shows it in the array's zone.
            this.detailMessages.add(new ImmutablePair<Calendar, String>(Calendar.getInstance(), detailMessage));
        }

        @Nonnull
        public T setType(TPDTaskType val) {
            type = val;
            return (T) this;
        }

        @Nonnull
        public T setState(TPDTaskState val) {
            state = val;
            return (T) this;
        }

        @Nonnull
        public T setHidden(boolean val) {
            hidden = val;
            return (T) this;
        }

        @Nonnull
        public T setUser(String val) {
            user = val;
            return (T) this;
        }

        @Nonnull
        public T setStep(int val) {
            step = val;
            return (T) this;
        }

        @Nonnull
        public T setMaxStep(int val) {
            maxStep = val;
            return (T) this;
        }

        @Nonnull
        public T setUID() {
            // parentUID and id are base-builder fields that must be set first: a null parentUID
            // throws NullPointerException and an id of zero or less throws
            // IllegalArgumentException.
            Preconditions.checkNotNull(parentUID);
            Preconditions.checkArgument(id > 0);

            // The tracker supplies the UUID for this class, parent UID and numeric id.
            String objectUID = TPDUuidTracker.getInstance().getUUID(TPDApplicationTask.class, parentUID, id);

            setUID(objectUID);
            return (T) this;
        }

        @Nonnull
        public T setPriority(TPDXlatType val) {
            priority = val;
            return (T) this;
        }

        @Nonnull
        public T setShortMessages(ArrayList<String> val) {
            // Keeps the caller's own list rather than a copy, so later changes the caller makes to
            // it show up in the builder until build; null is stored as null.
            if (val != null) {
                shortMessages = val;
            } else {
                shortMessages = null;
            }
            return (T) this;
        }

        @Nonnull
        public T setDetailMessages(ArrayList<Pair<Calendar, String>> val) {
            // Also keeps the caller's list as it is, with no copy.
            detailMessages = val;
            return (T) this;
        }

        @Nonnull
        public T setShowOnlyToSession(boolean val) {
            showOnlyToSession = val;
            return (T) this;
        }

        @Nonnull
        public T setSessionToken(String val) {
            sessionToken = val;
            return (T) this;
        }

        @Nonnull
        public T setApplicationType(TPDApplicationType val) {
            applicationType = val;
            return (T) this;
        }

        @Nonnull
        public T setRefUID(String val) {
            refUID = val;
            return (T) this;
        }

        @Nonnull
        public T setCustomActions(List<TPDApplicationTaskAction> val) {
            if (val != null) {
                // Unlike the message setters, this copies the list, so the caller's list stays
                // separate.
                customActions = new ArrayList<TPDApplicationTaskAction>(val);
            } else {
                customActions = null;
            }
            return (T) this;
        }

        @Nonnull
        public T setParentTaskUID(String val) {
            parentTaskUID = val;
            return (T) this;
        }

        @Nonnull
        public T setShadowResourceURIs(List<String> val) {
            if (val != null) {
                shadowResourceURIs = new ArrayList<String>(val);
            } else {
                shadowResourceURIs = null;
            }
            return (T) this;
        }

        @Nonnull
        public T setPauseSupported(boolean val) {
            pauseSupported = val;
            return (T) this;
        }

        @Nonnull
        public T setResumeSupported(boolean val) {
            resumeSupported = val;
            return (T) this;
        }

        @Nonnull
        public T setStopSupported(boolean val) {
            stopSupported = val;
            return (T) this;
        }

        @Nonnull
        public T setPauseCustomAuthCheck(String pauseCustomAuthCheck) {
            this.pauseCustomAuthCheck = pauseCustomAuthCheck;
            return (T) this;
        }

        @Nonnull
        public T setResumeCustomAuthCheck(String resumeCustomAuthCheck) {
            this.resumeCustomAuthCheck = resumeCustomAuthCheck;
            return (T) this;
        }

        @Nonnull
        public T setStopCustomAuthCheck(String stopCustomAuthCheck) {
            this.stopCustomAuthCheck = stopCustomAuthCheck;
            return (T) this;
        }

        @Nonnull
        public T setStopAction(TPDApplicationTaskAction val) {
            // The _TASK_UID_ placeholder is replaced here using the UID held at this moment; pause
            // and resume below work the same way.
            stopAction = updateActionUri(val);
            return (T) this;
        }

        @Nonnull
        public T setStopActionCustom(boolean val) {
            stopActionCustom = val;
            return (T) this;
        }

        @Nonnull
        public T setPauseAction(TPDApplicationTaskAction val) {
            pauseAction = updateActionUri(val);
            return (T) this;
        }

        @Nonnull
        public T setPauseActionCustom(boolean val) {
            pauseActionCustom = val;
            return (T) this;
        }

        @Nonnull
        public T setResumeAction(TPDApplicationTaskAction val) {
            resumeAction = updateActionUri(val);
            return (T) this;
        }

        @Nonnull
        public T setResumeActionCustom(boolean val) {
            resumeActionCustom = val;
            return (T) this;
        }

        @Nonnull
        public T setScheduledTask(boolean val) {
            scheduledTask = val;
            return (T) this;
        }

        public T setAssociatedResourceUID(String val) {
            associatedResourceUID = val;
            return (T) this;
        }

        public T setAssociatedResourceClass(Class val) {
            associatedResourceClass = val;
            return (T) this;
        }

        @Nonnull
        public TPDApplicationTask build() {
            // The built task's list fields are turned into ImmutableLists in the constructor.
            return new TPDApplicationTask(this);
        }

        /**
         * Returns the id that setUID() checks and passes to the tracker.
         */
        @Override
        public long getID() {
            return id;
        }

        public TPDTaskState getState() {
            return state;
        }

        public int getMaxStep() {
            return maxStep;
        }

        public boolean isHidden() {
            return hidden;
        }

        public TPDTaskType getType() {
            return type;
        }

        /**
         * Returns the builder's own list, so changes made through it go into the task built later.
         */
        public List<Pair<Calendar, String>> getDetailMessages() {
            return detailMessages;
        }
    }

}
