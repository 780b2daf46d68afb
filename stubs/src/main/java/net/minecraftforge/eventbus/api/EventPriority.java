// Stand-in for Forge 47's net.minecraftforge.eventbus.api.EventPriority: only what MelvaDex calls.
package net.minecraftforge.eventbus.api;

/** Listener order on a bus: HIGHEST runs first, LOWEST last. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
