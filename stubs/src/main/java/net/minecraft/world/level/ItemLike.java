// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ItemLike: only what MelvaDex calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items, blocks). */
public interface ItemLike {
    /** asItem. */
    Item m_5456_();
}
