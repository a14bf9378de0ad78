/*
 * Describes one task action as a name, a URI and a view, all fixed at construction. Instances come
 * from the public constructor or from Builder. newBuilder(copy) seeds a builder from an existing
 * action, so one field such as the URI can be changed and a new action built.
 */
package com.zennoro.inform.data.task;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;

import java.io.Serializable;

@JsonDeserialize(builder = TPDApplicationTaskAction.Builder.class)
public class TPDApplicationTaskAction implements Serializable, Immutable {
    private final String name;
    private final String URI;
    private final String view;


    public TPDApplicationTaskAction(String name, String URI, String view) {
        this.name = name;
        this.URI = URI;
        this.view = view;
    }


    public String getName() {
        return name;
    }

    public String getUri() {
        return URI;
    }

    public String getView() {
        return view;
    }

    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder<T extends Builder> {
        private String name = null;
        private String URI = null;
        private String view = null;

        /**
         * Package-private; outside callers reach it only through newBuilder(copy).
         */
        Builder(TPDApplicationTaskAction copy) {
            this.name = copy.name;
            this.URI = copy.URI;
            this.view = copy.view;
        }

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setURI(String URI) {
            this.URI = URI;
            return this;
        }

        public Builder setView(String view) {
            this.view = view;
            return this;
        }

        public TPDApplicationTaskAction build() {
            return new TPDApplicationTaskAction(this);
        }
    }

    TPDApplicationTaskAction(Builder builder) {
        this.name = builder.name;
        this.URI = builder.URI;
        this.view = builder.view;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(TPDApplicationTaskAction copy) {
        // A null copy gives an empty builder with every field null instead of failing.
        if (copy == null) {
            return newBuilder();
        }
        return new Builder(copy);
    }
}
