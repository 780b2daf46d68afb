/*
 * Builds a ruined round watchtower around the origin: a rounded plinth and floor, a hollow wall
 * cylinder H blocks tall with slits and a south doorway, one ladder up the north inside face, and
 * a lookout floor at H with merlons, a collapsed arc, a lantern, a loot chest and a lore
 * placement. Later steps overwrite earlier ones, so their order decides the final blocks.
 */
package com.melvadex.world.structure.modules;

import com.melvadex.world.structure.Canvas;
import com.melvadex.world.structure.Mats;
import com.melvadex.world.structure.Modules;
import com.melvadex.world.structure.Palette;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;

public class Watchtower implements Modules.Module {

    private static final int H = 22;

    @Override public int[] bounds(CompoundTag params) { return new int[] { -6, -12, -6, 6, H + 6, 6 }; }

    @Override
    public void build(Canvas c, CompoundTag params) {
        Palette wall = Mats.oldBricks(0.35);
        // plinth
        for (int x = -5; x <= 5; x++)
            for (int z = -5; z <= 5; z++)
                if (x * x + z * z <= 26) c.foundation(x, z, -1, 12, wall);
        c.disc(0, 0, 0, 5.2, Mats.floor());
        // tower shell
        c.cylinder(0, 0, 1, H, 4.6, wall, true);
        c.cylinder(0, 0, 1, H, 3.4, Palette.of(Mats.air()), false);
        // lancet slits (visual only)
        for (int y = 4; y < H - 2; y += 5)
            for (Direction d : Direction.Plane.HORIZONTAL) {
                if (d == Direction.NORTH) continue; // wall behind the ladder stays solid
                c.set(d.m_122429_() * 4, y, d.m_122431_() * 4, Mats.air());
                c.set(d.m_122429_() * 4, y + 1, d.m_122431_() * 4, Mats.air());
            }
        // doorway and entrance step
        c.clear(0, 1, 4, 0, 3, 5);
        c.set(0, 0, 5, Mats.stairs(Direction.NORTH, false));
        // a single ladder up the inside face
        for (int y = 1; y <= H; y++)
            c.set(0, y, -3, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        // crenellated lookout
        c.disc(0, H, 0, 4.3, Mats.floor());
        // The lookout disc has just covered the top rung, so the ladder is set again and the block
        // south of it is cleared, which leaves a hatch in the floor.
        c.set(0, H, -3, Blocks.f_50155_.m_49966_().m_61124_(LadderBlock.f_54337_, Direction.SOUTH));
        c.set(0, H, -2, Mats.air());
        for (int a = 0; a < 360; a += 15) {
            double rad = Math.toRadians(a);
            // Merlons sit on a radius 5 ring every 15 degrees, and those at multiples of 30 stand
            // two high. For example, a = 0 gives (5,0) at H+1 and H+2, while a = 15 gives (5,1) at
            // H+1 only.
            int x = (int) Math.round(Math.cos(rad) * 5.0), z = (int) Math.round(Math.sin(rad) * 5.0);
            boolean collapsed = a > 200 && a < 290;     // one ruined arc
            if (collapsed) continue;
            c.set(x, H + 1, z, wall);
            if (a % 30 == 0) c.set(x, H + 2, z, wall);
        }
        // gap in the collapsed arc
        for (int a = 205; a < 285; a += 12) {
            double rad = Math.toRadians(a);
            int x = (int) Math.round(Math.cos(rad) * 4.0), z = (int) Math.round(Math.sin(rad) * 4.0);
            // a = 277 rounds to (0,-4), the block behind the ladder, so that step is the one
            // skipped.
            if (x == 0 && z == -4) continue; // keep the ladder's backing block
            c.set(x, H - 1, z, Mats.air());
            c.set(x, H - 2, z, Mats.air());
        }
        // lantern on a wall post
        c.set(2, H + 1, 2, Mats.wall());
        c.set(2, H + 2, 2, Mats.lantern(false));
        // lookout provisions
        c.chest(-2, H + 1, 1, Direction.EAST, Mats.loot("watchtower"));
        c.lore(1, 1, -1, Direction.SOUTH, "watchtower");
    }
}
