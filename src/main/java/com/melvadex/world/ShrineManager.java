/*
 * Runs the server side of Lumen Shrines for each player: interact either kindles a shrine the
 * player has not met yet or rests there and opens the shrine menu. A shrine is named by a string
 * id made by idOf, and per-player progress lives in AureliaPlayerData. Client requests from the
 * menu (travel, restAt, attune, returnHome) arrive as such ids. Each of them first passes through
 * validShrine, which checks the dimension, the player's reach and that the block is still a
 * shrine. Calls that change player data end with PlayerDataEvents.sync, either directly or through
 * rest.
 */
package com.melvadex.world;

import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.network.CWNetwork;
import com.melvadex.network.OpenScreenPacket;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModSounds;
import com.melvadex.story.Presence;
import com.melvadex.util.ModAdvancements;
import com.melvadex.vfx.ScreenFx;
import com.melvadex.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Lumen Shrine logic: first kindling, resting, the shrine menu, travel, recall and attuning.
 */
public final class ShrineManager {

    /**
     * Compared against squared distances so no square root is needed; 7 × 7 = 49 means a reach of
     * 7 blocks to the shrine's centre.
     */
    private static final double USE_RANGE_SQ = 7.0 * 7.0; // squared reach for shrine requests

    private ShrineManager() {
    }

    /**
     * Format is dimension id, x, y, z joined by "|"; a shrine at (10, 64, -3) ends in "|10|64|-3".
     * validShrine splits on "|" and expects exactly four parts, so both must change together.
     */
    public static String idOf(ServerLevel level, BlockPos pos) {
        return level.m_46472_().m_135782_() + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_();
    }

    /** Kindles a shrine on first contact, otherwise rests and opens the menu. */
    public static void interact(ServerPlayer player, ServerLevel level, BlockPos pos,
                                LumenShrineBlockEntity shrine) {
        AureliaPlayerData data = PlayerDataEvents.get(player);
        String id = idOf(level, pos);
        // Kindling is tracked per player, so the same shrine block is kindled again for every new
        // player who touches it.
        if (!data.hasShrine(id)) {
            kindle(player, level, pos, shrine, data, id);
        } else {
            rest(player, level, pos, data, id, false);
            openScreen(player, level, pos, shrine, data, id);
        }
        // Runs for both branches, including the first kindling.
        Presence.atShrine(player, level, pos);
    }

    private static void kindle(ServerPlayer player, ServerLevel level, BlockPos pos,
                               LumenShrineBlockEntity shrine, AureliaPlayerData data, String id) {
        // Stores an immutable copy of the position with the shrine's current name.
        data.addShrine(new AureliaPlayerData.Shrine(
                id, shrine.getShrineName(), level.m_46472_(), pos.m_7949_()));
        Vec3 c = Vec3.m_82539_(pos);
        Vfx.pillar(level, c, 1.4f, 26f).style(3).duration(60).send();
        Vfx.shockwave(level, c, 0.5f, 9f, 2.2f).style(3).duration(30).send();
        Vfx.decal(level, c.m_82520_(0, 0.02, 0), 3.2f, 1.2f).style(3).duration(70).send();
        Vfx.burst(level, c.m_82520_(0, 1.4, 0), 70, 0.18f, 0.4f, 12, 2).color(0xFFFFD98A).send();
        ScreenFx.flash(player, 0xFFE7A8, 18, 0.45f);
        ScreenFx.title(player, 2, Component.m_237115_("title.melvadex.shrine_kindled"),
                Component.m_237113_(shrine.getShrineName()), 90);
        level.m_5594_(null, pos, ModSounds.UI_SHRINE_KINDLE.get(), SoundSource.BLOCKS, 1.4f, 1.0f);
        // The flask is handed out before the final rest, which is silent so the kindling effects
        // are not followed by the rest ring and sound.
        giveFlaskIfMissing(player);
        ModAdvancements.award(player, "kindle");
        rest(player, level, pos, data, id, true);
    }

