// Stand-in for Forge 47's net.minecraftforge.event.level.ExplosionEvent: only what MelvaDex calls.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** An event about one explosion. */
public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() {
        return level;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    /**
     * The explosion has worked out what it hits and is about to apply it: listeners may remove blocks from
     * {@link #getAffectedBlocks}.
     */
    public static class Detonate extends ExplosionEvent {
        /** {@code affected}: the entities it hits (the explosion applies its own list; nothing here reads it). */
        public Detonate(Level level, Explosion explosion, List<Entity> affected) {
            // Entities dropped; Forge's Detonate keeps them for getAffectedEntities.
            super(level, explosion);
        }

        /** The explosion's own list of block positions to destroy (SRG m_46081_, getToBlow). */
        public List<BlockPos> getAffectedBlocks() {
            return getExplosion().m_46081_();
        }
    }
}
