// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.EntityCollisionContext: only what MelvaDex calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** A collision context that knows the entity asking (null for none). */
public class EntityCollisionContext implements CollisionContext {
    static final EntityCollisionContext EMPTY = new EntityCollisionContext(null);
    private final Entity entity;

    protected EntityCollisionContext(Entity entity) {
        this.entity = entity;
    }

    /** getEntity: the entity asking, or null. */
    public Entity m_193113_() {
        return entity;
    }
}
