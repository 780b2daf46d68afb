// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: only what MelvaDex calls.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One combination of a block's property values. There is one instance per combination (see
 * StateDefinition), so states compare with {@code ==}. Behaviour is asked of the block.
 */
public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** CODEC: {"Name": block id, "Properties": {name: value}}, as the game writes states. */
    public static final Codec<BlockState> f_61039_ = new Codec<>() {
        @Override
        public <T> DataResult<BlockState> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                T name = map.get("Name");
                if (name == null) {
                    return DataResult.error("No key Name in " + map.keySet());
                }
                return ops.getStringValue(name).flatMap(id -> {
                    Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
                    if (block == null) {
                        return DataResult.error("Unknown block " + id);
                    }
                    BlockState state = block.m_49966_();
                    T props = map.get("Properties");
                    if (props != null) {
                        DataResult<Map<String, T>> pm = ops.getMap(props);
                        if (pm.result().isEmpty()) {
                            return DataResult.error("Properties of " + id + " is not a map");
                        }
                        for (Map.Entry<String, T> e : pm.result().get().entrySet()) {
                            Property<?> p = block.m_49965_().m_61081_(e.getKey());
                            String v = ops.getStringValue(e.getValue()).result().orElse(null);
                            // A property name the block lacks, or a value it does not allow, fails
                            // the whole parse in this stub; the game's codec ignores keys it does
                            // not know and uses the default state's value for a missing or bad
                            // one.
                            if (p == null || v == null) {
                                return DataResult.error("Bad property " + e.getKey() + " of " + id);
                            }
                            state = withNamed(state, p, v);
                            if (state == null) {
                                return DataResult.error("Bad value " + v + " for " + e.getKey() + " of " + id);
                            }
                        }
                    }
                    return DataResult.success(state);
                });
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockState state) {
            Map<String, T> out = new LinkedHashMap<>();
            out.put("Name", ops.createString(String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))));
            if (!state.values.isEmpty()) {
                Map<String, T> props = new LinkedHashMap<>();
                for (Map.Entry<Property<?>, Comparable<?>> e : state.values.entrySet()) {
                    props.put(e.getKey().m_61708_(), ops.createString(name(e.getKey(), e.getValue())));
                }
                out.put("Properties", ops.createMap(props));
            }
            return DataResult.success(ops.createMap(out));
        }
    };

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> property, String v) {
        Optional<T> value = property.m_6215_(v);
        return value.isPresent() ? state.m_61124_(property, value.get()) : null;
    }

    /** getBlock. */
    public Block m_60734_() {
        return owner;
    }

    /** is(Block). */
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    /** isAir. */
    public boolean m_60795_() {
        return owner.isAirBlock();
    }

    /** is(tag): the block's id is in the tag. */
    public boolean m_204336_(TagKey<Block> tag) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(owner);
        return id != null && tag.contains(id);
    }

    /** use: a right-click on this block (the host's "use x y z"). */
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** attack: a left-click on this block. */
    public void m_60686_(Level level, BlockPos pos, Player player) {
        owner.m_6256_(this, level, pos, player);
    }

    /** hasBlockEntity. */
    public boolean m_155947_() {
        return owner instanceof net.minecraft.world.level.block.EntityBlock;
    }

    /** propagatesSkylightDown. */
    public boolean m_60631_(BlockGetter level, BlockPos pos) {
        return owner.m_7420_(this, level, pos);
    }

    /** getValues. */
    public Map<Property<?>, Comparable<?>> m_61148_() {
        return values;
    }

    /** getProperties. */
    public Collection<Property<?>> m_61147_() {
        return values.keySet();
    }

    /** hasProperty. */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue; throws when the block has no such property, as the game does. */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in "
                    + owner.m_49965_());
        }
        return property.m_61709_().cast(v);
    }

    /** setValue; throws when the block has no such property or the value is not one of its values. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in "
                    + owner.m_49965_());
        }
        if (old.equals(value)) {
            return this;
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on "
                    + owner + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return owner.m_49965_().state(next);
    }

    /** cycle: the property's next value, wrapping round. */
    public <T extends Comparable<T>> BlockState m_61122_(Property<T> property) {
        return m_61124_(property, property.next(m_61143_(property)));
    }

    /** rotate. */
    public BlockState m_60717_(Rotation rotation) {
        return owner.m_6843_(this, rotation);
    }

    /** mirror. */
    public BlockState m_60715_(Mirror mirror) {
        return owner.m_6943_(this, mirror);
    }

    /** getFluidState. */
    public FluidState m_60819_() {
        return owner.m_5888_(this);
    }

    /** getShape(level, pos, context). */
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.m_5940_(this, level, pos, context);
    }

    /** getCollisionShape(level, pos). */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    /** getCollisionShape(level, pos, context). */
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.m_5939_(this, level, pos, context);
    }

    /** canSurvive. */
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.m_7898_(this, level, pos);
    }

    /** isFaceSturdy: the face towards {@code side} is a full square of the collision shape. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
        // Reads the collision shape, where the game reads the block's support shape, which a block
        // may make differ from its collision shape.
        return m_60812_(level, pos).fullFace(side);
    }

    /**
     * isSolid: blocks movement (has collision, is not replaceable, and its collision shape, read in an
     * empty world, is not empty).
     */
    public boolean m_280296_() {
        if (!owner.properties().hasCollision || owner.properties().replaceable || m_60795_()) {
            return false;
        }
        try {
            // Any non-empty collision shape counts as solid here. The game also needs the shape's
            // bounds to be large enough, and lets a block's properties force the answer either
            // way.
            return !m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83281_();
        } catch (RuntimeException e) {
            return true; // a shape that needs a real level: count the block as solid
        }
    }

    /** canOcclude. */
    public boolean m_60815_() {
        return owner.properties().canOcclude && !m_60795_();
    }

    /** isSolidRender: a full, occluding cube. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        // Tests the collision shape, where the game tests the occlusion shape, which follows the
        // block's outline shape unless the block overrides it. A block whose collision shape
        // differs from its outline can therefore answer differently here.
        return m_60815_() && m_60838_(level, pos);
    }

    /** isCollisionShapeFullBlock. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return m_60812_(level, pos).isFullBlock();
    }

    /** canBeReplaced. */
    public boolean m_247087_() {
        return owner.properties().replaceable || m_60795_();
    }

    /** getDestroySpeed (hardness; -1 for unbreakable). */
    public float m_60800_(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    /** getMapColor. */
    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        return owner.properties().mapColor.apply(this);
    }

    /** isRandomlyTicking. */
    public boolean m_60823_() {
        return owner.m_6724_(this);
    }

    @Override
    public String toString() {
        String id = String.valueOf(ForgeRegistries.BLOCKS.getKey(owner));
        if (values.isEmpty()) {
            return "Block{" + id + "}";
        }
        return "Block{" + id + "}[" + values.entrySet().stream()
                .map(e -> e.getKey().m_61708_() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",")) + "]";
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) {
        return p.m_6940_(v);
    }
}
