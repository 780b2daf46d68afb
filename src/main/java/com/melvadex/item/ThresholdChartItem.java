/*
 * Marks the nearest threshold site on a new map when used on the server in the overworld. The use
 * action checks the dimension, then starts a cooldown and asks ThresholdSites for a site within
 * 100 blocks. If one is found, it builds a map centred there with a red X, uses up one chart, and
 * delivers the map. It then tells the player how far away the site is and in which of eight
 * compass directions it lies.
 */
package com.melvadex.item;

import com.melvadex.util.ModAdvancements;
import com.melvadex.world.ThresholdSites;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * One use in the overworld fills a map marked at the nearest threshold site
 * within 100 blocks and reports its distance and direction.
 */
public class ThresholdChartItem extends Item {

    /**
     * The order follows atan2(-dx, dz) in degrees divided by 45: 0 is +z (south) and 2 is -x
     * (west). For example, dx=-30, dz=30 gives 45°, so index 1 is south_west. dx=10, dz=-10 gives
     * -135°, so -3 wraps to 5, north_east.
     */
    private static final String[] WINDS = {
            "south", "south_west", "west", "north_west", "north",
            "north_east", "east", "south_east"};

    public ThresholdChartItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Client calls and non-server players do nothing.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        // Used outside the overworld, the chart shows a message above the hotbar and returns
        // before the cooldown is set.
        if (server.m_46472_() != Level.f_46428_) {
            sp.m_5661_(Component.m_237115_("message.melvadex.chart.elsewhere")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // The 60-tick cooldown starts before the search, so a use that finds nothing still costs
        // the wait.
        player.m_36335_().m_41524_(this, 60);
        ThresholdSites.Site site = ThresholdSites.nearest(server, sp.m_20183_(), 100);
        if (site == null) {
            sp.m_5661_(Component.m_237115_("message.melvadex.chart.none")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        BlockPos at = site.origin();
        // The map is centred on the site's x and z at scale 2, and its biome preview is drawn
        // next.
        ItemStack map = MapItem.m_42886_(server, at.m_123341_(), at.m_123343_(), (byte) 2, true, true);
        MapItem.m_42850_(server, map);
        MapItemSavedData.m_77925_(map, at, "+", MapDecoration.Type.RED_X);
        map.m_41714_(Component.m_237115_("filled_map.melvadex.frozen_threshold"));
        // Creative players keep their chart.
        if (!sp.m_7500_()) stack.m_41774_(1);
        boolean became = stack.m_41619_();
        // If charts remain, a copy of the map goes to the inventory and is dropped if the
        // inventory is full. If the stack is now empty, the map replaces it through the return
        // value instead.
        if (!became && !sp.m_150109_().m_36054_(map.m_41777_())) sp.m_36176_(map, false);
        int dx = at.m_123341_() - sp.m_146903_();
        int dz = at.m_123343_() - sp.m_146907_();
        // The products are computed in double so they cannot overflow. For example, dx=30 and
        // dz=40 gives 50.
        int far = (int) Math.round(Math.sqrt(dx * (double) dx + dz * (double) dz));
        int wind = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8);
        // This message goes to chat, not to the action bar.
        sp.m_5661_(Component.m_237110_("message.melvadex.chart.found",
                far, Component.m_237115_("message.melvadex.wind." + WINDS[wind]))
                .m_130940_(ChatFormatting.AQUA), false);
        server.m_5594_(null, sp.m_20183_(), SoundEvents.f_12493_,
                SoundSource.PLAYERS, 1.0F, 0.9F);
        ModAdvancements.award(sp, "threshold_chart");
        return InteractionResultHolder.m_19096_(became ? map : stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The tooltip key is the item's description id plus ".tooltip".
        tip.add(Component.m_237115_(this.m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
