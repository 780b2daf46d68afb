// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.Explosion: only what MelvaDex calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * An explosion: the blocks within its radius whose resistance it beats, and the entities near it. explode()
 * works them out, fires ExplosionEvent.Detonate (listeners may drop blocks from getToBlow) and removes the
 * blocks that are left.
 */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** getToBlow: the positions to destroy (mutable, as Detonate listeners edit it). */
    public List<BlockPos> m_46081_() {
        return toBlow;
    }

    /** The entity that caused it, or null. */
    public Entity getSource() {
        return source;
    }

    /** Works out, announces and applies the explosion. */
    public void explode() {
        toBlow.clear();
        int r = Mth.m_14167_(radius);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (d > radius) {
                        continue;
                    }
                    p.m_122178_(Mth.m_14107_(x) + dx, Mth.m_14107_(y) + dy, Mth.m_14107_(z) + dz);
                    BlockState s = level.m_8055_(p);
                    float resistance = s.m_60734_().properties().explosionResistance;
                    if (!s.m_60795_() && s.m_60734_().properties().destroyTime >= 0.0F
                            && (radius - d) * 1.3F > (resistance + 0.3F) * 0.3F) {
                        toBlow.add(p.m_7949_());
                    }
                }
            }
        }
        double reach = radius * 2.0;
        List<Entity> affected = level.m_45933_(source,
                new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, affected));
        for (BlockPos pos : toBlow) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }
}
