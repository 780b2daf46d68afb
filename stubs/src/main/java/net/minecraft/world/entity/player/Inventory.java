// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory: only what MelvaDex calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand, slot-numbered as the game does
 * (36-39 armour, 40 offhand). The selected hotbar slot is the main hand.
 */
public class Inventory {
    /** items: the 36 main slots. */
    public final List<ItemStack> f_35974_ = fixed(36);
    /** armor: feet, legs, chest, head. */
    public final List<ItemStack> f_35975_ = fixed(4);
    /** offhand. */
    public final List<ItemStack> f_35976_ = fixed(1);
    /** selected hotbar slot. */
    public int f_35977_;
    /** The player. */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> fixed(int size) {
        return Arrays.asList(filled(size));
    }

    private static ItemStack[] filled(int size) {
        ItemStack[] a = new ItemStack[size];
        Arrays.fill(a, ItemStack.f_41583_);
        return a;
    }

    /** getContainerSize. */
    public int m_6643_() {
        return 41;
    }

    /** getItem(slot). */
    public ItemStack m_8020_(int slot) {
        if (slot < 36) {
            return f_35974_.get(slot);
        }
        if (slot < 40) {
            return f_35975_.get(slot - 36);
        }
        return slot == 40 ? f_35976_.get(0) : ItemStack.f_41583_;
    }

    /** getSelected: the main hand. */
    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** The stack in an equipment slot (the player's hands and armour live here). */
    ItemStack bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> m_36056_();
            case OFFHAND -> f_35976_.get(0);
            default -> f_35975_.get(slot.m_20749_());
        };
    }

    void setBySlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> f_35974_.set(f_35977_, stack);
            case OFFHAND -> f_35976_.set(0, stack);
            default -> f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /**
     * add(stack): merges into stacks of the same item (and tag) up to their size, then free slots; the
     * stack's count drops by what fit. True when anything was added.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        int before = stack.m_41613_();
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            ItemStack there = f_35974_.get(i);
            if (!there.m_41619_() && sameItem(there, stack)) {
                int room = there.m_41720_().m_41459_() - there.m_41613_();
                int move = Math.min(room, stack.m_41613_());
                if (move > 0) {
                    there.m_41764_(there.m_41613_() + move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41720_().m_41459_(), stack.m_41613_());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(move);
                f_35974_.set(i, placed);
                stack.m_41774_(move);
            }
        }
        return stack.m_41613_() < before;
    }

    private static boolean sameItem(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && java.util.Objects.equals(a.m_41783_(), b.m_41783_());
    }

    /** placeItemBackInInventory(stack): adds it, dropping what does not fit at the player's feet. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) {
            f_35978_.m_36176_(stack, false);
        }
    }

    /** contains(stack): any slot holds the same item (and tag). */
    public boolean m_36063_(ItemStack stack) {
        for (ItemStack s : all()) {
            if (!s.m_41619_() && sameItem(s, stack)) {
                return true;
            }
        }
        return false;
    }

    /** countItem(item). */
    public int m_18947_(Item item) {
        int n = 0;
        for (ItemStack s : all()) {
            if (!s.m_41619_() && s.m_41720_() == item) {
                n += s.m_41613_();
            }
        }
        return n;
    }

    /** dropAll: every stack falls from the player (its death), leaving the slots empty. */
    public void m_36071_() {
        for (List<ItemStack> part : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < part.size(); i++) {
                if (!part.get(i).m_41619_()) {
                    f_35978_.m_36176_(part.get(i), false);
                    part.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    /** save: each stack with its slot as the game numbers it in the player's data (armour 100-103, offhand 150). */
    public ListTag save(ListTag out) {
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("Slot", slot < 36 ? slot : slot < 40 ? 100 + slot - 36 : 150);
                out.add(stack.m_41739_(tag));
            }
        }
        return out;
    }

    /** load: the stacks {@link #save} wrote, back in their slots. */
    public void load(ListTag in) {
        for (int i = 0; i < in.size(); i++) {
            CompoundTag tag = in.m_128728_(i);
            int slot = tag.m_128451_("Slot");
            ItemStack stack = ItemStack.m_41712_(tag);
            if (slot < 36) {
                f_35974_.set(slot, stack);
            } else if (slot >= 100 && slot < 104) {
                f_35975_.set(slot - 100, stack);
            } else if (slot == 150) {
                f_35976_.set(0, stack);
            }
        }
    }

    private List<ItemStack> all() {
        List<ItemStack> out = new ArrayList<>(f_35974_);
        out.addAll(f_35975_);
        out.addAll(f_35976_);
        return out;
    }
}
