/*
 * An event with one flag; completed is false until setCompleted(true) is called, so subscribers
 * should read isCompleted rather than assume it is true.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * Posted on the app's event bus when a video has played to its end.
 */
public class CompletionEvent {
    private boolean completed;

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
}
