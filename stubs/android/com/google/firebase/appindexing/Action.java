/*
 * Plain stand-in for Firebase App Indexing's Action (stubs/, see README): a user action on one
 * object, equal to any action of the same type and object.
 */
package com.google.firebase.appindexing;

import java.util.Arrays;

public final class Action {
    private final String[] fields;

    private Action(String... fields) {
        this.fields = fields;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Action && Arrays.equals(fields, ((Action) other).fields);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields);
    }

    public static class Builder {
        private final String type;
        private String name;
        private String appUri;
        private String webUrl;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String appUri, String webUrl) {
            this.name = name;
            this.appUri = appUri;
            this.webUrl = webUrl;
            return this;
        }

        public Action build() {
            return new Action(type, name, appUri, webUrl);
        }
    }
}
