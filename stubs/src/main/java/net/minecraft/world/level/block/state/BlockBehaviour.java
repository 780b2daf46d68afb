// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour: only what MelvaDex calls.
package net.minecraft.world.level.block.state;

import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does; each method takes the state it is asked about. Blocks override what they change. */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;
    /** The facing that rotate and mirror turn, for the game's facing blocks; null: they keep the state. */
    private DirectionProperty turnedFacing;

    protected BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
    }

    /** The properties this block was made with. */
    public Properties properties() {
        return f_60439_;
    }

    /** use: right-click on the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** attack: left-click on the block. */
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {
    }

    /** getShape (outline). */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    /** getCollisionShape: the outline when the block has collision, else empty. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_60443_ ? state.m_60651_(level, pos, context) : Shapes.m_83040_();
    }

    /** getVisualShape. */
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return m_5939_(state, level, pos, context);
    }

    /** tick: runs a tick scheduled with scheduleTick. */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** randomTick: runs now and then when isRandomlyTicking. */
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        m_213897_(state, level, pos, random);
    }

    /** isRandomlyTicking. */
    public boolean m_6724_(BlockState state) {
        return f_60439_.randomTicks;
    }

    /** canSurvive. */
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** onPlace: after the block was set where {@code old} was. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
    }

    /**
     * onRemove: after {@code state} was replaced by {@code next}; drops the block entity when the block
     * changed.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
        if (state.m_60734_() != next.m_60734_() && level.m_7702_(pos) != null) {
            level.m_46747_(pos);
        }
    }

    /** neighborChanged: a neighbour at {@code from} changed. */
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {
    }

    /** updateShape: the state to keep when the neighbour on {@code direction} became {@code neighbor}. */
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level,
                              BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    /** entityInside: an entity's box overlaps the block's space. */
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** onProjectileHit. */
    public void m_5581_(Level level, BlockState state, BlockHitResult hit, Projectile projectile) {
    }

    /** The game's facing blocks (stairs, ladders, doors, bells ...) say which property rotate and mirror turn. */
    protected final void turnsFacing(DirectionProperty facing) {
        this.turnedFacing = facing;
    }

    /** rotate: the state as it is, or with its facing turned where the block said so and the state has it. */
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return turnedFacing == null || !state.m_61138_(turnedFacing) ? state
                : state.m_61124_(turnedFacing, rotation.m_55954_(state.m_61143_(turnedFacing)));
    }

    /** mirror: the state as it is, or with its facing mirrored where the block said so and the state has it. */
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return turnedFacing == null || !state.m_61138_(turnedFacing) ? state : state.m_60717_(mirror.m_54846_(state.m_61143_(turnedFacing)));
    }

    /** getRenderShape. */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** getFluidState. */
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76191_.m_76145_();
    }

    /** propagatesSkylightDown. */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return !f_60439_.canOcclude;
    }

    /** skipRendering: whether the face towards an equal neighbour is hidden. */
    public boolean m_6104_(BlockState state, BlockState neighbor, Direction direction) {
        return false;
    }

    /** getShadeBrightness. */
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 0.2F;
    }

    /** isPathfindable. */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return !state.m_60812_(level, pos).isFullBlock();
    }

    /** canBeReplaced(state, fluid). */
    public boolean m_5946_(BlockState state, Fluid fluid) {
        return f_60439_.replaceable;
    }

    /** A predicate on a state at a place, with one more argument (spawn checks take the entity type). */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    /** A predicate on a state at a place. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** How a block's model is shifted within its space. */
    public enum OffsetType {
        NONE, XZ, XYZ
    }

    /** What a block is made with: strength, light, sounds, collision ... */
    public static class Properties {
        public Function<BlockState, MapColor> mapColor = s -> MapColor.f_283808_;
        public boolean hasCollision = true;
        public boolean canOcclude = true;
        public boolean replaceable;
        public boolean randomTicks;
        public boolean ignitedByLava;
        public boolean noLootTable;
        public boolean requiresTool;
        public float destroyTime;
        public float explosionResistance;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public SoundType soundType = SoundType.f_56742_;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public OffsetType offsetType = OffsetType.NONE;
        public StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> true;
        public StatePredicate isSuffocating = (s, l, p) -> s.m_60815_() && s.m_60838_(l, p);
        public StatePredicate isViewBlocking = (s, l, p) -> s.m_60815_() && s.m_60838_(l, p);
        public boolean dynamicShape;

        protected Properties() {
        }

        /** of(): default properties. */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** copy(block): the same properties as another block. */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.f_60439_;
            Properties p = new Properties();
            p.mapColor = from.mapColor;
            p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude;
            p.replaceable = from.replaceable;
            p.randomTicks = from.randomTicks;
            p.ignitedByLava = from.ignitedByLava;
            p.noLootTable = from.noLootTable;
            p.requiresTool = from.requiresTool;
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.lightEmission = from.lightEmission;
            p.soundType = from.soundType;
            p.pushReaction = from.pushReaction;
            p.offsetType = from.offsetType;
            p.isValidSpawn = from.isValidSpawn;
            p.isSuffocating = from.isSuffocating;
            p.isViewBlocking = from.isViewBlocking;
            p.dynamicShape = from.dynamicShape;
            return p;
        }

        /** mapColor. */
        public Properties m_284180_(MapColor color) {
            this.mapColor = s -> color;
            return this;
        }

        /** lightLevel: the light a state gives. */
        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        /** noOcclusion. */
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        /** noCollission: entities pass through. */
        public Properties m_60910_() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** strength(destroyTime, explosionResistance). */
        public Properties m_60913_(float destroyTime, float resistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, resistance);
            return this;
        }

        /** strength(both). */
        public Properties m_60978_(float strength) {
            return m_60913_(strength, strength);
        }

        /** instabreak. */
        public Properties m_60966_() {
            return m_60978_(0.0F);
        }

        /** pushReaction. */
        public Properties m_278166_(PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        /** sound. */
        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        /** replaceable (as grass and snow layers are). */
        public Properties m_280170_() {
            this.replaceable = true;
            return this;
        }

        /** Taken by the callers (unbreakable and special blocks) as noLootTable: the block drops nothing. */
        public Properties m_222994_() {
            this.noLootTable = true;
            return this;
        }

        /** ignitedByLava. */
        public Properties m_280606_() {
            this.ignitedByLava = true;
            return this;
        }

        /** offsetType. */
        public Properties m_222979_(OffsetType type) {
            this.offsetType = type;
            return this;
        }

        /** isValidSpawn. */
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        /** isSuffocating: whether an entity's head inside the block suffocates. */
        public Properties m_60960_(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        /** isViewBlocking. */
        public Properties m_60971_(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        /** dynamicShape: the shape changes with the state (no caching). */
        public Properties m_60988_() {
            this.dynamicShape = true;
            return this;
        }

        /** requiresCorrectToolForDrops. */
        public Properties m_60999_() {
            this.requiresTool = true;
            return this;
        }
    }
}
