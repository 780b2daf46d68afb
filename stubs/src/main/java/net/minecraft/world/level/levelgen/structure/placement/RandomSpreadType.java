// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadType.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;

/** How a random-spread placement picks the chunk within its square. */
public enum RandomSpreadType {
    LINEAR,
    TRIANGULAR;

    /** evaluate(random, limit): an offset in [0, limit). */
    public int m_227018_(RandomSource random, int limit) {
        return this == LINEAR ? random.m_188503_(limit) : (random.m_188503_(limit) + random.m_188503_(limit)) / 2;
    }
}
