// Stand-in for Forge 47's net.minecraftforge.eventbus.api.Event: only what MelvaDex calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancelled flag (for {@link Cancelable} classes) and a result. */
public class Event {
    /** What a listener decided, for events that ask (spawn checks...). */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public Event() {
    }

    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Cancels (or un-cancels) the event; only events marked {@link Cancelable} can be. */
    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(getClass().getName() + " cannot be cancelled");
        }
        canceled = cancel;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result value) {
        result = value;
    }
}
