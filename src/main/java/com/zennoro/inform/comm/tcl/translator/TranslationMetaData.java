/*
 * Holds, for one array UID, its identifiers and its translation and interface data trackers, each
 * reached through a Lazy built on its matching load method. The constructor only stores the UID,
 * so no lookup happens until a getter is called.
 */
package com.zennoro.inform.comm.tcl.translator;

import com.zennoro.inform.comm.tcl.TPDArrayIdentifiers;
import com.zennoro.inform.comm.tcl.TPDArrayIdentifiersImpl;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclXlatDataTracker;
import com.zennoro.inform.datastore.Lazy;

import javax.annotation.Nonnull;

public class TranslationMetaData {
    private final String arrayUID;

    /**
     * Each load looks up the stored array UID and fails through checkNotNull if nothing is
     * registered for it.
     */
    private final Lazy<TPDArrayIdentifiersImpl> identifiers = Lazy.of(() -> loadIdentifers());
    private final Lazy<TPDTclXlatDataTracker> xlatTracker = Lazy.of(() -> loadXlatTracker());
    private final Lazy<TPDTclInterfaceDataTracker> ifcTracker = Lazy.of(() -> loadIfcTracker());

    public TranslationMetaData(String arrayUID) {
        super();
        this.arrayUID = arrayUID;
    }

    public TPDArrayIdentifiersImpl identifiers() {
        return identifiers.get();
    }

    public TPDTclInterfaceDataTracker ifcTracker() {
        return ifcTracker.get();
    }

    public TPDTclXlatDataTracker xlatTracker() {
        return xlatTracker.get();
    }

    private TPDTclInterfaceDataTracker loadIfcTracker() {
        return checkNotNull(TPDTclDataTrackerFactory.getInstance().getIfcTracker(arrayUID));
    }

    private TPDArrayIdentifiersImpl loadIdentifers() {
        return checkNotNull(TPDArrayIdentifiers.INSTANCE.get(arrayUID));
    }

    private TPDTclXlatDataTracker loadXlatTracker() {
        return checkNotNull(TPDTclDataTrackerFactory.getInstance().getXlatTracker(arrayUID));
    }

    @Nonnull
    private <T> T checkNotNull(T t) {
        // Calling toString on null throws NullPointerException, so a missing identifiers or
        // tracker entry fails where it is loaded instead of at a later use.
        if (t == null) {
            t.toString();
        }
        return t;
    }

}
