// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap: only what MelvaDex calls.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/** The heightmaps: for each kind, which blocks count as the top of a column. */
public final class Heightmap {
    private Heightmap() {
    }

    /** The kinds of heightmap; the _WG ones are those of world generation and read the same blocks here. */
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280296_),
        OCEAN_FLOOR(BlockState::m_280296_),
        MOTION_BLOCKING(s -> s.m_280296_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.m_280296_() || !s.m_60819_().m_76178_())
                && !s.m_204336_(BlockTags.f_13035_));

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** isOpaque(): the blocks this heightmap stands on (a column's top is the highest of them). */
        public Predicate<BlockState> m_64299_() {
            return counts;
        }
    }
}
