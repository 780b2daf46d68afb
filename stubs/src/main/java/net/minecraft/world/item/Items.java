// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: only what MelvaDex calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, each registered under its id when this class loads. */
public final class Items {
    /** AIR: what an empty stack holds. */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** BOW. */
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    /** IRON_INGOT. */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    /** WRITTEN_BOOK. */
    public static final Item f_42615_ = register("written_book", new WrittenBookItem(new Item.Properties().m_41487_(16)));
    /** FILLED_MAP: what MapItem makes (the mod reaches it only through MapItem). */
    static final Item FILLED_MAP = register("filled_map", new MapItem(new Item.Properties()));

    private Items() {
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
