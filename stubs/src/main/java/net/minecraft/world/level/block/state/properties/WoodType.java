// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.WoodType: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

/** A wood kind (signs, fence gates). */
public record WoodType(String name, BlockSetType setType) {
    /** OAK. */
    public static final WoodType f_61830_ = new WoodType("oak", BlockSetType.f_271198_);
}
