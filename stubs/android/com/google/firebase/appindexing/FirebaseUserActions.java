/*
 * Plain stand-in for Firebase App Indexing's FirebaseUserActions (stubs/, see README): keeps the
 * actions in progress, from start until end.
 */
package com.google.firebase.appindexing;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();
    public final List<Action> inProgress = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public void start(Action action) {
        inProgress.add(action);
    }

    public void end(Action action) {
        inProgress.remove(action);
    }
}
