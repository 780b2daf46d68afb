// Stand-in for Forge 47's net.minecraftforge.event.AddReloadListenerEvent: only what MelvaDex calls (+ CONTRACT.md's).
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;

/** Fired when the server loads its data: listeners add reload listeners, run over the classpath's data. */
public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public AddReloadListenerEvent() {
    }

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** What was added, in order. */
    public List<PreparableReloadListener> getListeners() {
        return Collections.unmodifiableList(listeners);
    }

    /** Runs every listener added, in order, over the {@code data/} folders on the classpath (the data reload). */
    public void reloadAll() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ResourceManager data = ResourceManager.classpath(loader != null ? loader
                : AddReloadListenerEvent.class.getClassLoader(), "data");
        for (PreparableReloadListener listener : listeners) {
            listener.reloadNow(data);
        }
    }
}
