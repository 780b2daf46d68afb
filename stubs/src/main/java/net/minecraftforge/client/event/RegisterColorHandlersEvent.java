// Stand-in for Forge 47's net.minecraftforge.client.event.RegisterColorHandlersEvent: only what MelvaDex calls.
package net.minecraftforge.client.event;

import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

import java.util.LinkedHashMap;
import java.util.Map;

/** Mod-bus events: tint handlers for blocks and items. */
public abstract class RegisterColorHandlersEvent extends Event {
    /** Block tints. */
    public static class Block extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.level.block.Block, BlockColor> colors = new LinkedHashMap<>();

        public void register(BlockColor blockColor, net.minecraft.world.level.block.Block... blocks) {
            for (net.minecraft.world.level.block.Block block : blocks) {
                // Kept in this event's map, whereas Forge registers the handler straight into the
                // game's BlockColors; a later handler for one block replaces the earlier.
                colors.put(block, blockColor);
            }
        }

        public Map<net.minecraft.world.level.block.Block, BlockColor> getColors() {
            return colors;
        }
    }

    /** Item tints. */
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<ItemLike, ItemColor> colors = new LinkedHashMap<>();

        public void register(ItemColor itemColor, ItemLike... items) {
            for (ItemLike item : items) {
                colors.put(item, itemColor);
            }
        }

        public Map<ItemLike, ItemColor> getColors() {
            return colors;
        }
    }
}
