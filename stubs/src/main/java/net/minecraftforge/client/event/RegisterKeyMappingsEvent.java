// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterKeyMappingsEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

/** Mod-bus event: the mod's key mappings. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping key) {
        mappings.add(key);
    }

    /** The mappings registered, in order. */
    public List<KeyMapping> getMappings() {
        return mappings;
    }

}
