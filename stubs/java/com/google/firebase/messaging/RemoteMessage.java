// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): a received push
// message.
package com.google.firebase.messaging;

public final class RemoteMessage {

    private final Notification notification;

    /** A message whose notification part has this title and body; both null means a data-only message. */
    public RemoteMessage(String title, String body) {
        notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
