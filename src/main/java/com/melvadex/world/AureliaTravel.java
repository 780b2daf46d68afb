package com.melvadex.world;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.AurelianPortalBlock;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Travel into and out of Aurelia.
 *
 * Players are not moved at once: their trip is queued and run at the end of
 * a server tick.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AureliaTravel {
    private AureliaTravel() {
    }

    /** Trips waiting to be run at the end of a server tick. */
    private static final Map<UUID, Runnable> SOON = new LinkedHashMap<>();
    /** When each player got into Aurelia, for placing them on firm ground. */
    private static final Map<UUID, Long> ARRIVED = new HashMap<>();
    /** How long after arriving the ground is worth re-checking. */
    private static final int WATCH_TICKS = 60;

    /** Queue {@code travel} for the end of a server tick; one trip per player at a time. */
    public static void soon(ServerPlayer player, Runnable travel) {
        // putIfAbsent: while a trip is waiting, further requests for the same player are ignored
        // until it has run.
        SOON.putIfAbsent(player.m_20148_(), travel);
    }

    /**
     * The player has been moved: set them down on firm ground now, and keep
     * checking for {@link #WATCH_TICKS} ticks while they stay in Aurelia.
     */
    public static void arrived(ServerPlayer player) {
        // Runs even outside Aurelia, where unstick does nothing. Only arrivals in Aurelia are
        // watched.
        unstick(player);
        if (ModDimensions.isAurelia(player.m_9236_())) {
            ARRIVED.put(player.m_20148_(), player.m_9236_().m_46467_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (!SOON.isEmpty()) {
            // Copy and clear before running, so a trip that queues another one lands in the next
            // tick and is not wiped by the clear.
            final List<Runnable> due = new ArrayList<>(SOON.values());
            SOON.clear();
            for (final Runnable travel : due) {
                try {
                    travel.run();
                } catch (final RuntimeException e) {
                    MelvaDexMod.LOGGER.error("Travel through a door failed", e);
                }
            }
        }

        if (!ARRIVED.isEmpty()) {
            final MinecraftServer server = event.getServer();
            ARRIVED.entrySet().removeIf(entry -> {
                final ServerPlayer p = server.m_6846_().m_11259_(entry.getKey());
                // Stop watching once the player is offline, out of Aurelia, or more than
                // WATCH_TICKS past arrival. Until then they are checked every tick.
                if (p == null || !ModDimensions.isAurelia(p.m_9236_())
                        || p.m_9236_().m_46467_() - entry.getValue() > WATCH_TICKS) {
                    return true;
                }
                unstick(p);
                return false;
            });
        }
    }

    @Nullable
    public static ServerLevel aurelia(MinecraftServer server) {
        return server.m_129880_(ModDimensions.AURELIA);
    }

    /** Where to first stand in Aurelia. */
    public static Vec3 arrivalPoint(ServerLevel aurelia) {
        final BlockPos base = ModDimensions.ARRIVAL;
        // Load the chunk first so the heightmap sees generated terrain. Right shift by 4 gives the
        // chunk coordinate, and it floors negatives: x = -1 gives chunk -1, x = 37 gives chunk 2.
        aurelia.m_6325_(base.m_123341_() >> 4, base.m_123343_() >> 4);
        // A few blocks south of the arrival point.
        final BlockPos spot = new BlockPos(base.m_123341_(), 0, base.m_123343_() + 7);
        final int y = aurelia.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spot.m_123341_(), spot.m_123343_());
        // Keeps y at least one above the bottom of the world for an empty column. safeStand clamps
        // again.
        return safeStand(aurelia, spot.m_123341_() + 0.5, Math.max(y, aurelia.m_141937_() + 1), spot.m_123343_() + 0.5);
    }

    /**
     * A place to stand near {@code pos}: the respawn anchor's search first,
     * then the terrain height two blocks south.
     */
    public static Vec3 standNear(ServerLevel level, BlockPos pos) {
        level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        Optional<Vec3> stand = RespawnAnchorBlock.m_55839_(EntityType.f_20532_, level, pos);
        if (stand.isPresent()) return stand.get();
        // No safe spot within the anchor's search radius: use the terrain.
        level.m_6325_(pos.m_123341_() >> 4, (pos.m_123343_() + 2) >> 4);
        final int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_() + 2);
        return safeStand(level, pos.m_123341_() + 0.5, y, pos.m_123343_() + 2.5);
    }

    /**
     * A place at x, z near {@code y} where a player fits. When the given
     * height is blocked the search goes upward; when it is free the position
     * is settled down onto whatever is below.
     */
    public static Vec3 safeStand(ServerLevel level, double x, double y, double z) {
        final int bx = Mth.m_14107_(x);
        final int bz = Mth.m_14107_(z);
        level.m_6325_(bx >> 4, bz >> 4);
        final double min = level.m_141937_() + 1;
        final double max = level.m_151558_() - 2;
        // Clamped so a full player box always fits under the build limit.
        final double at = Mth.m_14008_(y, min, max);
        if (!free(level, x, at, z)) {
            final int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
            // Below the surface, jump straight to it. Otherwise go to the next half-block mark
            // above: 64.3 gives 64.5, and 64.7 gives 65.0.
            double cy = at < surface ? surface : Math.floor(at * 2) / 2.0 + 0.5;
            // At most 600 half-block steps, which is 300 blocks, and never past max.
            for (int i = 0; i < 600 && cy <= max; i++, cy += 0.5) {
                if (free(level, x, cy, z)) return new Vec3(x, cy, z);
            }
            // Last resort: the surface, capped at max, with no further fit check.
            return new Vec3(x, Math.min(surface, max), z);
        }
        // Free here: step down in half blocks until there is a floor or
        // the next step would be blocked.
        double cy = at;
        // At most 48 half-block steps down, which is 24 blocks, and never below min.
        for (int i = 0; i < 48 && cy - 0.5 >= min; i++, cy -= 0.5) {
            if (floorUnder(level, x, cy, z)) return new Vec3(x, cy, z);
            if (!free(level, x, cy - 0.5, z)) return new Vec3(x, cy, z);
        }
        // Nothing to settle on within 24 blocks: keep the starting height rather than the lowest
        // point tried.
        return new Vec3(x, at, z);
    }

    /** Whether a player's box fits at the position. */
    public static boolean free(ServerLevel level, double x, double y, double z) {
        return level.m_45772_(EntityType.f_20532_.m_20680_().m_20384_(x, y, z));
    }

    /** Whether something solid, or fluid, lies just under the feet. */
    private static boolean floorUnder(ServerLevel level, double x, double y, double z) {
        // A 0.6 by 0.6 slab reaching 0.34 below the feet. Fluid there also counts, so players are
        // set on a water surface instead of sinking.
        final AABB under = new AABB(x - 0.30, y - 0.34, z - 0.30, x + 0.30, y, z + 0.30);
        return !level.m_45772_(under)
                || !level.m_6425_(BlockPos.m_274561_(x, y - 0.34, z)).m_76178_();
    }

    /**
     * Move a player in Aurelia who is stuck in blocks to a safe place.
     * Spectators and creative players are left alone.
     */
    public static void unstick(ServerPlayer player) {
        if (player.m_5833_() || player.m_7500_()) return;
        if (!ModDimensions.isAurelia(player.m_9236_())) return;
        final ServerLevel level = player.m_284548_();
        final double x = player.m_20185_();
        final double y = player.m_20186_();
        final double z = player.m_20189_();
        // Checks a box from just above the feet to about mid-body, so standing on a block does not
        // count as stuck. The in-wall test covers the head.
        if (level.m_45772_(new AABB(x - 0.29, y + 0.02, z - 0.29, x + 0.29, y + 0.58, z + 0.29))
                && !player.m_5830_()) {
            return;
        }
        final Vec3 from = player.m_20182_();
        final Vec3 to = safeStand(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
        player.m_8999_(level, to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
        // Leave no fall damage behind a correction like this.
        player.f_19789_ = 0.0F;
        MelvaDexMod.LOGGER.info("{} came into Aurelia inside the ground at {}: set down at {}",
                player.m_36316_().getName(), BlockPos.m_274446_(from).m_123344_(),
                BlockPos.m_274446_(to).m_123344_());
    }

    /**
     * A free spot on sturdy ground two to four blocks out from either face of
     * the portal at {@code pos}, or a place near {@code pos} if there is none.
     */
    public static Vec3 besidePortal(ServerLevel level, BlockPos pos) {
        level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        final BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof AurelianPortalBlock) {
            final Direction.Axis axis = state.m_61143_(AurelianPortalBlock.AXIS);
            // A portal along X faces north and south. One along Z faces east and west.
            final Direction normal = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
            // Nearest distance first, both faces at each distance. Within a column, the highest
            // fitting spot from 2 above down to 6 below wins.
            for (int dist = 2; dist <= 4; dist++) {
                for (final Direction side : new Direction[]{normal, normal.m_122424_()}) {
                    final BlockPos probe = pos.m_5484_(side, dist);
                    for (int dy = 2; dy >= -6; dy--) {
                        final BlockPos feet = probe.m_6630_(dy);
                        if (level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)
                                && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                                && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()
                                && !(level.m_8055_(feet).m_60734_() instanceof AurelianPortalBlock)) {
                            return Vec3.m_82539_(feet);
                        }
                    }
                }
            }
        }
        // Also reached when the block at pos is no longer a portal.
        return standNear(level, pos);
    }

    /**
     * Every destination goes through safeStand. Yaw is set, pitch is kept, and fall distance is
     * cleared.
     */
    public static void sendPlayer(ServerPlayer player, ServerLevel level, Vec3 to, float yaw) {
        final Vec3 safe = safeStand(level, to.f_82479_, to.f_82480_, to.f_82481_);
        player.m_8999_(level, safe.f_82479_, safe.f_82480_, safe.f_82481_, yaw, player.m_146909_());
        player.f_19789_ = 0.0F;
    }

    /** Move {@code entity} from {@code portalPos} in its current level to Aurelia. */
    public static void enterAurelia(Entity entity, BlockPos portalPos) {
        // Only runs server side.
        if (!(entity.m_9236_() instanceof final ServerLevel from)) return;
        final ServerLevel aurelia = aurelia(from.m_7654_());
        if (aurelia == null) {
            MelvaDexMod.LOGGER.error("Aurelia dimension is missing; is the datapack disabled?");
            return;
        }

        if (entity instanceof final ServerPlayer player) {
            player.m_20091_();
            soon(player, () -> {
                // A trip deferred to the next tick is not worth making
                // if the player is gone or already moved
                if (player.m_213877_() || !player.m_6084_()
                        || player.m_9236_() != from) {
                    return;
                }
                final Vec3 to = arrivalPoint(aurelia);
                final AureliaPlayerData data = PlayerDataEvents.get(player);
                // The return point is stored before the move, so leaving later can find this
                // portal.
                data.setReturnPoint(from.m_46472_(), portalPos);
                // Read before it is set, so the title shows only on the first visit.
                final boolean first = !data.flag("visited_aurelia");
                data.setFlag("visited_aurelia");

                sendPlayer(player, aurelia, to, 180.0F);
                player.m_20091_();
                arrivalFx(aurelia, to);
                if (first) {
                    ScreenFx.title(player, 1, Component.m_237115_("area.melvadex.aurelia"),
                            Component.m_237115_("area.melvadex.aurelia.sub"), 120);
                }
                PlayerDataEvents.sync(player);
            });
        } else {
            // Entities that are not players move at once. Their arrival point is worked out now,
            // not on the next tick.
            entity.changeDimension(aurelia, new FixedTeleporter(arrivalPoint(aurelia)));
        }
    }

    /**
     * Move {@code entity} out of Aurelia. Players go to their return point if
     * they have one; everything else goes to the overworld's spawn.
     */
    public static void leaveAurelia(Entity entity) {
        if (!(entity.m_9236_() instanceof final ServerLevel from)) return;
        final MinecraftServer server = from.m_7654_();

        if (entity instanceof final ServerPlayer player) {
            player.m_20091_();
            soon(player, () -> {
                // A trip deferred to the next tick is not worth making
                // if the player is gone or already moved
                if (player.m_213877_() || !player.m_6084_()
                        || player.m_9236_() != from) {
                    return;
                }
                leaveNow(player, server);
            });
        } else {
            // Entities that are not players never use a return point.
            ServerLevel dest = server.m_129783_();
            BlockPos spawn = dest.m_220360_();
            entity.changeDimension(dest, new FixedTeleporter(standNear(dest, spawn)));
        }
    }

    private static void leaveNow(ServerPlayer player, MinecraftServer server) {
        final ServerLevel dest;
        final Vec3 to;
        float yaw = player.m_146908_();
        final AureliaPlayerData data = PlayerDataEvents.get(player);
        final BlockPos back = data.returnPos();
        // Only used when both dimension and position are stored and that level exists on this
        // server. Otherwise the player goes to overworld spawn.
        if (data.returnDim() != null && back != null && server.m_129880_(data.returnDim()) != null) {
            dest = server.m_129880_(data.returnDim());
            to = besidePortal(dest, back);
            // At a threshold site, face away from its gate.
            var site = ThresholdSites.at(dest, back);
            // Without a site the player keeps their current yaw.
            if (site != null) yaw = site.yawToGate() + 180.0F;
        } else {
            dest = server.m_129783_();
            BlockPos spawn = dest.m_220360_();
            to = standNear(dest, spawn);
        }
        sendPlayer(player, dest, to, yaw);
        player.m_20091_();
        arrivalFx(dest, to);
    }

    /** The effects of arriving, same in both directions. */
    public static void arrivalFx(ServerLevel level, Vec3 at) {
        Vfx.pillar(level, at, 1.0F, 10.0F).style(3).duration(40).send();
        Vfx.ring(level, at, 0.3F, 5.0F, 0.8F).style(3).duration(24).send();
        Vfx.burst(level, at.m_82520_(0.0, 1.0, 0.0), 40, 0.12F, 0.6F, 5, 5).color(0xFFE3243B).send();
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.WORLD_PORTAL_TRAVEL.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /** Places entities at a fixed point, without a portal sound. */
    public record FixedTeleporter(Vec3 target) implements ITeleporter {
        @Override
        public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw,
                                  Function<Boolean, Entity> repositionEntity) {
            // false: no portal is looked for or built at the destination.
            return repositionEntity.apply(false);
        }

        @Override
        public PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            // Arrives with no velocity and the entity's own rotation.
            return new PortalInfo(target, Vec3.f_82478_, entity.m_146908_(), entity.m_146909_());
        }

        @Override
        public boolean isVanilla() {
            return false;
        }

        @Override
        public boolean playTeleportSound(ServerPlayer player, ServerLevel sourceWorld, ServerLevel destWorld) {
            return false;
        }
    }

    /** Convenience for other code that just needs to know. */
    public static boolean inAurelia(Level level) {
        return ModDimensions.isAurelia(level);
    }
}
