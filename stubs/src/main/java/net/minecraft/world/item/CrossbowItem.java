// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CrossbowItem: only what MelvaDex calls.
package net.minecraft.world.item;

/** Only told apart by type (the mod's fighters check whether a held weapon is ranged). */
public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
