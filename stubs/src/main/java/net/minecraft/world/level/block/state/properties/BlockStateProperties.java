// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.BlockStateProperties: only what MelvaDex calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared property instances; the vanilla block classes use these same objects. */
public final class BlockStateProperties {
    /** WATERLOGGED. */
    public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
    /** HORIZONTAL_AXIS (x or z). */
    public static final EnumProperty<Direction.Axis> f_61364_ =
            EnumProperty.of("axis", Direction.Axis.class, Direction.Axis.X, Direction.Axis.Z);
    /** AXIS. */
    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.of("axis", Direction.Axis.class);
    /** NORTH: a connection flag (fences, panes, vines). */
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("north");
    /** FACING: all six directions. */
    public static final DirectionProperty f_61372_ = DirectionProperty.of("facing", Direction.values());
    /** HORIZONTAL_FACING. */
    public static final DirectionProperty f_61374_ = DirectionProperty.of("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /** HALF (top or bottom). */
    public static final EnumProperty<Half> f_61402_ = EnumProperty.of("half", Half.class);
    /** RAIL_SHAPE. */
    public static final EnumProperty<RailShape> f_61403_ = EnumProperty.of("shape", RailShape.class);
    /** BITES of a cake, 0..6. */
    public static final IntegerProperty f_61412_ = IntegerProperty.m_61631_("bites", 0, 6);
    /** HANGING. */
    public static final BooleanProperty f_61435_ = BooleanProperty.m_61465_("hanging");
    /** LIT. */
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    /** PERSISTENT (leaves). */
    public static final BooleanProperty f_61447_ = BooleanProperty.m_61465_("persistent");
    /** SIGNAL_FIRE. */
    public static final BooleanProperty f_61450_ = BooleanProperty.m_61465_("signal_fire");
    /** FLOWER_AMOUNT, 1..4. */
    public static final IntegerProperty f_271526_ = IntegerProperty.m_61631_("flower_amount", 1, 4);

    private BlockStateProperties() {
    }
}
