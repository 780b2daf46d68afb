/*
 * A rest item that works at most once per 24,000 ticks of game time per player. It restores
 * health, refills flasks and adds a 240-tick MobEffects.f_19605_ effect. The last use is stored as
 * a stamp in the player's StoryData rather than on the stack, so every taper the player holds
 * shares the same wait. After a rest it plays effects, applies a 60-tick item delay and syncs
 * player data.
 */
package com.melvadex.item.story;

import com.melvadex.item.LoreItem;
import com.melvadex.player.AureliaPlayerData;
import com.melvadex.player.PlayerDataEvents;
import com.melvadex.registry.ModSounds;
import com.melvadex.story.Story;
import com.melvadex.story.StoryData;
import com.melvadex.vfx.Vfx;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Linnet's taper — once per in-game day, a full rest: health and flasks
 * restored, with a short regeneration.
 */
public class LinnetsTaperItem extends LoreItem {

    private static final String STAMP = "taper";
    /**
     * One in-game day of game time, in ticks.
     */
    private static final long DAY = 24_000L;

    public LinnetsTaperItem(Item.Properties p) {
        super(p, true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel server))
            return InteractionResultHolder.m_19092_(stack, true);

        StoryData story = Story.data(sp);
        long now = server.m_46467_();
        // With no stamp yet, the rest happens at once. For a stamp at 1000 and a now of 13000,
        // left is 24000 − 12000 = 12000 ticks, and 12000 / 1200 gives a message value of 10 units
        // of 1200 ticks, rounded up.
        if (story.stamped(STAMP) && now - story.stamp(STAMP) < DAY) {
            long left = DAY - (now - story.stamp(STAMP));
            sp.m_5661_(Component.m_237110_("message.melvadex.taper.spent",
                    Math.max(1, (int) Math.ceil(left / 1_200.0))).m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        // The stamp is written before any restoration, so it is the use time that starts the next
        // wait.
        story.setStamp(STAMP, now);

        AureliaPlayerData data = PlayerDataEvents.get(sp);
        sp.m_21153_(sp.m_21233_());
        sp.m_20095_();
        data.refillFlasks();
        sp.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 0, true, false, true));

        Vec3 at = sp.m_20182_();
        Vfx.ring(server, at.m_82520_(0, 0.05, 0), 0.3F, 3.6F, 0.6F).style(3).duration(34).send();
        Vfx.burst(server, at.m_82520_(0, 0.9, 0), 26, 0.05F, 0.7F, 12, 5).color(0xFFFFE7A8).send();
        server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.UI_CANDLE_REST.get(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        sp.m_5661_(Component.m_237115_("message.melvadex.taper.rest").m_130940_(ChatFormatting.GOLD), true);
        sp.m_36335_().m_41524_(this, 60);
        // Sync runs after the flasks are refilled, so the client receives the new flask state.
        PlayerDataEvents.sync(sp);
        return InteractionResultHolder.m_19096_(stack);
    }
}
