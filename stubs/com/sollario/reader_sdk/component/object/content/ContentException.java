// Stand-in for the reader SDK, which no registry serves: why a content request failed.
package com.sollario.reader_sdk.component.object.content;

public class ContentException extends Exception {
    public enum Reason { NOT_FOUND, UNREADABLE, ALREADY_DOWNLOADED }

    private final Reason reason;

    public ContentException(Reason reason, String message) {
        super(reason + ": " + message);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
