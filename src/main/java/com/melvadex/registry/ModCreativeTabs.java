/*
 * Registers the mod's one creative tab, placed after a vanilla tab, titled from the
 * itemGroup.melvadex translation key and shown with a mirror shard icon. Its display generator
 * rebuilds the list each time it runs, using the item and block registers in ModItems and
 * ModBlocks.
 */
package com.melvadex.registry;

import com.melvadex.item.story.NpcEggItem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs
{
    private ModCreativeTabs()
    {
    }

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "melvadex");

    public static final RegistryObject<CreativeModeTab> CRIMSON_WITCH_TAB = CREATIVE_MODE_TABS.register("melvadex",
            () -> CreativeModeTab.builder()
                    .withTabsBefore(CreativeModeTabs.f_256731_)
                    .m_257941_(Component.m_237115_("itemGroup.melvadex"))
                    .m_257737_(() -> ModItems.MIRROR_SHARD.get().m_7968_())
                    .m_257501_((parameters, output) ->
                    {
                        // Plain items first, then block items, then spawn eggs last
                        Set<Item> blockItems = new HashSet<>();
                        // Collects the item of every block in WITH_ITEMS, so the item pass below
                        // can skip them and they are not listed twice.
                        ModBlocks.WITH_ITEMS.forEach(block -> blockItems.add(block.get().m_5456_()));

                        Set<Item> eggs = new HashSet<>();
                        for (RegistryObject<Item> entry : ModItems.ITEMS.getEntries())
                        {
                            Item item = entry.get();
                            // Eggs are checked before the block-item skip; plain items are added
                            // in registration order.
                            if (item instanceof ForgeSpawnEggItem || item instanceof NpcEggItem)
                            {
                                eggs.add(item);
                                continue;
                            }
                            if (!blockItems.contains(item))
                            {
                                output.m_246326_(item);
                            }
                        }

                        // Blocks are added in WITH_ITEMS order; eggs come from a HashSet, so their
                        // order among themselves is not fixed.
                        ModBlocks.WITH_ITEMS.forEach(block -> output.m_246326_(block.get()));
                        eggs.forEach(output::m_246326_);
                    })
                    .m_257652_());
}
