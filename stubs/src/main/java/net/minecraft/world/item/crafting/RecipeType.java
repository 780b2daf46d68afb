// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeType: only what MelvaDex calls.
package net.minecraft.world.item.crafting;

/** A kind of recipe (smelting, blasting ...); the mod only receives it in Forge's getBurnTime. */
public interface RecipeType<T> {
}
