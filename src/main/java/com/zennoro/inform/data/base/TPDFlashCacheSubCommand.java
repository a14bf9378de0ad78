/*
 * flashcache sub-commands, where valueOf returns the lowercase command word, such as enable for
 * ENABLE.
 */
package com.zennoro.inform.data.base;

/**
 * flashcache sub-commands.
 */
public enum TPDFlashCacheSubCommand {
    ENABLE("enable"),
    DISABLE("disable"),
    CLEAR("clear");

    private final String name;

    TPDFlashCacheSubCommand(final String name) {
        this.name = name;
    }

    public String valueOf() {
        return name;
    }
}
