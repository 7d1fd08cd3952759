// Stand-in for Crashlytics Answers (com.crashlytics.sdk.android:answers): an app-defined event.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return eventName + attributes;
    }
}
