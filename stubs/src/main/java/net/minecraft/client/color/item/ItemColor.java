// Stand-in for Minecraft 1.20.1's net.minecraft.client.color.item.ItemColor: only what MelvaDex calls.
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** An item's tint for a tint index (0xRRGGBB). */
@FunctionalInterface
public interface ItemColor {
    /** getColor. */
    int m_92671_(ItemStack stack, int tintIndex);
}
