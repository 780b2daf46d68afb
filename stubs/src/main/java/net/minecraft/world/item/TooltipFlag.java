// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag: only what MelvaDex calls.
package net.minecraft.world.item;

/** Whether tooltips are asked for with advanced details (F3+H). */
@FunctionalInterface
public interface TooltipFlag {
    /** isAdvanced. */
    boolean m_7050_();
}
