// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.maps.MapItemSavedData: only what MelvaDex calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** A map's data; only the decorations kept on the map item are used by the mod. */
public final class MapItemSavedData {
    private MapItemSavedData() {
    }

    /**
     * addTargetDecoration: adds a mark at {@code pos} to the map item's {@code Decorations} list
     * (id, type, x, z, rot), as the game stores it.
     */
    public static void m_77925_(ItemStack map, BlockPos pos, String id, MapDecoration.Type type) {
        // Unlike the game, this sets no display MapColor for mansion or monument marks.
        CompoundTag tag = map.m_41784_();
        ListTag list = tag.m_128441_("Decorations") ? tag.m_128437_("Decorations", 10) : new ListTag();
        CompoundTag mark = new CompoundTag();
        mark.m_128359_("id", id);
        mark.m_128405_("type", type.m_77803_());
        mark.m_128347_("x", pos.m_123341_());
        mark.m_128347_("z", pos.m_123343_());
        mark.m_128347_("rot", 180.0);
        list.add(mark);
        tag.m_128365_("Decorations", list);
    }
}
