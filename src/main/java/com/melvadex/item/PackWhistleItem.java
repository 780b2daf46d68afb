/*
 * Summons blood hounds around the user on the server. It asks BloodMoon for the count, finds
 * footing near a point on a fan around the player, then spawns each hound and tags its persistent
 * data under PackOf with the player's id. The whistle sound then plays, and the cooldown starts
 * only if at least one hound arrived.
 */
package com.melvadex.item;

import com.melvadex.entity.huntress.BloodHoundEntity;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModSounds;
import com.melvadex.util.TeleportUtil;
import com.melvadex.vfx.Vfx;
import com.melvadex.world.BloodMoon;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * El Silbato de la Jauría. Usado, invoca sabuesos de sangre junto al jugador:
 * tres durante la luna de sangre, dos si no. Si acude alguno, entra en espera.
 */
public class PackWhistleItem extends Item {

    /**
     * Passed to the item cooldown only when at least one hound came.
     */
    public static final int COOLDOWN = 1200;

    public PackWhistleItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side spawns nothing and hands the stack back unchanged.
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.m_19090_(stack);

        // Con luna de sangre, tres sabuesos; si no, dos.
        int count = BloodMoon.isActive(server) ? 3 : 2;
        // Counts only hounds actually spawned, since a slot is skipped when no footing is found or
        // the entity is not created.
        int came = 0;
        for (int i = 0; i < count; i++) {
            // en abanico delante del jugador
            double angle = Math.toRadians(player.m_146908_()) + Math.PI / 2
                    + (i - (count - 1) * 0.5) * 1.1;
            // Each hound is offset from the middle of the fan by (i - (count - 1)/2) × 1.1
            // radians: with three hounds that is -1.1, 0 and 1.1, with two ±0.55. The point then
            // sits 2.6 out from the player and 0.3 up.
            Vec3 want = player.m_20182_().m_82520_(Math.cos(angle) * 2.6, 0.3, Math.sin(angle) * 2.6);
            // busca dónde apoyar las patas cerca del punto deseado
            Vec3 spot = TeleportUtil.findFooting(server, ModEntities.BLOOD_HOUND.get(), want, 3);
            // With no footing within the search range of 3, this hound is skipped and not counted.
            if (spot == null) continue;
            BloodHoundEntity hound = ModEntities.BLOOD_HOUND.get().m_20615_(server);
            if (hound == null) continue;
            hound.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, player.m_146908_(), 0);
            hound.getPersistentData().m_128362_("PackOf", player.m_20148_()); // dueño de la jauría
            // Spawn setup runs with the local difficulty at the hound's block and the summoned
            // spawn type, before the hound is added to the world.
            hound.m_6518_(server, server.m_6436_(hound.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            server.m_7967_(hound);
            Vfx.burst(server, spot.m_82520_(0, 0.6, 0), 20, 0.12f, 0.7f, 8, 0).color(0xFF6E1420).send();
            came++;
        }
        // The sound plays even when no hound came.
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                ModSounds.ITEM_PACK_WHISTLE.get(), SoundSource.PLAYERS, 1.6f, 1.0f);
        // With no hound spawned no cooldown is set, so the whistle can be tried again at once.
        if (came > 0) player.m_36335_().m_41524_(this, COOLDOWN);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return super.m_5812_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(this.m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(this.m_5524_() + ".tooltip.moon").m_130940_(ChatFormatting.DARK_RED));
    }
}
