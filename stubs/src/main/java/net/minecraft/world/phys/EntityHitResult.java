// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.EntityHitResult: only what MelvaDex calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A ray's or projectile's hit on an entity. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity) {
        this(entity, entity.m_20182_());
    }

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    /** getEntity. */
    public Entity m_82443_() {
        return entity;
    }

    @Override
    public HitResult.Type m_6662_() {
        return HitResult.Type.ENTITY;
    }
}
