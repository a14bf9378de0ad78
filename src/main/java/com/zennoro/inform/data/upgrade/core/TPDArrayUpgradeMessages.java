/*
 * Keeps upgrade messages in insertion order and renders them as text: default messages joined by
 * line feeds, or string forms joined by semicolons. Equality and hash code follow the backing
 * list, so order matters.
 */
package com.zennoro.inform.data.upgrade.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TPDArrayUpgradeMessages {

    private List<TPDArrayUpgradeMessage> messages = new ArrayList<>();

    public TPDArrayUpgradeMessages() {

    }

    public TPDArrayUpgradeMessages(TPDArrayUpgradeMessage message) {

        add(message);

    }

    public void add(TPDArrayUpgradeMessage message) {

        messages.add(message);

    }

    public void add(int index, TPDArrayUpgradeMessage message) {

        // The index must lie between 0 and the current size, where size appends; anything else
        // throws IndexOutOfBoundsException.
        messages.add(index, message);

    }

    public String getDefaultMessages() {

        StringBuilder sb = new StringBuilder();

        Iterator<TPDArrayUpgradeMessage> i = messages.iterator();

        while (i.hasNext()) {
            TPDArrayUpgradeMessage message = i.next();
            sb.append(message.getDefaultMessage());
            // The separator goes only between entries, so three messages give two line feeds and
            // an empty list gives an empty string.
            if (i.hasNext()) {
                sb.append("\n");
            }
        }

        return sb.toString();

    }

    public List<TPDArrayUpgradeMessage> getMessages() {

        // Returns the live list, so edits through it change this object's equality and hash code.
        return messages;

    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        Iterator<TPDArrayUpgradeMessage> i = messages.iterator();

        while (i.hasNext()) {
            TPDArrayUpgradeMessage message = i.next();
            sb.append(message.toString());
            if (i.hasNext()) {
                sb.append(";");
            }
        }

        return sb.toString();

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals a base instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        TPDArrayUpgradeMessages that = (TPDArrayUpgradeMessages) obj;

        return that.getMessages().equals(this.messages);
    }

    @Override
    public int hashCode() {

        return messages.hashCode();
    }
}
