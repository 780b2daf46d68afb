// Stand-in for Forge 47's net.minecraftforge.client.event.RenderPlayerEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** A player being drawn. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;

    /**
     * This stub extends Event directly, where Forge's class extends PlayerEvent.
     */
    protected RenderPlayerEvent(Player player, float partialTick) {
        this.player = player;
        this.partialTick = partialTick;
    }

    public Player getEntity() {
        return player;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** Before the player draws; cancelling hides it. */
    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick) {
            super(player, partialTick);
        }
    }
}
