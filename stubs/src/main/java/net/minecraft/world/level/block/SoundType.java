// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.SoundType: only what MelvaDex calls.
package net.minecraft.world.level.block;

/** The sounds of a block: nothing is heard in the stand-in, so only the name is kept. */
public final class SoundType {
    /** WOOD. */
    public static final SoundType f_56736_ = new SoundType("wood");
    /** STONE (the default). */
    public static final SoundType f_56742_ = new SoundType("stone");
    /** GLASS. */
    public static final SoundType f_56744_ = new SoundType("glass");
    /** WOOL. */
    public static final SoundType f_56745_ = new SoundType("wool");
    /** SAND. */
    public static final SoundType f_56746_ = new SoundType("sand");
    /** HONEY_BLOCK. */
    public static final SoundType f_56752_ = new SoundType("honey_block");
    /** SOUL_SAND. */
    public static final SoundType f_56718_ = new SoundType("soul_sand");
    /** NETHER_SPROUTS. */
    public static final SoundType f_56724_ = new SoundType("nether_sprouts");
    /** NETHER_ORE. */
    public static final SoundType f_56725_ = new SoundType("nether_ore");
    /** ANCIENT_DEBRIS. */
    public static final SoundType f_56728_ = new SoundType("ancient_debris");
    /** AMETHYST. */
    public static final SoundType f_154654_ = new SoundType("amethyst");

    private final String name;

    private SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "SoundType{" + name + "}";
    }
}
