/*
 * An item whose stack tags hold a destination name and a block x/z. lit checks the name, and lean
 * turns the direction to that point, relative to the holder's facing, into an item-property value.
 * The use handler clears the tags when sneaking, refuses off Aurelia, or reports the way through
 * Guide.found. The tooltip reads the same name tag to build a place translation key.
 */
package com.melvadex.item.story;

import com.melvadex.item.LoreItem;
import com.melvadex.story.Guide;
import com.melvadex.world.ModDimensions;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A wick that points toward the place it was lit for.
 *
 * Held on Aurelia, it leans toward that place. Right-click reads out the way,
 * and sneak-right-click snuffs it.
 */
public class GuidingWickItem extends LoreItem {

    /**
     * Tag keys: the destination name, and the destination block x and z. The coordinates are read
     * as ints, and 0.5 is added to reach the block centre.
     */
    public static final String TO = "WickTo";
    public static final String X = "WickX";
    public static final String Z = "WickZ";

    /** Distance in blocks at which the holder counts as arrived. */
    public static final double ARRIVED = 28.0;

    public GuidingWickItem(Item.Properties p) {
        super(p);
    }

    /**
     * Counts as lit only when a tag exists and TO is present and non-empty, so an empty name reads
     * as unlit.
     */
    public static boolean lit(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TO) && !tag.m_128461_(TO).isEmpty();
    }

    /**
     * The lean, 0..1, for the item property: which of eight directions the
     * target lies in relative to the holder's facing, or 0.9 when arrived or
     * not on Aurelia.
     */
    public static float lean(ItemStack stack, @Nullable Entity holder) {
        if (!lit(stack)) return 0.0F;
        if (holder == null || holder.m_9236_().m_46472_() != ModDimensions.AURELIA) return 0.9F;
        CompoundTag tag = stack.m_41784_();
        double dx = tag.m_128451_(X) + 0.5 - holder.m_20185_();
        double dz = tag.m_128451_(Z) + 0.5 - holder.m_20189_();
        // Squared distances are compared, so this is 784 against dx² + dz², with no square root.
        if (dx * dx + dz * dz < ARRIVED * ARRIVED) return 0.9F;
        // bearing to the target in the same convention as yaw, then taken
        // relative to the holder's facing in eighths of a turn
        double clock = Math.toDegrees(Math.atan2(-dx, dz));
        int eighth = Math.floorMod(
                (int) Math.round((clock - holder.m_146908_()) / 45.0), 8);
        // Eighths 0..7 map to 0.1..0.8, which keeps them apart from 0.0 (unlit) and 0.9 (arrived
        // or elsewhere).
        return (eighth + 1) / 10.0F;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client nothing happens. All checks and messages run on the server.
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19092_(stack, true);
        if (!lit(stack)) {
            sp.m_5661_(Component.m_237115_("message.melvadex.wick.unlit").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        CompoundTag tag = stack.m_41784_();
        // Sneaking removes all three keys, so lit returns false afterwards. This branch comes
        // before the dimension check, so snuffing works in any dimension.
        if (player.m_6144_()) {
            tag.m_128473_(TO);
            tag.m_128473_(X);
            tag.m_128473_(Z);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144098_, SoundSource.PLAYERS, 0.8F, 1.0F);
            sp.m_5661_(Component.m_237115_("message.melvadex.wick.snuffed").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (level.m_46472_() != ModDimensions.AURELIA) {
            sp.m_5661_(Component.m_237115_("message.melvadex.wick.elsewhere").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19096_(stack);
        }
        Guide.Found f = Guide.found(tag.m_128461_(TO), tag.m_128451_(X), tag.m_128451_(Z),
                player.m_20185_(), player.m_20189_());
        // Distance uses the same block-centre offsets as lean, so the "here" message and the 0.9
        // lean agree at the ARRIVED threshold.
        double d = Math.hypot(tag.m_128451_(X) + 0.5 - player.m_20185_(),
                tag.m_128451_(Z) + 0.5 - player.m_20189_());
        sp.m_5661_(d < ARRIVED
                ? Component.m_237110_("message.melvadex.wick.here", f.place()).m_130940_(ChatFormatting.GOLD)
                : Component.m_237110_("message.melvadex.wick.way", f.place(), f.paces(), f.way())
                .m_130940_(ChatFormatting.GOLD), true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144096_, SoundSource.PLAYERS, 1.0F, 1.0F);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        if (lit(stack)) {
            // The place name shown is the translation of "place.melvadex." followed by the stored
            // destination name.
            tooltip.add(Component.m_237110_("item.melvadex.guiding_wick.to",
                    Component.m_237115_("place.melvadex." + stack.m_41784_().m_128461_(TO)))
                    .m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237115_("item.melvadex.guiding_wick.unlit")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
