// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.BlockSetType: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

/** The wood or metal set a door, trapdoor, button or plate belongs to (its sounds, in the game). */
public record BlockSetType(String name) {
    /** OAK. */
    public static final BlockSetType f_271198_ = new BlockSetType("oak");
}
