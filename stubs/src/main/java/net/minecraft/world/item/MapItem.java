// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.MapItem: only what MelvaDex calls.
package net.minecraft.world.item;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/**
 * A filled map. A map is a stack with its number under "map" and, here, its centre and scale beside it
 * (no map pixels are kept: nothing is drawn).
 */
public class MapItem extends Item {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public MapItem(Properties properties) {
        super(properties);
    }

    /** create: a new map centred on x, z at that scale. */
    public static ItemStack m_42886_(Level level, int x, int z, byte scale, boolean trackingPosition,
                                     boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("map", NEXT_ID.getAndIncrement());
        tag.m_128405_("xCenter", x);
        tag.m_128405_("zCenter", z);
        tag.m_128405_("scale", scale);
        return stack;
    }

    /** renderBiomePreviewMap: paints the map's terrain colours; there are no pixels to paint here. */
    public static void m_42850_(Level level, ItemStack map) {
    }
}
