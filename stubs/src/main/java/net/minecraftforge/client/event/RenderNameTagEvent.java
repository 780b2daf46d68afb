// Stand-in for Forge 47's net.minecraftforge.client.event.RenderNameTagEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** An entity's name tag about to be drawn; the result DENY hides it, ALLOW forces it. */
public class RenderNameTagEvent extends Event {
    private final Entity entity;

    /**
     * Extends Event directly, where Forge's class extends EntityEvent.
     */
    public RenderNameTagEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
