// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.CollisionContext: only what MelvaDex calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who is asking for a shape: an entity, or nobody. */
public interface CollisionContext {
    /** empty(): asked by nobody. */
    static CollisionContext m_82749_() {
        return EntityCollisionContext.EMPTY;
    }

    /** of(entity). */
    static CollisionContext m_82750_(Entity entity) {
        return new EntityCollisionContext(entity);
    }
}
