/*
 * Right-click toggles a steed bound to the player. On the server the horn looks up the steed UUID
 * stored in the player's persistent data. A living steed found that way vanishes and the key is
 * removed; otherwise a new steed is created, placed, bound, spawned and recorded, an advancement
 * is awarded and the player mounts it. The chime plays in both cases.
 */
package com.melvadex.item;

import com.melvadex.entity.LumenSteedEntity;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.ModAdvancements;
import com.melvadex.vfx.Vfx;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Lumen Horn: right-click to call (or dismiss) the Lumen Steed, announced with a pale summon burst.
 * Using it while the bound steed is alive dismisses that steed; otherwise a new one is summoned and mounted.
 */
public class LumenHornItem extends Item {

    public LumenHornItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer sp && level instanceof ServerLevel server) {
            LumenSteedEntity existing = find(sp, server);
            server.m_5594_(null, sp.m_20183_(), ModSounds.ITEM_LUMEN_CHIME.get(),
                    SoundSource.PLAYERS, 1.0F, 1.35F);
            // A steed that is stored but dead or not found counts as absent, so a new one is
            // summoned and its UUID overwrites the old key.
            if (existing != null) {
                existing.vanish();
                sp.getPersistentData().m_128473_(STEED);
            } else {
                summon(sp, server);
            }
        }
        // The 30-tick cooldown is set on both sides, so the client blocks a second click at once.
        player.m_36335_().m_41524_(this, 30);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Nullable
    private static LumenSteedEntity find(ServerPlayer player, ServerLevel level) {
        // Without a stored key there is no steed to dismiss.
        if (!player.getPersistentData().m_128403_(STEED)) {
            return null;
        }
        UUID id = player.getPersistentData().m_128342_(STEED);
        // The lookup covers only this level, so a steed left in another dimension is not found and
        // a second one gets summoned.
        Entity e = level.m_8791_(id);
        return e instanceof LumenSteedEntity steed && steed.m_6084_() ? steed : null;
    }

    private static void summon(ServerPlayer player, ServerLevel level) {
        LumenSteedEntity steed = ModEntities.LUMEN_STEED.get().m_20615_(level);
        // If the entity type cannot be created, nothing is spawned or stored.
        if (steed == null) {
            return;
        }
        Vec3 at = player.m_20182_();
        steed.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), 0);
        steed.bindTo(player);
        level.m_7967_(steed);
        // Stored after spawning, replacing any earlier UUID, so the key always names the latest
        // steed.
        player.getPersistentData().m_128362_(STEED, steed.m_20148_());
        ModAdvancements.award(player, "steed");
        Vfx.burst(level, at.m_82520_(0, 1.0, 0), 60, 0.15F, 0.8F, 7, 4)
                .color(0xFFC9D8FF).send();
        Vfx.ring(level, at.m_82520_(0, 0.05, 0), 0.3F, 3.0F, 0.6F).style(7).duration(16).send();
        // The player mounts only when not already riding something; otherwise the steed just
        // stands there.
        if (!player.m_20159_()) {
            player.m_20329_(steed);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.melvadex.lumen_horn.tooltip").m_130940_(ChatFormatting.GRAY));
    }

    private static final String STEED = "melvadex_steed";
}
