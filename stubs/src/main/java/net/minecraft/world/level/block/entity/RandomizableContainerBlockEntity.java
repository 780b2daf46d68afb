// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: the
// chest's and barrel's container, as far as the mod's loot-table callers (Canvas.chest/barrel) need it.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Slots of items and, until first opened, a loot table with its seed (saved data "LootTable", "LootTableSeed",
 * as Canvas hands them over); opening it rolls the table into the slots.
 */
public class RandomizableContainerBlockEntity extends BlockEntity {
    /** The type the chest and the barrel make (no ticker). */
    public static final BlockEntityType<RandomizableContainerBlockEntity> TYPE =
            BlockEntityType.Builder.m_155273_(RandomizableContainerBlockEntity::new).m_58966_(null);
    private static final int SIZE = 27;

    private final ItemStack[] items = new ItemStack[SIZE];
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public RandomizableContainerBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
        java.util.Arrays.fill(items, ItemStack.f_41583_);
    }

    /** unpackLootTable(player): rolls the loot table into empty slots, once. */
    public void m_59640_(Player player) {
        if (lootTable == null || !(f_58857_ instanceof ServerLevel server)) {
            return;
        }
        ResourceLocation table = lootTable;
        lootTable = null;
        List<ItemStack> loot = server.m_7654_().m_278653_().m_278676_(table).unpack(server, lootTableSeed);
        RandomSource random = RandomSource.m_216335_(lootTableSeed);
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) {
            if (items[i].m_41619_()) {
                free.add(i);
            }
        }
        for (ItemStack stack : loot) {
            if (free.isEmpty()) {
                break;
            }
            items[free.remove(random.m_188503_(free.size()))] = stack;
        }
        m_6596_();
    }

    /** getItem(slot). */
    public ItemStack m_8020_(int slot) {
        return items[slot];
    }

    /** getContainerSize. */
    public int m_6643_() {
        return SIZE;
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        java.util.Arrays.fill(items, ItemStack.f_41583_);
        lootTable = tag.m_128441_("LootTable") ? new ResourceLocation(tag.m_128461_("LootTable")) : null;
        lootTableSeed = tag.m_128454_("LootTableSeed");
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag slot = list.m_128728_(i);
            int at = slot.m_128451_("Slot");
            if (at >= 0 && at < SIZE) {
                items[at] = ItemStack.m_41712_(slot);
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
            if (lootTableSeed != 0) {
                tag.m_128356_("LootTableSeed", lootTableSeed);
            }
            return;
        }
        ListTag list = new ListTag();
        for (int i = 0; i < SIZE; i++) {
            if (!items[i].m_41619_()) {
                CompoundTag slot = new CompoundTag();
                slot.m_128405_("Slot", i);
                list.add(items[i].m_41739_(slot));
            }
        }
        tag.m_128365_("Items", list);
    }
}
