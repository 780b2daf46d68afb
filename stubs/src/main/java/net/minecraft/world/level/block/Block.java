// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: only what MelvaDex calls.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

/** A block: its states (from createBlockStateDefinition) and its behaviour (BlockBehaviour). */
public class Block extends BlockBehaviour implements ItemLike {
    /** stateDefinition. */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.defaultState = f_49792_.m_61090_();
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState. */
    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    /** defaultBlockState. */
    public final BlockState m_49966_() {
        return defaultState;
    }

    /** getStateDefinition. */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** getDescriptionId: block.<namespace>.<path>. */
    public String m_7705_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }

    /** withPropertiesOf: this block's default state with the values {@code from} shares with it by name. */
    public BlockState m_152465_(BlockState from) {
        BlockState out = m_49966_();
        for (net.minecraft.world.level.block.state.properties.Property<?> p : from.m_61147_()) {
            net.minecraft.world.level.block.state.properties.Property<?> mine = f_49792_.m_61081_(p.m_61708_());
            if (mine != null) {
                out = copy(out, mine, from.m_61148_().get(p));
            }
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState state,
                                                             net.minecraft.world.level.block.state.properties.Property<T> p,
                                                             Comparable<?> value) {
        return p.m_6908_().contains(value) ? state.m_61124_(p, p.m_61709_().cast(value)) : state;
    }

    /** True for air blocks only. */
    public boolean isAirBlock() {
        return false;
    }

    /** getStateForPlacement: the state to place for this context (the default state unless overridden). */
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** asItem: the item registered under this block's id (air when there is none). */
    @Override
    public Item m_5456_() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        return item != null ? item : ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "air"));
    }

    /** getCloneItemStack (pick block). */
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    /** appendHoverText. */
    public void m_5871_(ItemStack stack, BlockGetter level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** animateTick: client-side ambience (particles, sounds) now and then; the client calls it. */
    public void m_214162_(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
    }

    /** stepOn: an entity walks on top of the block. */
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /**
     * Forge's IForgeBlock.getToolModifiedState: the state a tool action (stripping with an axe ...)
     * turns this block into, or null when the action does nothing to it.
     */
    public BlockState getToolModifiedState(BlockState state, net.minecraft.world.item.context.UseOnContext context,
            net.minecraftforge.common.ToolAction toolAction, boolean simulate) {
        return null;
    }

    /** box: a shape in sixteenths of a block. */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** updateFromNeighbourShapes: the state after updateShape against each of its six neighbours. */
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState out = state;
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            out = out.m_60734_().m_7417_(out, d, level.m_8055_(n), level, pos, n);
        }
        return out;
    }

    @Override
    public String toString() {
        return "Block{" + ForgeRegistries.BLOCKS.getKey(this) + "}";
    }
}
