// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializers: only what MelvaDex calls.
package net.minecraft.network.syncher;

import net.minecraft.world.level.block.state.BlockState;

/** The value kinds synched data uses. */
public final class EntityDataSerializers {
    /** INT. */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { };
    /** FLOAT. */
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { };
    /** STRING. */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { };
    /** BLOCK_STATE. */
    public static final EntityDataSerializer<BlockState> f_135034_ = new EntityDataSerializer<>() { };
    /** BOOLEAN. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
