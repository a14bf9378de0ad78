/*
 * Tests of the store returned by TransactionManager.get(): a transaction's puts stay visible only
 * to the thread that opened it until commit, the class-and-parent index follows an object whose
 * parent changes and one removed and put back, and a failing call outside a transaction leaves
 * none open.
 */
package com.zennoro.inform.datastore.immutable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.datastore.TPDDataStoreInterface;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class TransactionManagerTest {

    /** A plain stored object: a UID under a parent. */
    static class Item extends TPDBaseObject {
        private static final long serialVersionUID = 1L;

        Item(String uid, String parentUID) {
            super(uid, parentUID);
        }
    }

    private final TPDDataStoreInterface store = TransactionManager.get();

    /**
     * Runs the supplier on a pool thread and blocks for its result, so a lookup there sees the
     * store as any thread other than the transaction's would.
     */
    private static <T> T onOtherThread(Supplier<T> supplier) {
        return CompletableFuture.supplyAsync(supplier).join();
    }

    @Test
    void putInATransactionIsSeenByOtherThreadsOnlyAfterCommit() {
        TransactionManager.startTransaction();
        store.put(new Item("tx-item", "tx-parent"));
        // On the same thread the uncommitted put is visible; the other thread gets null until
        // commit.
        assertNotNull(store.get("tx-item"));
        assertNull(onOtherThread(() -> store.get("tx-item")));

        TransactionManager.commit();

        assertNotNull(onOtherThread(() -> store.get("tx-item")));
    }

    @Test
    void classAndParentIndexFollowsAChangedParent() {
        store.put(new Item("ix-item", "ix-parent-1"));
        assertEquals(1, store.get(Item.class, "ix-parent-1").size());

        // Same UID under a new parent: the put must move it out of the first parent's index,
        // leaving that index empty.
        store.put(new Item("ix-item", "ix-parent-2"));

        assertEquals(0, store.get(Item.class, "ix-parent-1").size());
        assertEquals("ix-item", store.get(Item.class, "ix-parent-2").getFirst().getUID());
    }

    @Test
    void anItemRemovedAndPutBackUnchangedStaysInItsParentIndex() {
        store.put(new Item("rb-item", "rb-parent"));
        TransactionManager.startTransaction();
        store.remove(new Item("rb-item", "rb-parent"));
        store.put(new Item("rb-item", "rb-parent"));
        // Removed and put back unchanged in one transaction, it counts once, both before and after
        // commit.
        assertEquals(1, store.get(Item.class, "rb-parent").size());

        TransactionManager.commit();

        assertEquals(1, store.get(Item.class, "rb-parent").size());
    }

    @Test
    void aFailingCallOutsideATransactionThrowsItsOwnExceptionAndLeavesNoTransaction() {
        assertThrows(NullPointerException.class, () -> store.remove((Item) null));
        assertFalse(TransactionManager.inTransaction());
    }
}
