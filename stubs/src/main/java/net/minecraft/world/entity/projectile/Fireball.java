// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.projectile.Fireball: only what MelvaDex calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A fireball (callers only test instanceof). */
public abstract class Fireball extends AbstractHurtingProjectile {
    protected Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }
}
