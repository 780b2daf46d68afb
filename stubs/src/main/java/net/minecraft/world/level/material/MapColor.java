// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.MapColor: only what MelvaDex calls.
package net.minecraft.world.level.material;

/**
 * A block's colour on maps. The stand-in has no mappings from SRG names to the game's colours, so each
 * constant has an index and a distinct stand-in RGB value (nothing is drawn here).
 */
public final class MapColor {
    public static final MapColor f_283748_ = new MapColor(1, 0x0B0D07);
    public static final MapColor f_283749_ = new MapColor(2, 0x161A0E);
    public static final MapColor f_283750_ = new MapColor(3, 0x212715);
    public static final MapColor f_283757_ = new MapColor(4, 0x2C341C);
    public static final MapColor f_283761_ = new MapColor(5, 0x374123);
    public static final MapColor f_283774_ = new MapColor(6, 0x424E2A);
    public static final MapColor f_283784_ = new MapColor(7, 0x4D5B31);
    public static final MapColor f_283808_ = new MapColor(8, 0x586838);
    public static final MapColor f_283816_ = new MapColor(9, 0x63753F);
    public static final MapColor f_283818_ = new MapColor(10, 0x6E8246);
    public static final MapColor f_283828_ = new MapColor(11, 0x798F4D);
    public static final MapColor f_283832_ = new MapColor(12, 0x849C54);
    public static final MapColor f_283864_ = new MapColor(13, 0x8FA95B);
    public static final MapColor f_283869_ = new MapColor(14, 0x9AB662);
    public static final MapColor f_283889_ = new MapColor(15, 0xA5C369);
    public static final MapColor f_283913_ = new MapColor(16, 0xB0D070);
    public static final MapColor f_283927_ = new MapColor(17, 0xBBDD77);
    public static final MapColor f_283942_ = new MapColor(18, 0xC6EA7E);
    public static final MapColor f_283947_ = new MapColor(19, 0xD1F785);

    /** id. */
    public final int f_283805_;
    /** col: the RGB value. */
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
