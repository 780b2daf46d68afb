/*
 * Holds the registry key that identifies the Aurelia dimension, plus fixed block positions for its
 * arrival point, its named landmarks and its statues. isAurelia checks a level against that key.
 */
package com.melvadex.world;

import com.melvadex.MelvaDexMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Keys and landmarks for the Aurelia dimension. */
public final class ModDimensions {

    private ModDimensions() {
    }

    public static final ResourceKey<Level> AURELIA = ResourceKey.m_135785_(
            Registries.f_256858_,
            MelvaDexMod.id("aurelia"));

    public static final BlockPos ARRIVAL = new BlockPos(0, 91, 0);

    public static final BlockPos EVERBLOOM = new BlockPos(0, 100, -360);
    public static final BlockPos CATHEDRAL = new BlockPos(720, 131, 560);
    public static final BlockPos CITADEL = new BlockPos(-640, 56, 420);
    public static final BlockPos OBSERVATORY = new BlockPos(-520, 121, -600);
    public static final BlockPos COLISEUM = new BlockPos(598, 0, 663);

    /** The statues' positions. */
    public static final BlockPos[] STATUES = {
            new BlockPos(300, 0, 200),
            new BlockPos(-380, 0, -220),
            new BlockPos(560, 0, -300),
    };

    /**
     * Compares dimension keys with ==, the same identity test CryptLocator.nearest applies to
     * AURELIA.
     */
    public static boolean isAurelia(Level level) {
        return level.m_46472_() == AURELIA;
    }
}
