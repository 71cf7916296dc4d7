package com.velbevik.view.async;

/**
 * A task with the values (its result or its progress) that MainHandler hands to it.
 */
final class TaskMessage {
    final BackgroundTask owner;
    final Object[] data;

    TaskMessage(BackgroundTask owner, Object... data) {
        this.owner = owner;
        this.data = data;
    }
}
