// Stand-in for Minecraft 1.20.1's net.minecraft.tags.BlockTags: only the tags MelvaDex names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Block tags. Which vanilla tag each SRG field is comes from its callers: where a name is less than plain
 * the comment says what they take it to be.
 */
public final class BlockTags {
    /** LEAVES: tested beside LOGS in structure and feature placement. */
    public static final TagKey<Block> f_13035_ = create("leaves");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = create("logs");
    /** DIRT: what Musterhold keeps as ground and flowers grow on. */
    public static final TagKey<Block> f_144274_ = create("dirt");
    /** SAND: the other ground AureliaFlowerBlock grows on. */
    public static final TagKey<Block> f_13029_ = create("sand");
    /** FLOWERS: counted as open space (beside leaves) by feature kits. */
    public static final TagKey<Block> f_13041_ = create("flowers");
    /** REPLACEABLE_BY_TREES: counted as open space by feature kits. */
    public static final TagKey<Block> f_278411_ = create("replaceable_by_trees");
    /** MINEABLE_WITH_SHOVEL: what the Sexton's Spade digs fast. */
    public static final TagKey<Block> f_144283_ = create("mineable/shovel");

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", path));
    }
}
