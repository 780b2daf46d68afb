package com.melvadex.world.structure.modules;

import com.melvadex.registry.ModBlocks;
import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A colossal robed statue on a stepped plinth, holding up a crimson glass disc in one raised hand.
 */
public class ColossalStatue implements Modules.Module {
    @Override
    public int[] bounds(CompoundTag params) {
        return new int[]{-12, -16, -12, 12, 44, 12};
    }

    @Override
    public void build(Canvas c, CompoundTag params) {
        Palette base = Mats.oldBricks(0.45);

        // Plinth: stepped platform on a foundation, with the space above each column cleared.
        for (int x = -10; x <= 10; x++)
            for (int z = -10; z <= 10; z++) {
                c.foundation(x, z, -1, 16, base);
                int ring = Math.max(Math.abs(x), Math.abs(z));
                // The edge ring is at height 0, then the steps rise to 1 and 2, and the inner
                // 13x13 rises to 4. The polished layer at y = 4 caps that inner block.
                int h = ring >= 9 ? 0 : ring >= 8 ? 1 : ring >= 7 ? 2 : 4;
                c.fill(x, 0, z, x, h, z, base);
                // Clearing eight layers above each column frees the space for the statue.
                c.clear(x, h + 1, z, x, h + 8, z);
            }
        c.fill(-6, 4, -6, 6, 4, 6, Mats.polished());

        // Body: pleated robe tapering towards the shoulders, with a gilded hem.
        int baseY = 5, headTop = baseY + 19;
        Palette robe = (cv, x, y, z) -> {
            if (y < baseY + 5 && cv.noise(x, y, z, 3.0) > 0.68) return Mats.mossy();
            return Mats.polished();
        };
        BlockState gold = ModBlocks.GILDED_AURELITE.get().m_49966_();
        for (int y = baseY; y <= headTop; y++) {
            double t = (y - baseY) / 19.0;
            // For example, the radius is 5.4 at baseY and 2.5 at headTop.
            double r = 5.4 - 2.9 * t;                       // waist to shoulders
            for (int x = -6; x <= 6; x++)
                for (int z = -6; z <= 6; z++) {
                    double a = Math.atan2(z, x);
                    // The pleats add ±0.45 with seven folds around. The phase shifts 0.15 per
                    // layer, so the folds twist upward.
                    double fold = 0.45 * Math.sin(a * 7 + y * 0.15);   // vertical pleats in the robe
                    if (x * x + z * z <= (r + fold) * (r + fold)) {
                        // The two lowest layers form the gold hem.
                        BlockState s = (y == baseY || y == baseY + 1) ? gold : robe.pick(c, x, y, z);
                        c.set(x, y, z, s);
                    }
                }
        }
        // slab band spiralling up around the robe
        for (int i = 0; i < 18; i++) {
            double a = i * 0.7; int y = baseY + 1 + i; double t = (y - baseY) / 19.0;
            // The band sits 1.0 outside the robe's radius and turns 0.7 rad per layer from y = 6
            // to 23.
            double r = 5.6 - 2.9 * t + 0.8;
            int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
            c.set(x, y, z, Mats.slab(false));
        }
        // neck, shoulders and head with a gold band
        c.cylinder(0, 0, headTop + 1, headTop + 6, 2.6, robe, false);
        c.fill(-4, headTop + 5, -1, 4, headTop + 6, 1, robe);        // shoulders
        c.sphere(0, headTop + 9, 0, 2.4, robe);
        c.ring(0, headTop + 11, 0, 1.6, 2.6, Palette.of(gold));      // gold headband
        for (int k = 0; k < 6; k++) {                                // sparse gilded accents
            double ang = k * Math.PI / 3;
            c.set((int) Math.round(Math.cos(ang) * 2.2), headTop + 12, (int) Math.round(Math.sin(ang) * 2.2), gold);
        }
        // arms: one lowered, one raised high
        c.line(-4, headTop + 5, 0, -2.5, baseY + 20, 2.5, 1.0, robe);
        c.line(4, headTop + 5, 0, 6, headTop + 10, 0, 1.0, robe);
        // The raised arm ends at y = 39, the disc's lowest row (centre 42, dy = -3).
        c.line(6, headTop + 10, 0, 6, headTop + 15, 0, 0.9, robe);
        // gilded disc of crimson glass held above the raised hand
        for (int dx = -3; dx <= 3; dx++)
            for (int dy = -3; dy <= 3; dy++) {
                double d = Math.sqrt(dx * dx + dy * dy);
                // The disc stands upright in the x-y plane at z = 0. The rim beyond 2.4 is gold,
                // and the rest is crimson glass.
                if (d <= 3.4) c.set(6 + dx, baseY + 37 + dy, 0, d > 2.4 ? gold : ModBlocks.CRIMSON_GLASS.get().m_49966_());
            }
        // These two go on opposite faces of the disc's centre, at z = ±1.
        c.set(6, baseY + 37, 1, ModBlocks.STARLIGHT_TEAR.get().m_49966_());
        c.set(6, baseY + 37, -1, ModBlocks.LUMEN_CRYSTAL_BLOCK.get().m_49966_());

        // lore marker and lanterns in front of the statue
        c.lore(0, baseY, 7, Direction.SOUTH, "colossus");
        c.set(-7, baseY, 7, Mats.lantern(false));
        c.set(7, baseY, 7, Mats.lantern(false));
    }
}
