// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.UseAnim: only what MelvaDex calls.
package net.minecraft.world.item;

/** How a held item is shown while in use (nothing is drawn here). */
public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR
}
