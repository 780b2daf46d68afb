package com.melvadex.dungeon;

import com.melvadex.TestHost;
import com.melvadex.registry.ModBlocks;
import com.melvadex.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** A Ring of the Red Hunt of these tests' own, raised by the structure command at x 24000 in Aurelia. */
final class RingSite {

    private RingSite() {}

    /** The blood altar of the Ring at 24000, 0, raised first if it is not standing. */
    static BlockPos altar() {
        ServerLevel aurelia = TestHost.host().server.m_129880_(ModDimensions.AURELIA);
        BlockPos found = find(aurelia);
        // The Ring is placed only when no altar is found, so tests sharing it never place it
        // twice.
        if (found == null) {
            TestHost.run("tp 24000 64 0 melvadex:aurelia", "/melvadex structure place scarlet_coliseum");
            found = find(aurelia);
        }
        return found;
    }

    private static BlockPos find(ServerLevel aurelia) {
        // Only the column at 24000, 0 is scanned, from y 40 to 159. If no altar stands there, even
        // after placing, the result is null.
        for (int y = 40; y < 160; y++) {
            BlockPos p = new BlockPos(24000, y, 0);
            if (aurelia.m_8055_(p).m_60713_(ModBlocks.BLOOD_ALTAR.get())) return p;
        }
        return null;
    }
}
