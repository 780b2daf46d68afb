package com.melvadex.story;

import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModEntities;
import com.melvadex.world.ModDimensions;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns story characters into the world and finds places for them to stand.
 */
public final class Presence {
    private Presence() {}

    /** NPC id of the wayfarer. */
    public static final String WAYFARER = "wayfarer";
    /** NPC id of the keeper. */
    public static final String KEEPER = "keeper";

    public static final String WAYFARER_MET = "wayfarer.met";

    /** Spawn the NPC {@code npc} at {@code spot}; null if it is unknown or could not be created. */
    @Nullable
    public static NpcEntity call(ServerLevel level, String npc, Vec3 spot, float yaw, String place, @Nullable BlockPos anchor) {
        if (StoryContent.npc(npc) == null)
            return null;
        // Entity creation can fail and return null. In that case nothing is spawned.
        NpcEntity e = ModEntities.NPC.get().m_20615_(level);
        if (e == null)
            return null;
        // The id, position and anchor are set before the entity is added to the level, so it never
        // appears unconfigured.
        e.setNpc(npc);
        e.settle(spot, yaw, place, anchor);
        e.arrive();
        level.m_7967_(e);
        return e;
    }

    /**
     * Whether a body can stand at {@code feet}: a sturdy top face below, no collision
     * at the feet or head, and no fluid in either.
     */
    public static boolean standable(ServerLevel level, BlockPos feet) {
        BlockState under = level.m_8055_(feet.m_7495_());
        return under.m_60783_(level, feet.m_7495_(), Direction.UP)
                && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                && level.m_6425_(feet).m_76178_()
                && level.m_6425_(feet.m_7494_()).m_76178_();
    }

    /** A standable spot beside {@code block}, toward whoever approaches from {@code facing}. */
    @Nullable
    public static Vec3 spotBeside(ServerLevel level, BlockPos block, Direction facing) {
        Direction left = facing.m_122428_();
        Direction right = facing.m_122427_();
        // The order is the preference: in front, two out, front diagonals, the sides, then the far
        // diagonals. The first standable spot wins.
        BlockPos[] tries = {
                block.m_121945_(facing),
                block.m_5484_(facing, 2),
                block.m_121945_(facing).m_121945_(left),
                block.m_121945_(facing).m_121945_(right),
                block.m_121945_(left), block.m_121945_(right),
                block.m_5484_(facing, 2).m_121945_(left),
                block.m_5484_(facing, 2).m_121945_(right)
        };
        for (BlockPos at : tries) {
            // Each candidate is tried at its own height and up to 3 blocks down. Only then is one
            // block up tried.
            for (int dy = 0; dy >= -3; dy--)
                if (standable(level, at.m_6630_(dy)))
                    return net.minecraft.world.phys.Vec3.m_82539_(at.m_6630_(dy));
            // Nothing at or below this candidate: try one block above it.
            if (standable(level, at.m_7494_()))
                return net.minecraft.world.phys.Vec3.m_82539_(at.m_7494_());
        }
        return null;
    }

    /**
     * A standable spot on a ring around {@code shrine}, scored by how well it lies in
     * front of the player, how close it is to four blocks away, and how level it is.
     */
    @Nullable
    private static Vec3 spotNearShrine(ServerLevel level, BlockPos shrine, ServerPlayer player) {
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        Vec3 look = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI / 8.0;
            // The radius only takes 2.6 and 3.6, so 16 angles give 32 columns.
            for (double r = 2.6; r <= 3.7; r += 1.0) {
                BlockPos column = BlockPos.m_274561_(shrine.m_123341_() + 0.5 + Math.cos(a) * r, shrine.m_123342_(), shrine.m_123343_() + 0.5 + Math.sin(a) * r);
                // The column is scanned from the top, and only its highest standable spot is ever
                // scored.
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos feet = column.m_6630_(dy);
                    if (!standable(level, feet))
                        continue;
                    Vec3 spot = Vec3.m_82539_(feet);
                    Vec3 to = spot.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
                    double d = to.m_82553_();
                    // This gives up on the whole column, even if lower spots in it are standable.
                    if (d < 2.2)
                        break; // too close to the player
                    // The value is 0 straight ahead, 1 to the side and 2 directly behind the
                    // player's horizontal look.
                    double behind = 1.0 - (d < 0.01 ? 0.0 : to.m_82541_().m_82526_(look));
                    // Example: level and 4 blocks straight ahead scores 0. Directly behind at 4
                    // blocks scores 8. Ahead at 3 blocks, one block down, scores 0.5 + 1.5 = 2.
                    double score = behind * 4.0 + Math.abs(d - 4.0) * 0.5 + Math.abs(dy) * 1.5;
                    if (score < bestScore) {
                        bestScore = score;
                        best = spot;
                    }
                    break;
                }
            }
        }
        return best;
    }

    /**
     * Spawn the wayfarer beside a shrine in Aurelia, facing the player, unless the player
     * has already met him or one is already nearby.
     */
    public static void atShrine(ServerPlayer player, ServerLevel level, BlockPos shrine) {
        if (!MelvaDexConfig.WAYFARER_AT_SHRINES.get() || level.m_46472_() != ModDimensions.AURELIA)
            return;
        StoryData data = Story.data(player);
        if (data.flag(WAYFARER_MET) || StoryContent.npc(WAYFARER) == null)
            return;
        // A living wayfarer within 20 blocks of the shrine blocks a new spawn unless its phase is
        // 2.
        for (NpcEntity e : level.m_45976_(NpcEntity.class, new net.minecraft.world.phys.AABB(shrine).m_82400_(20.0)))
            if (e.m_6084_() && e.npcId().equals(WAYFARER) && e.phase() != 2)
                return;
        Vec3 spot = spotNearShrine(level, shrine, player);
        if (spot == null)
            return;
        // 57.2957763671875 converts radians to degrees. Subtracting 90 turns the angle into a yaw
        // facing from the spot toward the player.
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - spot.f_82481_, player.m_20185_() - spot.f_82479_) * 57.2957763671875) - 90.0f;
        NpcEntity e = call(level, WAYFARER, spot, yaw, "shrine", shrine);
        if (e != null)
            e.setVisiting(player.m_20148_());
    }
}
