// Stand-in for com.crashlytics.android.answers.CustomEvent (Fabric Answers), not served here.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
