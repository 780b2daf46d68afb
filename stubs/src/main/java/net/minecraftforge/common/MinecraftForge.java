// Stand-in for Forge 47's net.minecraftforge.common.MinecraftForge (+ CONTRACT.md's EVENT_BUS).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game's event bus (the FORGE bus of {@code @Mod.EventBusSubscriber}). */
public final class MinecraftForge {
    /** The game's events: ticks, entities, players, levels, server life... */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
