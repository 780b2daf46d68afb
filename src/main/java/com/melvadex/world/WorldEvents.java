/*
 * Drives timed sky events in the Aurelia dimension on the server. On each end-of-tick for an
 * Aurelia level, the show-slot timers count down first. Then either the running event is advanced,
 * and ended on timeout or (for dusk events) after day time 23000, or a new event is rolled in a
 * dusk or morning window. State lives in one saved-data object per level, reached through data();
 * changes that clients should see are followed by broadcast(), which sends view() to every player
 * in that level. Players get a fresh view on login, dimension change and respawn, and an empty one
 * outside Aurelia.
 */
package com.melvadex.world;

import com.melvadex.MelvaDexMod;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.WorldStatePacket;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * World events rolled over Aurelia: Blood Moon, aurora and shooting stars at
 * dusk, ember rain in the morning. State is server-authoritative, persisted
 * per world, and synced to each client so the sky and weather render on the
 * client.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldEvents {
    /**
     * Static members only; never instantiated.
     */
    private WorldEvents() {}

    // Event ids, synced verbatim to clients.
    public static final String BLOOD_MOON = "blood_moon";
    public static final String AURORA = "aurora";
    public static final String STARFALL = "starfall";
    public static final String EMBER_RAIN = "ember_rain";

    /** Show slots, one per event id in index order, synced verbatim to clients. */
    public static final String[] IDS = { BLOOD_MOON, AURORA, STARFALL, EMBER_RAIN };

    /**
     * Per-level saved state. An empty event string means no event is running, which is what
     * isActive, end and the level tick test.
     */
    public static final class Data extends SavedData {
        String event = "";
        /**
         * Ticks left for the running event, decremented once per level tick.
         */
        int remaining;
        long lastRollDay = -1;     // day of the last Blood Moon / aurora / starfall roll
        long huntressNight = -1;
        long lastEmberDay = -1;    // day of the last ember-rain roll
        // Server-owned show slot: intensity, plus the ticks it still holds
        // (0 = until shown otherwise).
        final float[] show = new float[IDS.length];
        /**
         * Same indexing as show and IDS.
         */
        final int[] showTicks = new int[IDS.length];

        public int remaining() {
            return remaining;
        }

        /**
         * The show arrays are neither read here nor written by the save method, so every slot
         * restarts at zero after a reload. HuntressNight and LastEmberDay fall back to -1 when the
         * key is absent.
         */
        static Data load(CompoundTag tag) {
            Data d = new Data();
            d.event = tag.m_128461_("Event");
            d.remaining = tag.m_128451_("Remaining");
            d.lastRollDay = tag.m_128454_("LastRollDay");
            d.huntressNight = tag.m_128441_("HuntressNight") ? tag.m_128454_("HuntressNight") : -1;
            d.lastEmberDay = tag.m_128441_("LastEmberDay") ? tag.m_128454_("LastEmberDay") : -1;
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128359_("Event", event);
            tag.m_128405_("Remaining", remaining);
            tag.m_128356_("LastRollDay", lastRollDay);
            tag.m_128356_("HuntressNight", huntressNight);
            tag.m_128356_("LastEmberDay", lastEmberDay);
            return tag;
        }
    }

    public static Data data(ServerLevel level) {
        // Stored under "melvadex_events" in the level's data storage; the storage creates it on
        // first request and returns the same instance afterwards, so mutations made through any
        // caller are shared and persist once marked dirty.
        return level.m_8895_().m_164861_(Data::load, Data::new, "melvadex_events");
    }

    public static String current(ServerLevel level) {
        return data(level).event;
    }

    public static boolean isActive(ServerLevel level, String id) {
        return id.equals(data(level).event);
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on a server level counts, so each Aurelia level advances exactly once
        // per game tick.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (!ModDimensions.isAurelia(level)) return;
        Data d = data(level);
        // Example: a day time of 36650 gives day 1 and dayTime 12650, which falls inside the dusk
        // roll window.
        long dayTime = level.m_46468_() % 24000L;
        long day = level.m_46468_() / 24000L;

        // Show timers run whether or not an event is active.
        tickShows(level, d);

        if (!d.event.isEmpty()) {
            d.remaining--;
            tickActive(level, d);
            // Dusk events start near 12600, so a full 11000 ticks would run into the next day. The
            // 23000 cutoff ends them sooner: a start at 12600 ends at 23001, after about 10400
            // ticks. Ember rain is not cut off and runs its 4800 ticks, roughly 3000 to 7800.
            if (d.remaining <= 0
                    || ((d.event.equals(BLOOD_MOON)
                    || d.event.equals(AURORA) || d.event.equals(STARFALL)) && dayTime > 23000)) {
                end(level);
            }
            // Marked dirty on every active tick so the countdown persists.
            d.m_77762_();
            // No roll happens on any tick while an event is active.
            return;
        }

        // Snapshots of both roll days let the data be marked dirty only when roll actually
        // consumed a window.
        long dusk = d.lastRollDay, morning = d.lastEmberDay;
        String begins = roll(d, day, dayTime, level.f_46441_);
        if (dusk != d.lastRollDay || morning != d.lastEmberDay) d.m_77762_();
        if (begins != null) {
            // Ember rain runs 4800 ticks, the dusk events 11000.
            start(level, begins, begins.equals(EMBER_RAIN) ? 4800 : 11000);
        }
    }

    /** One day's event roll: Blood Moon OR aurora OR shooting stars (10%/18%/12%) at dusk, ember rain (12%) at morning, each once per day. */
    @Nullable
    static String roll(Data d, long day, long dayTime, RandomSource r) {
        // The 100-tick window plus the lastRollDay guard gives one draw per day; the first tick
        // inside the window records the day. One float is split into bands: 0.05 gives Blood Moon,
        // 0.25 aurora, 0.35 starfall, and 0.50 nothing, though the day is still spent.
        if (d.lastRollDay != day && dayTime >= 12600 && dayTime < 12700) {
            d.lastRollDay = day;
            float roll = r.m_188501_();
            return roll < 0.10F ? BLOOD_MOON : roll < 0.28F ? AURORA
                    : roll < 0.40F ? STARFALL : null;
        }
        // The dusk and morning windows do not overlap, so at most one branch can fire on a given
        // tick.
        if (d.lastEmberDay != day && dayTime >= 3000 && dayTime < 3100) {
            d.lastEmberDay = day;
            return r.m_188501_() < 0.12F ? EMBER_RAIN : null;
        }
        return null;
    }

    /**
     * Rehearses the real roll over {@code days} nights and mornings for one
     * seed, counting dusk and morning begins per event. Same probabilities and
     * cadence as the live tick.
     */
    public static int[] forecast(int days, long seed) {
        // A fresh Data has both roll days at -1, so day 0 rolls. Of the sampled ticks, 2990, 3100,
        // 12590 and 12700 lie outside the windows; the rest lie inside, but only the first in each
        // window draws, which exercises the once-per-day guard.
        Data d = new Data();
        RandomSource r = RandomSource.m_216335_(seed);
        int[] count = new int[IDS.length];
        for (long day = 0; day < days; day++) {
            for (long tick : new long[] { 2990, 3000, 3001, 3050, 3099, 3100,
                    12590, 12600, 12601, 12650, 12699, 12700 }) {
                String begins = roll(d, day, tick, r);
                // roll returns only the four id constants, so index is never -1 here.
                if (begins != null) count[index(begins)]++;
            }
        }
        return count;
    }

    /** Event id to slot index, tolerant of old and new spellings. */
    public static int index(String id) {
        // Unknown ids give -1, which callers must not use as an array index.
        return switch (id) {
            case "blood_moon", "bloodmoon" -> 0;
            case "aurora" -> 1;
            case "starfall", "shooting_stars", "shootingstars" -> 2;
            case "ember_rain", "cinderfall" -> 3;
            default -> -1;
        };
    }

    /** Plays one show slot client-side at the given intensity for {@code ticks} ticks (0 = until changed). */
    public static void show(ServerLevel level, int event, float intensity, int ticks) {
        Data d = data(level);
        // Clamped to 0..1: 1.7 becomes 1 and -0.2 becomes 0. The event must be a valid slot index,
        // 0 to 3.
        d.show[event] = Math.max(0, Math.min(1, intensity));
        // Zero intensity clears the timer, so an off slot never counts down; negative ticks become
        // 0, meaning held until changed.
        d.showTicks[event] = d.show[event] > 0 ? Math.max(0, ticks) : 0;
        broadcast(level);
    }

    public static void clearShows(ServerLevel level) {
        Data d = data(level);
        Arrays.fill(d.show, 0F);
        Arrays.fill(d.showTicks, 0);
        broadcast(level);
    }

    public static float shown(ServerLevel level, int event) {
        return data(level).show[event];
    }

    private static void tickShows(ServerLevel level, Data d) {
        boolean ended = false;
        for (int i = 0; i < IDS.length; i++) {
            // Slots with 0 ticks are held and skipped by the short-circuit. A slot set to 1 tick
            // turns off on the next level tick.
            if (d.showTicks[i] > 0 && --d.showTicks[i] == 0) {
                d.show[i] = 0;
                ended = true;
            }
        }
        // At most one broadcast per tick, and only when some slot expired.
        if (ended) broadcast(level);
    }

    /**
     * Replaces any running event without calling end, and duration counts level ticks. The title
     * goes only to players in this level, using translation keys built from the id.
     */
    public static void start(ServerLevel level, String id, int duration) {
        Data d = data(level);
        d.event = id;
        d.remaining = duration;
        d.m_77762_();
        broadcast(level);
        var title = Component.m_237115_("event.melvadex." + id);
        var sub = Component.m_237115_("event.melvadex." + id + ".sub");
        for (var p : level.m_6907_()) ScreenFx.title(p, 6, title, sub, 110);
        MelvaDexMod.LOGGER.info("Aurelia event started: {}", id);
    }

    public static void end(ServerLevel level) {
        Data d = data(level);
        // Nothing is logged or sent when no event is running.
        if (d.event.isEmpty()) return;
        MelvaDexMod.LOGGER.info("Aurelia event ended: {}", d.event);
        d.event = "";
        d.remaining = 0;
        d.m_77762_();
        broadcast(level);
    }

    /** During starfall, a star drops near a random player every 600 ticks. */
    private static void tickActive(ServerLevel level, Data d) {
        // Uses game time rather than day time, so the 600-tick cadence is unaffected by changes to
        // the time of day.
        if (d.event.equals(STARFALL) && level.m_46467_() % 600 == 0) {
            List<ServerPlayer> players = level.m_6907_();
            if (!players.isEmpty()) {
                // Picks one player uniformly among those in this level.
                ServerPlayer target = players.get(level.f_46441_.m_188503_(players.size()));
                dropStar(level, target);
            }
        }
    }

    /** A star strikes near {@code near} (24-64 blocks off), loot on impact. */
    public static void dropStar(ServerLevel level, ServerPlayer near) {
        RandomSource r = level.f_46441_;
        // The angle is uniform over a full turn and the distance is uniform in [24, 64).
        double a = r.m_188500_() * Math.PI * 2;
        double dist = 24 + r.m_188500_() * 40;
        int x = (int) (near.m_20185_() + Math.cos(a) * dist);
        int z = (int) (near.m_20189_() + Math.sin(a) * dist);
        // Loads the target chunk so the heightmap read below is valid; the shift by 4 gives the
        // chunk coordinate, including for negative x and z.
        level.m_6325_(x >> 4, z >> 4);
        // Surface height at the column, ignoring leaves.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        Vec3 at = new Vec3(x + 0.5, y, z + 0.5);

        // Dive from overhead, impact pillar, shockwave, pale burst.
        Vfx.lightning(level,
                        at.m_82520_(-20, 90, 10), at, 0.6F)
                .style(7).duration(14).range(220).send();
        Vfx.pillar(level, at, 1.2F, 30F)
                .style(7).duration(60).range(220).send();
        Vfx.shockwave(level, at, 0.5F, 7F, 2F)
                .style(7).duration(24).range(160).send();
        Vfx.burst(level, at.m_82520_(0, 1, 0), 50, 0.25F, 0.4F,
                        7, 2)
                .color(0xFFC9D8FF).range(160).send();
        level.m_6263_(null, x, y, z, ModSounds.BOSS_METEOR_IMPACT.get(),
                SoundSource.AMBIENT, 2.5F, 1.4F);

        // An 18% chance of one starlight tear; otherwise 3 to 6 lumen shards, because the bounded
        // int draw yields 0 to 3.
        ItemStack loot = r.m_188501_() < 0.18F
                ? new ItemStack(ModItems.STARLIGHT_TEAR.get())
                : new ItemStack(ModItems.LUMEN_SHARD.get(), 3 + r.m_188503_(4));
        ItemEntity item = new ItemEntity(
                level, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, loot);
        item.m_146915_(true);
        item.m_149678_();
        level.m_7967_(item);
        // Shown above the hotbar for the targeted player only.
        near.m_5661_(Component.m_237115_("message.melvadex.star_fell"), true);
    }

    public static void broadcast(ServerLevel level) {
        WorldStatePacket packet = new WorldStatePacket(view(level));
        // Only players in this level receive the state.
        for (ServerPlayer p : level.m_6907_()) CWNetwork.sendTo(p, packet);
    }

    /** The state tag a player in {@code level}'s dimension sees (events only in Aurelia). */
    public static CompoundTag view(@Nullable ServerLevel level) {
        CompoundTag tag = new CompoundTag();
        // A null level yields just an empty Event and no Show tag; this is what players outside
        // Aurelia receive.
        tag.m_128359_("Event", level == null ? "" : data(level).event);
        if (level != null) {
            Data d = data(level);
            CompoundTag show = new CompoundTag();
            // Only positive slots are written, keyed by their id, and Show is left out when all
            // are zero. For example, aurora at 0.5 alone gives Show containing just aurora 0.5.
            for (int i = 0; i < IDS.length; i++) if (d.show[i] > 0) show.m_128350_(IDS[i], d.show[i]);
            if (!show.m_128456_()) tag.m_128365_("Show", show);
        }
        return tag;
    }

    @SubscribeEvent
    public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
        sync(event.getEntity());
        unstick(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangeDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        sync(event.getEntity());
        unstick(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        sync(event.getEntity());
        unstick(event.getEntity());
    }

    private static void unstick(Player player) {
        if (player instanceof ServerPlayer sp) AureliaTravel.arrived(sp);
    }

    private static void sync(Player player) {
        if (player instanceof ServerPlayer sp) {
            ServerLevel level = sp.m_284548_();
            // Sending the empty view outside Aurelia clears any event state the client still holds
            // from an earlier stay.
            CWNetwork.sendTo(sp, new WorldStatePacket(ModDimensions.isAurelia(level) ? view(level) : view(null)));
        }
    }

    /**
     * Picks a point on a fixed 28-block ring around the player at a random angle, with its height
     * taken from the same leaf-ignoring heightmap.
     */
    public static BlockPos huntSpot(ServerLevel level, ServerPlayer player) {
        double a = level.f_46441_.m_188500_() * Math.PI * 2;
        int x = (int) (player.m_20185_() + Math.cos(a) * 28);
        int z = (int) (player.m_20189_() + Math.sin(a) * 28);
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }
}