    /** Gives a Lumen Flask unless the player already carries one. */
    private static void giveFlaskIfMissing(ServerPlayer player) {
        // Scans only the main inventory list, which is why the offhand is checked separately
        // below; armour slots are not checked.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.LUMEN_FLASK.get())) {
                return;
            }
        }
        if (player.m_21206_().m_150930_(ModItems.LUMEN_FLASK.get())) {
            return;
        }
        ItemStack flask = new ItemStack(ModItems.LUMEN_FLASK.get());
        // If the flask does not fit in the inventory it is dropped for the player instead; the
        // chat message is sent in either case.
        if (!player.m_150109_().m_36054_(flask)) {
            player.m_36176_(flask, false);
        }
        player.m_5661_(Component.m_237115_("message.melvadex.flask_received")
                .m_130940_(ChatFormatting.GOLD), false);
    }

    /** Heals, feeds, clears harmful effects and fire, refills flasks and records the last shrine. */
    public static void rest(ServerPlayer player, ServerLevel level, BlockPos pos,
                            AureliaPlayerData data, String id, boolean silent) {
        // Sets health to the player's maximum.
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38707_(20, 1.0f);
        // Harmful effects are gathered first and removed afterwards, because removing from the
        // active-effect collection while iterating it would throw ConcurrentModificationException.
        List<MobEffectInstance> bad = new ArrayList<>();
        for (MobEffectInstance e : player.m_21220_()) {
            if (e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                bad.add(e);
            }
        }
        bad.forEach(e -> player.m_21195_(e.m_19544_()));
        // Puts out any fire on the player.
        player.m_20095_();
        data.refillFlasks();
        // Recording the id here is what makes recall return to this shrine.
        data.setLastShrine(id);
        // silent only suppresses the ring, particles and sound; healing, refills and the sync
        // always happen.
        if (!silent) {
            Vec3 c = Vec3.m_82539_(pos);
            Vfx.ring(level, c.m_82520_(0, 0.05, 0), 0.4f, 4.5f, 0.7f).style(3).duration(26).send();
            Vfx.burst(level, player.m_20182_().m_82520_(0, 1.0, 0), 24, 0.06f, 0.6f, 12, 5)
                    .color(0xFFFFD98A).send();
            level.m_5594_(null, pos, ModSounds.UI_SHRINE_REST.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        // Sends the changed flask charges and last shrine to the client.
        PlayerDataEvents.sync(player);
    }

    private static void openScreen(ServerPlayer player, ServerLevel level, BlockPos pos,
                                   LumenShrineBlockEntity shrine, AureliaPlayerData data,
                                   String id) {
        // Payload for screen 0: the current shrine, then one entry per kindled shrine (this one
        // included) with its coordinates, plus flask and tear counts.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Here", id);
        tag.m_128359_("HereName", shrine.getShrineName());
        ListTag list = new ListTag();
        for (AureliaPlayerData.Shrine s : data.shrines()) {
            CompoundTag st = new CompoundTag();
            st.m_128359_("Id", s.id());
            st.m_128359_("Name", s.name());
            st.m_128405_("X", s.pos().m_123341_());
            st.m_128405_("Y", s.pos().m_123342_());
            st.m_128405_("Z", s.pos().m_123343_());
            list.add(st);
        }
        tag.m_128365_("Shrines", list);
        tag.m_128405_("Flasks", data.flaskCharges());
        tag.m_128405_("FlaskMax", data.flaskMax());
        tag.m_128405_("Attuned", data.tearsAttuned());
        // Counts tears in the main inventory only, the same slots attune spends from.
        tag.m_128405_("Tears", countTears(player));
        tag.m_128379_("CanReturn", true);
        CWNetwork.sendTo(player, new OpenScreenPacket(0, tag));
    }

    private static int countTears(ServerPlayer player) {
        int n = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.STARLIGHT_TEAR.get())) {
                n += stack.m_41613_();
            }
        }
        return n;
    }

    /**
     * Validates a shrine id the client sent; null if malformed, in another dimension, out of reach
     * or no longer a shrine.
     */
    private static BlockPos validShrine(ServerPlayer player, String id) {
        // The pipe is escaped because split takes a regex. parts[0] must match the player's
        // current dimension, so an id can only name a shrine in the player's own level.
        String[] parts = id.split("\\|");
        if (parts.length != 4 || !parts[0].equals(
                player.m_9236_().m_46472_().m_135782_().toString())) {
            return null;
        }
        try {
            BlockPos pos = new BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                    Integer.parseInt(parts[3]));
            // Squared distance from the player's position to the block's centre, checked against
            // 49.
            if (player.m_20238_(Vec3.m_82512_(pos)) > USE_RANGE_SQ) {
                return null; // out of reach
            }
            // Rejects ids whose block has since been broken or replaced.
            return player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.LUMEN_SHRINE.get()) ? pos : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The travel screen's input: move from the nearby shrine to another kindled one. */
    public static void travel(ServerPlayer player, String fromId, String targetId) {
        // The from id only proves the player stands at a shrine; the target is looked up in the
        // player's own kindled list, never from client coordinates.
        BlockPos from = validShrine(player, fromId);
        AureliaPlayerData data = PlayerDataEvents.get(player);
        AureliaPlayerData.Shrine target = data.shrine(targetId);
        // Travelling to the shrine the player is already at does nothing.
        if (from == null || target == null || targetId.equals(fromId)) {
            return;
        }
        // If the target's dimension is not available on the server, travel is dropped silently.
        ServerLevel dest = player.f_8924_.m_129880_(target.dimension());
        if (dest == null) {
            return;
        }
        // Only when the first check fails is the chunk forced to load and the block read again, so
        // an unloaded chunk is not taken for a missing shrine. Block coordinates shift by 4 to
        // chunk coordinates, e.g. x = -17 gives chunk -2.
        if (!dest.m_8055_(target.pos()).m_60713_(ModBlocks.LUMEN_SHRINE.get())) {
            dest.m_6325_(target.pos().m_123341_() >> 4, target.pos().m_123343_() >> 4);
            if (!dest.m_8055_(target.pos()).m_60713_(ModBlocks.LUMEN_SHRINE.get())) {
                // Shown on the action bar (overlay true), not in chat.
                player.m_5661_(Component.m_237115_("message.melvadex.shrine_gone")
                        .m_130940_(ChatFormatting.GRAY), true);
                return;
            }
        }
        // Departure.
        ServerLevel here = player.m_284548_();
        Vec3 departure = player.m_20182_();
        here.m_6263_(null, departure.f_82479_, departure.f_82480_, departure.f_82481_, ModSounds.UI_TRAVEL.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        Vfx.pillar(here, departure, 0.9f, 14f).style(3).duration(30).send();
        ScreenFx.flash(player, 0xFFF1C8, 24, 0.85f);
        // The arrival point comes from AureliaTravel near the shrine block, and the player keeps
        // their current yaw.
        Vec3 to = AureliaTravel.standNear(dest, target.pos());
        AureliaTravel.sendPlayer(player, dest, to, player.m_146908_());
        AureliaTravel.arrivalFx(dest, to);
        // A silent rest at the target heals the player, refills flasks and makes the target the
        // new last shrine.
        rest(player, dest, target.pos(), data, targetId, true);
    }

    /**
     * Teleports the player to the last shrine they rested at. Returns false if there is none or
     * it is gone.
     */
    public static boolean recall(ServerPlayer player) {
        AureliaPlayerData data = PlayerDataEvents.get(player);
        // Returns false both when no last shrine is recorded and when the stored id is not
        // resolved to a kindled shrine.
        AureliaPlayerData.Shrine target = data.lastShrine() == null ? null : data.shrine(data.lastShrine());
        if (target == null) {
            return false;
        }
        ServerLevel dest = player.f_8924_.m_129880_(target.dimension());
        if (dest == null) {
            return false;
        }
        // Unlike travel, recall always loads the target chunk before the single shrine check.
        dest.m_6325_(target.pos().m_123341_() >> 4, target.pos().m_123343_() >> 4);
        if (!dest.m_8055_(target.pos()).m_60713_(ModBlocks.LUMEN_SHRINE.get())) {
            player.m_5661_(Component.m_237115_("message.melvadex.shrine_gone")
                    .m_130940_(ChatFormatting.GRAY), true);
            return false;
        }
        ServerLevel here = player.m_284548_();
        Vec3 departure = player.m_20182_();
        here.m_6263_(null, departure.f_82479_, departure.f_82480_, departure.f_82481_, ModSounds.UI_TRAVEL.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        Vfx.pillar(here, departure, 0.9f, 14f).style(3).duration(30).send();
        ScreenFx.flash(player, 0xFFF1C8, 24, 0.85f);
        Vec3 to = AureliaTravel.standNear(dest, target.pos());
        AureliaTravel.sendPlayer(player, dest, to, player.m_146908_());
        AureliaTravel.arrivalFx(dest, to);
        // Recall does not rest the player, so there is no healing, no flask refill and no sync
        // here.
        return true;
    }

    /** Rests at a shrine the player is near. */
    public static void restAt(ServerPlayer player, String id) {
        BlockPos pos = validShrine(player, id);
        if (pos != null) {
            rest(player, player.m_284548_(), pos, PlayerDataEvents.get(player), id, false);
        }
    }

    /**
     * Spends one Starlight Tear at a nearby shrine to attune it and refill the flasks. Does
     * nothing if the shrine isn't valid or there's no tear to spend.
     */
    public static void attune(ServerPlayer player, String id) {
        BlockPos pos = validShrine(player, id);
        if (pos == null) {
            return;
        }
        AureliaPlayerData data = PlayerDataEvents.get(player);
        // Takes the tear from the first matching main-inventory stack and returns straight after,
        // so each request spends at most one tear. With no tear the loop ends and nothing changes.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.STARLIGHT_TEAR.get())) {
                stack.m_41774_(1);
                data.attuneTear();
                ModAdvancements.award(player, "tear");
                data.refillFlasks();
                ServerLevel level = player.m_284548_();
                Vec3 c = Vec3.m_82539_(pos);
                Vfx.spiral(level, c, 1.2f, 3.5f, 7).style(7).duration(40).send();
                Vfx.flash(level, c.m_82520_(0, 1.6, 0), 2.2f).style(7).duration(20).send();
                level.m_5594_(null, pos, SoundEvents.f_144050_, SoundSource.BLOCKS, 1.0f, 1.6f);
                // flaskMax and flaskPotency are read after attuneTear, so the message shows the
                // values after attuning.
                player.m_5661_(Component.m_237110_("message.melvadex.tear_attuned",
                        data.flaskMax(), data.flaskPotency()).m_130940_(ChatFormatting.AQUA), true);
                PlayerDataEvents.sync(player);
                return;
            }
        }
    }

    /** Leaves Aurelia from a nearby shrine. */
    public static void returnHome(ServerPlayer player, String id) {
        // The valid shrine only proves the player is beside one; where the player goes is left to
        // AureliaTravel.leaveAurelia.
        if (validShrine(player, id) == null) {
            return;
        }
        ScreenFx.flash(player, 0xFFF1C8, 24, 0.85f);
        AureliaTravel.leaveAurelia(player);
    }
}
