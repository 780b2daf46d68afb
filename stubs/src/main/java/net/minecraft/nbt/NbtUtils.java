// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtUtils: only what MelvaDex calls.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/** NBT forms of positions, UUIDs and block states. */
public final class NbtUtils {
    private NbtUtils() {
    }

    /** writeBlockPos: {X, Y, Z}. */
    public static CompoundTag m_129224_(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    /** readBlockPos: from {X, Y, Z} (missing ones read as 0). */
    public static BlockPos m_129239_(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /** createUUID: the UUID as an int array of four, most significant first. */
    public static IntArrayTag m_129226_(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID: the inverse of {@link #m_129226_}; throws IllegalArgumentException for anything else. */
    public static UUID m_129233_(Tag tag) {
        if (!(tag instanceof IntArrayTag t) || t.array().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type int array of 4, but found " + tag);
        }
        int[] a = t.array();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** writeBlockState: {Name: the block's id, Properties: {property: value ...}} (no Properties when none). */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        tag.m_128359_("Name", String.valueOf(id));
        Map<Property<?>, Comparable<?>> values = state.m_61148_();
        if (!values.isEmpty()) {
            CompoundTag properties = new CompoundTag();
            values.forEach((property, value) -> properties.m_128359_(property.m_61708_(), valueName(property, value)));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /**
     * readBlockState(blocks, tag): the named block's state with the properties given; air when the name is
     * unknown; a property the block lacks, or a value it does not take, is left at its default.
     */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        if (id == null) return Blocks.f_50016_.m_49966_();
        BlockState state;
        try {
            state = blocks.m_255043_(ResourceKey.m_135785_(Registries.f_256747_, id)).m_203334_().m_49966_();
        } catch (RuntimeException unknown) {
            return Blocks.f_50016_.m_49966_();
        }
        CompoundTag properties = tag.m_128469_("Properties");
        for (Property<?> property : state.m_61148_().keySet()) {
            if (properties.m_128441_(property.m_61708_())) {
                state = withValue(state, property, properties.m_128461_(property.m_61708_()));
            }
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        Optional<T> value = property.m_6215_(text);
        return value.isPresent() ? state.m_61124_(property, value.get()) : state;
    }
}
