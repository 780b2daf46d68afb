// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: only what MelvaDex calls.
package net.minecraft.world.entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityMountEvent;

/**
 * Anything in a level: position and previous position, motion, rotation, a bounding box from its dimensions,
 * gravity-free movement against solid blocks (living entities add gravity), fire, passengers, synched data
 * and NBT save/load.
 */
public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger(1);

    /** Synched data (entityData). */
    public final SynchedEntityData f_19804_;
    /** The entity's own random. */
    public final RandomSource f_19796_;
    /** Ticks lived (tickCount). */
    public int f_19797_;
    /** Previous tick's x, y, z (xo, yo, zo). */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** Previous tick's yaw and pitch (yRotO, xRotO). */
    public float f_19859_;
    public float f_19860_;
    /** Last move hit a wall (horizontalCollision) / a floor or ceiling (verticalCollision). */
    public boolean f_19862_;
    public boolean f_19863_;
    /** Motion was changed from outside and must be sent (hurtMarked). */
    public boolean f_19864_;
    /** Distance walked (walkDist) and last tick's value (walkDistO). */
    public float f_19787_;
    public float f_19867_;
    /** Distance fallen since last on the ground (fallDistance). */
    public float f_19789_;
    /** Moves through blocks when true (noPhysics). */
    public boolean f_19794_;
    /** Ticks of invulnerability left after a hit (invulnerableTime). */
    public int f_19802_;
    /** Always rendered (noCulling). */
    public boolean f_19811_;
    /** Motion changed this tick (hasImpulse). */
    public boolean f_19812_;

    private final EntityType<?> type;
    private Level level;
    private final int id;
    private UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private Pose pose = Pose.STANDING;
    private boolean onGround;
    private int remainingFireTicks;
    private int ticksFrozen;
    private boolean noGravity;
    private boolean invisible;
    private boolean silent;
    private boolean invulnerable;
    private boolean glowing;
    private int airSupply = 300;
    private int portalCooldown;
    private float maxUpStep = 0.6F;
    @Nullable
    private Component customName;
    @Nullable
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    @Nullable
    private CompoundTag persistentData;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.id = IDS.getAndIncrement();
        this.f_19796_ = RandomSource.m_216327_();
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    // ---- identity -------------------------------------------------------------------------------------

    /** Network id (getId). */
    public int m_19879_() {
        return id;
    }

    /** getUUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID: a player's object made anew (respawn, login) takes the player's id. */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getRandom. */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** getType. */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level. */
    public Level m_9236_() {
        return level;
    }

    /** CONTRACT.md: moves the entity to another level's books (teleports use it). */
    public void setLevelInternal(Level level) {
        this.level = level;
    }

    /** getServer. */
    @Nullable
    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /** The level's damage sources (damageSources). */
    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    /** getName: the custom name, else the type's description. */
    public Component m_7755_() {
        return customName != null ? customName : m_5677_();
    }

    /** getTypeName. */
    protected Component m_5677_() {
        return type == null ? Component.m_237113_(getClass().getSimpleName()) : type.m_20676_();
    }

    /** getDisplayName. */
    public Component m_5446_() {
        return m_7755_();
    }

    /** hasCustomName. */
    public boolean m_8077_() {
        return customName != null;
    }

    /** Forge: extra data the mod keeps on the entity, saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- position and rotation ------------------------------------------------------------------------

    /** position. */
    public Vec3 m_20182_() {
        return position;
    }

    /** getX. */
    public double m_20185_() {
        return x;
    }

    /** getY. */
    public double m_20186_() {
        return y;
    }

    /** getZ. */
    public double m_20189_() {
        return z;
    }

    /** getEyeY. */
    public double m_20188_() {
        return y + m_20192_();
    }

    /** getEyeHeight. */
    public float m_20192_() {
        return m_6380_(pose, dimensions);
    }

    /** getStandingEyeHeight: 85% of the height unless overridden. */
    protected float m_6380_(Pose pose, EntityDimensions dims) {
        return dims.f_20378_ * 0.85F;
    }

    /** getEyePosition. */
    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    /** getEyePosition(partialTick). */
    public Vec3 m_20299_(float partialTick) {
        double px = Mth.m_14139_(partialTick, f_19854_, x);
        double py = Mth.m_14139_(partialTick, f_19855_, y) + m_20192_();
        double pz = Mth.m_14139_(partialTick, f_19856_, z);
        return new Vec3(px, py, pz);
    }

    /** getPosition(partialTick): position between last tick's and this tick's. */
    public Vec3 m_20318_(float partialTick) {
        return new Vec3(Mth.m_14139_(partialTick, f_19854_, x), Mth.m_14139_(partialTick, f_19855_, y),
                Mth.m_14139_(partialTick, f_19856_, z));
    }

    /** blockPosition. */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** getBlockX. */
    public int m_146903_() {
        return Mth.m_14107_(x);
    }

    /** getBlockY. */
    public int m_146904_() {
        return Mth.m_14107_(y);
    }

    /** getBlockZ. */
    public int m_146907_() {
        return Mth.m_14107_(z);
    }

    /** getRandomX(scale): a point across the width. */
    public double m_20208_(double scale) {
        return x + (2.0 * f_19796_.m_188500_() - 1.0) * dimensions.f_20377_ * scale;
    }

    /** getRandomY. */
    public double m_20187_() {
        return y + dimensions.f_20378_ * f_19796_.m_188500_();
    }

    /** getRandomZ(scale). */
    public double m_20262_(double scale) {
        return z + (2.0 * f_19796_.m_188500_() - 1.0) * dimensions.f_20377_ * scale;
    }

    /** setPos: moves the entity and its box. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    /** moveTo: position and rotation, with last tick's values set to the same. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yaw);
        m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    /** teleportTo(x, y, z) in the same level. */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
        for (Entity passenger : passengers) {
            passenger.m_6034_(x, y + m_6048_(), z);
        }
    }

    /** reapplyPosition: rebuilds the box at the current position. */
    protected void m_20090_() {
        m_6034_(x, y, z);
    }

    /** getYRot. */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot. */
    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            this.yRot = yaw;
        }
    }

    /** getXRot. */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot, clamped to +-90. */
    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, pitch));
        }
    }

    /** getYHeadRot. */
    public float m_6080_() {
        return 0.0F;
    }

    /** setYHeadRot. */
    public void m_5616_(float yaw) {
    }

    /** setYBodyRot. */
    public void m_5618_(float yaw) {
    }

    /** getViewYRot(partialTick). */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    /** getLookAngle. */
    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    /** getViewVector(partialTick): unit vector along the view. */
    public Vec3 m_20252_(float partialTick) {
        float pitch = partialTick == 1.0F ? xRot : Mth.m_14179_(partialTick, f_19860_, xRot);
        float yaw = partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
        return calculateViewVector(pitch, yaw);
    }

    /** The unit vector for a pitch and yaw in degrees (calculateViewVector). */
    protected final Vec3 calculateViewVector(float pitch, float yaw) {
        float p = pitch * ((float) Math.PI / 180F);
        float w = -yaw * ((float) Math.PI / 180F);
        float cw = (float) Math.cos(w);
        float sw = (float) Math.sin(w);
        float cp = (float) Math.cos(p);
        float sp = (float) Math.sin(p);
        return new Vec3(sw * cp, -sp, cw * cp);
    }

    // ---- distances --------------------------------------------------------------------------------------

    /** distanceToSqr(Entity). */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(Vec3). */
    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    /** distanceToSqr(x, y, z). */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceTo(Entity). */
    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // ---- size and box -----------------------------------------------------------------------------------

    /** getBoundingBox. */
    public AABB m_20191_() {
        return bb;
    }

    /** getBoundingBoxForCulling. */
    public AABB m_6921_() {
        return bb;
    }

    /** getBbWidth. */
    public float m_20205_() {
        return dimensions.f_20377_;
    }

    /** getBbHeight. */
    public float m_20206_() {
        return dimensions.f_20378_;
    }

    /** getDimensions(pose): the type's size unless overridden. */
    public EntityDimensions m_6972_(Pose pose) {
        return type == null ? dimensions : type.m_20680_();
    }

    /** refreshDimensions: re-reads the size for the current pose and rebuilds the box. */
    public void m_6210_() {
        this.dimensions = m_6972_(pose);
        this.bb = makeBoundingBox();
    }

    /** setPose. */
    public void m_20124_(Pose pose) {
        this.pose = pose;
        m_6210_();
    }

    private AABB makeBoundingBox() {
        double half = dimensions.f_20377_ / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    // ---- motion -----------------------------------------------------------------------------------------

    /** getDeltaMovement. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement. */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z). */
    public void m_20334_(double dx, double dy, double dz) {
        m_20256_(new Vec3(dx, dy, dz));
    }

    /** push(x, y, z): adds to the motion. */
    public void m_5997_(double dx, double dy, double dz) {
        m_20256_(deltaMovement.m_82520_(dx, dy, dz));
        this.f_19812_ = true;
    }

    /** push(Entity): two overlapping entities push each other apart. */
    public void m_7334_(Entity other) {
        if (other.f_19794_ || f_19794_ || ridingTogether(other)) {
            return;
        }
        double dx = other.x - x;
        double dz = other.z - z;
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) {
            return;
        }
        d = Math.sqrt(d);
        dx /= d;
        dz /= d;
        double f = Math.min(1.0, 1.0 / d) * 0.05;
        dx *= f;
        dz *= f;
        if (!m_20160_() && m_6094_()) {
            m_5997_(-dx, 0.0, -dz);
        }
        if (!other.m_20160_() && other.m_6094_()) {
            other.m_5997_(dx, 0.0, dz);
        }
    }

    /** Riding together, or one riding the other (they do not push each other). */
    private boolean ridingTogether(Entity other) {
        return vehicle != null && vehicle == other.vehicle || vehicle == other || other.vehicle == this;
    }

    /** isPushable. */
    public boolean m_6094_() {
        return false;
    }

    /** isPushedByFluid. */
    public boolean m_6063_() {
        return true;
    }

    /** setMaxUpStep. */
    public void m_274367_(float step) {
        this.maxUpStep = step;
    }

    /** maxUpStep. */
    public float m_274421_() {
        return maxUpStep;
    }

    /** onGround. */
    public boolean m_20096_() {
        return onGround;
    }

    /** isNoGravity. */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity. */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /**
     * Moves by {@code delta} against the solid blocks of the level (axis by axis: y, then x, then z), sets
     * on-ground, the collision flags, fall distance and walked distance (Minecraft's move(MoverType, Vec3)).
     */
    public void moveAgainstBlocks(Vec3 delta) {
        if (f_19794_ || level == null) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        double dx = delta.f_82479_;
        double dy = delta.f_82480_;
        double dz = delta.f_82481_;
        AABB box = bb;
        List<AABB> solids = solidsAround(box, dx, dy, dz);
        double ny = clip(solids, box, 1, dy);
        box = shift(box, 0, ny, 0);
        double nx = clip(solids, box, 0, dx);
        box = shift(box, nx, 0, 0);
        double nz = clip(solids, box, 2, dz);
        boolean hitX = nx != dx;
        boolean hitZ = nz != dz;
        boolean hitY = ny != dy;
        if ((hitX || hitZ) && onGround && maxUpStep > 0) {
            // step up onto a block no higher than maxUpStep
            AABB up = shift(bb, 0, maxUpStep, 0);
            List<AABB> upSolids = solidsAround(up, dx, 0, dz);
            if (clip(upSolids, bb, 1, maxUpStep) >= maxUpStep - 1.0E-7) {
                double sx = clip(upSolids, up, 0, dx);
                AABB s = shift(up, sx, 0, 0);
                double sz = clip(upSolids, s, 2, dz);
                s = shift(s, 0, 0, sz);
                double down = clip(solidsAround(s, 0, -maxUpStep, 0), s, 1, -maxUpStep);
                if (sx * sx + sz * sz > nx * nx + nz * nz) {
                    nx = sx;
                    nz = sz;
                    ny = maxUpStep + down;
                    hitX = nx != dx;
                    hitZ = nz != dz;
                }
            }
        }
        double oldX = x;
        double oldZ = z;
        m_6034_(x + nx, y + ny, z + nz);
        this.f_19862_ = hitX || hitZ;
        this.f_19863_ = hitY;
        boolean wasOnGround = onGround;
        this.onGround = hitY && dy < 0.0;
        if (onGround) {
            if (!wasOnGround && f_19789_ > 0.0F) {
                m_7840_(ny, true, level.m_8055_(m_20183_().m_7495_()), m_20183_().m_7495_());
            }
            this.f_19789_ = 0.0F;
        } else if (ny < 0.0) {
            this.f_19789_ -= (float) ny;
        }
        Vec3 motion = deltaMovement;
        this.deltaMovement = new Vec3(hitX ? 0.0 : motion.f_82479_, hitY ? 0.0 : motion.f_82480_,
                hitZ ? 0.0 : motion.f_82481_);
        double walked = Math.sqrt((x - oldX) * (x - oldX) + (z - oldZ) * (z - oldZ));
        this.f_19787_ += (float) walked * 0.6F;
    }

    /** checkFallDamage: called when landing (living entities take fall damage here). */
    protected void m_7840_(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
    }

    /** causeFallDamage(distance, multiplier, source): true when damage was taken. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    private List<AABB> solidsAround(AABB box, double dx, double dy, double dz) {
        List<AABB> out = new ArrayList<>();
        int x0 = Mth.m_14107_(Math.min(box.f_82288_, box.f_82288_ + dx) - 1.0E-7) - 1;
        int x1 = Mth.m_14107_(Math.max(box.f_82291_, box.f_82291_ + dx) + 1.0E-7) + 1;
        int y0 = Mth.m_14107_(Math.min(box.f_82289_, box.f_82289_ + dy) - 1.0E-7) - 1;
        int y1 = Mth.m_14107_(Math.max(box.f_82292_, box.f_82292_ + dy) + 1.0E-7) + 1;
        int z0 = Mth.m_14107_(Math.min(box.f_82290_, box.f_82290_ + dz) - 1.0E-7) - 1;
        int z1 = Mth.m_14107_(Math.max(box.f_82293_, box.f_82293_ + dz) + 1.0E-7) + 1;
        if ((long) (x1 - x0) * (y1 - y0) * (z1 - z0) > 32768L) {
            return out;
        }
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (state == null || state.m_60795_()) {
                        continue;
                    }
                    if (!state.m_60812_(level, pos).m_83281_()) {
                        out.add(new AABB(bx, by, bz, bx + 1, by + 1, bz + 1));
                    }
                }
            }
        }
        return out;
    }

    private static double clip(List<AABB> solids, AABB box, int axis, double delta) {
        if (delta == 0.0) {
            return 0.0;
        }
        for (AABB s : solids) {
            double[] mn = {box.f_82288_, box.f_82289_, box.f_82290_};
            double[] mx = {box.f_82291_, box.f_82292_, box.f_82293_};
            double[] smn = {s.f_82288_, s.f_82289_, s.f_82290_};
            double[] smx = {s.f_82291_, s.f_82292_, s.f_82293_};
            boolean overlap = true;
            for (int a = 0; a < 3; a++) {
                if (a != axis && (mx[a] <= smn[a] + 1.0E-7 || mn[a] >= smx[a] - 1.0E-7)) {
                    overlap = false;
                }
            }
            if (!overlap) {
                continue;
            }
            if (delta > 0.0 && mx[axis] <= smn[axis] + 1.0E-7) {
                delta = Math.min(delta, smn[axis] - mx[axis]);
            } else if (delta < 0.0 && mn[axis] >= smx[axis] - 1.0E-7) {
                delta = Math.max(delta, smx[axis] - mn[axis]);
            }
        }
        return delta;
    }

    private static AABB shift(AABB b, double dx, double dy, double dz) {
        return new AABB(b.f_82288_ + dx, b.f_82289_ + dy, b.f_82290_ + dz, b.f_82291_ + dx, b.f_82292_ + dy,
                b.f_82293_ + dz);
    }

    /** isInWater: the fluid at the feet is water. */
    public boolean m_20069_() {
        if (level == null) {
            return false;
        }
        FluidState fluid = level.m_6425_(m_20183_());
        return fluid != null && !fluid.m_76178_() && fluid.m_205070_(FluidTags.f_13131_);
    }

    /** isInWall: the eyes are inside a solid block. */
    public boolean m_5830_() {
        if (f_19794_ || level == null) {
            return false;
        }
        BlockPos eyes = BlockPos.m_274561_(x, m_20188_(), z);
        BlockState state = level.m_8055_(eyes);
        return state != null && !state.m_60795_() && !state.m_60812_(level, eyes).m_83281_();
    }

    /** canStandOnFluid(FluidState). */
    public boolean m_203441_(FluidState state) {
        return false;
    }

    /** isSprinting. */
    public boolean m_20142_() {
        return false;
    }

    /** isShiftKeyDown. */
    public boolean m_6144_() {
        return false;
    }

    /** isCrouching. */
    public boolean m_6047_() {
        return m_6144_();
    }

    /** Callers override it with false for entities that never take the swimming pose (canSpawnSprintParticle). */
    public boolean m_20151_() {
        return false;
    }

    // ---- fire, air, freezing --------------------------------------------------------------------------------

    /** isOnFire. */
    public boolean m_6060_() {
        return !m_5825_() && remainingFireTicks > 0;
    }

    /** setSecondsOnFire. */
    public void m_20254_(int seconds) {
        int ticks = seconds * 20;
        if (ticks > remainingFireTicks) {
            remainingFireTicks = ticks;
        }
    }

    /** clearFire. */
    public void m_20095_() {
        this.remainingFireTicks = 0;
    }

    /** fireImmune. */
    public boolean m_5825_() {
        return type != null && type.m_20672_();
    }

    /** setAirSupply. */
    public void m_20301_(int air) {
        this.airSupply = air;
    }

    /** getMaxAirSupply. */
    public int m_6062_() {
        return 300;
    }

    /** getTicksFrozen. */
    public int m_146888_() {
        return ticksFrozen;
    }

    /** setTicksFrozen. */
    public void m_146917_(int ticks) {
        this.ticksFrozen = ticks;
    }

    /** getTicksRequiredToFreeze. */
    public int m_146891_() {
        return 140;
    }

    /** canFreeze. */
    public boolean m_142079_() {
        return true;
    }

    // ---- flags --------------------------------------------------------------------------------------------

    /** isInvisible. */
    public boolean m_20145_() {
        return invisible;
    }

    /** setInvisible. */
    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    /** isInvulnerable. */
    public boolean m_20147_() {
        return invulnerable;
    }

    /** setGlowingTag. */
    public void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    /** isPickable: can be hit by a look or a projectile. */
    public boolean m_6087_() {
        return false;
    }

    /** isAttackable. */
    public boolean m_6097_() {
        return true;
    }

    /** isSpectator. */
    public boolean m_5833_() {
        return false;
    }

    /** shouldRenderAtSqrDistance. */
    public boolean m_6783_(double distanceSqr) {
        double size = (bb.f_82291_ - bb.f_82288_ + bb.f_82292_ - bb.f_82289_ + bb.f_82293_ - bb.f_82290_) / 3.0 * 64.0;
        return distanceSqr < size * size;
    }

    /** shouldBeSaved: kept with its chunk when the world is saved (nothing is saved to disk here). */
    public boolean m_142391_() {
        return removalReason == null;
    }

    /** isAlliedTo(Entity): same team; no teams here, so only the entity itself. */
    public boolean m_7307_(Entity other) {
        return false;
    }

    /** skipAttackInteraction(attacker): true when a player's hit does nothing. */
    public boolean m_7313_(Entity attacker) {
        return false;
    }

    /** isInvulnerableTo(source). */
    public boolean m_6673_(DamageSource source) {
        return removalReason != null || invulnerable && !(source.m_7639_() instanceof Player p && p.m_7500_());
    }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** kill: removes the entity. */
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    /** isAlive. */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** isRemoved. */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** discard: removed without a drop. */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** remove(reason): marks the entity removed (the level then drops it) and frees its riders. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            this.removalReason = reason;
        }
        updateSeenBy();
        if (reason.m_146965_()) {
            m_8127_();
            m_20153_();
        }
    }

    // ---- riding ---------------------------------------------------------------------------------------------

    /** isPassenger. */
    public boolean m_20159_() {
        return vehicle != null;
    }

    /** isVehicle. */
    public boolean m_20160_() {
        return !passengers.isEmpty();
    }

    /** getVehicle. */
    @Nullable
    public Entity m_20202_() {
        return vehicle;
    }

    /** getPassengers. */
    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    /** getFirstPassenger. */
    @Nullable
    public Entity m_146895_() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    /** startRiding(vehicle). */
    public boolean m_20329_(Entity vehicle) {
        return m_7998_(vehicle, false);
    }

    /** startRiding(vehicle, force): posts EntityMountEvent; the vehicle may refuse. */
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) {
            return false;
        }
        if (!force && !vehicle.m_7310_(this)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true))) {
            return false;
        }
        if (this.vehicle != null) {
            m_8127_();
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.m_19956_(this, Entity::m_6034_);
        return true;
    }

    /** stopRiding. */
    public void m_8127_() {
        Entity old = vehicle;
        if (old == null) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, old, level, false))) {
            return;
        }
        this.vehicle = null;
        old.passengers.remove(this);
    }

    /** ejectPassengers. */
    public void m_20153_() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.m_8127_();
        }
    }

    /** canAddPassenger. */
    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    /** getPassengersRidingOffset: the rider's seat height. */
    public double m_6048_() {
        return dimensions.f_20378_ * 0.75;
    }

    /** positionRider(passenger, callback): places a passenger on its seat. */
    protected void m_19956_(Entity passenger, MoveFunction callback) {
        callback.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z);
    }

    /** positionRider(passenger). */
    public void m_7332_(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    /** getMyRidingOffset. */
    public double m_6049_() {
        return 0.0;
    }

    /** Places a rider (Entity.MoveFunction). */
    @FunctionalInterface
    public interface MoveFunction {
        /** accept(entity, x, y, z). */
        void m_20372_(Entity entity, double x, double y, double z);
    }

    // ---- dimensions and portals ---------------------------------------------------------------------------

    /** canChangeDimensions. */
    public boolean m_6072_() {
        return true;
    }

    /** setPortalCooldown: the dimension-changing delay, 300 ticks, 10 for a player. */
    public void m_20091_() {
        this.portalCooldown = this instanceof net.minecraft.world.entity.player.Player ? 10 : 300;
    }

    /** setPortalCooldown(ticks). */
    public void m_287199_(int ticks) {
        this.portalCooldown = ticks;
    }

    /** isOnPortalCooldown. */
    public boolean m_20092_() {
        return portalCooldown > 0;
    }

    /**
     * Forge's changeDimension(dest, teleporter): asks the teleporter where to place the entity, moves it to
     * {@code dest} there and returns it.
     */
    @Nullable
    public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        if (!(level instanceof ServerLevel from) || m_213877_()) {
            return null;
        }
        Function<ServerLevel, PortalInfo> fallback = l -> new PortalInfo(position, Vec3.f_82478_, yRot, xRot);
        PortalInfo info = teleporter.getPortalInfo(this, dest, fallback);
        if (info == null) {
            return null;
        }
        Vec3 to = portalPosition(info);
        m_8127_();
        m_20153_();
        return teleporter.placeEntity(this, from, dest, yRot, spawnPortal -> {
            // Minecraft moves other entities as a copy of the same type, the old one removed
            Entity copy = type == null ? null : type.m_20615_(dest);
            if (copy == null) {
                return null;
            }
            CompoundTag data = m_20240_(new CompoundTag());
            data.m_128473_("UUID");
            copy.m_20258_(data);
            copy.uuid = uuid;
            copy.m_7678_(to.f_82479_, to.f_82480_, to.f_82481_, yRot, xRot);
            m_142687_(RemovalReason.CHANGED_DIMENSION);
            dest.m_7967_(copy);
            return copy;
        });
    }

    /**
     * The position a PortalInfo carries: its Vec3 field, found by type because the mod only builds
     * PortalInfo and never reads it.
     */
    protected Vec3 portalPosition(PortalInfo info) {
        for (Field f : info.getClass().getDeclaredFields()) {
            if (f.getType() == Vec3.class) {
                try {
                    f.setAccessible(true);
                    return (Vec3) f.get(info);
                } catch (ReflectiveOperationException e) {
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Moves this entity into {@code dest} at the given place. The entity keeps its object: the old level lets
     * go of it (Level.removeEntityInternal), it takes the new level and is added there.
     */
    protected void moveToLevel(ServerLevel dest, double px, double py, double pz, float yaw, float pitch) {
        if (level != dest) {
            if (level != null) {
                level.removeEntityInternal(this);
            }
            setLevelInternal(dest);
            m_7678_(px, py, pz, yaw, pitch);
            dest.m_7967_(this);
        } else {
            m_7678_(px, py, pz, yaw, pitch);
        }
    }

    // ---- damage helpers -------------------------------------------------------------------------------------

    /** Fire ticks down, hurting once a second unless fire-immune; water puts it out. */
    private void tickFire() {
        if (remainingFireTicks > 0) {
            if (m_5825_()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level != null && !level.f_46443_) {
                    m_6469_(m_269291_().m_269387_(), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (m_20069_()) {
            remainingFireTicks = 0;
        }
    }

    // ---- ticking ---------------------------------------------------------------------------------------------

    /** tick: one game tick (baseTick for plain entities). */
    public void m_8119_() {
        m_6075_();
    }

    /** baseTick: last tick's position and rotation, tick count, fire and portal cooldown. */
    public void m_6075_() {
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.f_19867_ = f_19787_;
        if (portalCooldown > 0) {
            portalCooldown--;
        }
        if (vehicle != null && vehicle.m_213877_()) {
            m_8127_();
        }
        tickFire();
        if (y < (level == null ? -64 : level.m_141937_()) - 64) {
            m_146870_();
        }
        this.f_19797_++;
        if (vehicle != null) {
            vehicle.m_7332_(this);
        }
        updateSeenBy();
    }

    /** stopSeenByPlayer: the player left tracking range, the level, or the entity is gone. */
    public void m_6452_(ServerPlayer player) {
    }

    /** startSeenByPlayer: a player came within tracking range (boss bars add the player here). */
    public void m_6457_(ServerPlayer player) {
    }

    /**
     * The players of the entity's level within 128 blocks see it: as they come and go (or it is removed)
     * startSeenByPlayer and stopSeenByPlayer are called, as the game's entity tracker does.
     */
    private void updateSeenBy() {
        if (!(level instanceof ServerLevel) || this instanceof ServerPlayer) {
            return;
        }
        java.util.Set<ServerPlayer> now = new java.util.HashSet<>();
        if (!m_213877_()) {
            for (Player p : level.m_6907_()) {
                if (p instanceof ServerPlayer sp && !sp.m_213877_() && sp.m_20280_(this) <= TRACKING_RANGE_SQR) {
                    now.add(sp);
                }
            }
        }
        for (ServerPlayer p : List.copyOf(seenBy)) {
            if (!now.contains(p)) {
                seenBy.remove(p);
                m_6452_(p);
            }
        }
        for (ServerPlayer p : now) {
            if (seenBy.add(p)) {
                m_6457_(p);
            }
        }
    }

    private static final double TRACKING_RANGE_SQR = 128.0 * 128.0;
    private final java.util.Set<ServerPlayer> seenBy = new java.util.LinkedHashSet<>();

    /** displayFireAnimation: burning, as drawn. */
    public boolean m_6051_() {
        return m_6060_() && !m_5833_();
    }

    /** getFluidHeight(tag): how deep the entity stands in that fluid (0 when not in it). */
    public double m_204036_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> tag) {
        if (level == null) {
            return 0.0;
        }
        FluidState fluid = level.m_6425_(m_20183_());
        if (fluid == null || fluid.m_76178_() || !fluid.m_205070_(tag)) {
            return 0.0;
        }
        return 1.0 - (y - Math.floor(y));
    }

    /** onSyncedDataUpdated: called when a synched value changes. */
    public void m_7350_(EntityDataAccessor<?> key) {
    }

    /** defineSynchedData. */
    protected abstract void m_8097_();

    /** readAdditionalSaveData. */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData. */
    protected abstract void m_7380_(CompoundTag tag);

    /** getAddEntityPacket. */
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    /** interact(player, hand). */
    public net.minecraft.world.InteractionResult m_6096_(Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    // ---- sound -----------------------------------------------------------------------------------------------

    /** playSound: nothing is heard here. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    /** getSoundSource. */
    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    // ---- save and load ---------------------------------------------------------------------------------------

    /** saveWithoutId: the common data plus addAdditionalSaveData. */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128405_("Air", airSupply);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("Glowing", glowing);
        tag.m_128405_("PortalCooldown", portalCooldown);
        tag.m_128405_("TicksFrozen", ticksFrozen);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    /** load: reads what saveWithoutId wrote, then readAdditionalSaveData. */
    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"), tag.m_128457_("Yaw"),
                tag.m_128457_("Pitch"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        this.f_19789_ = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        if (tag.m_128441_("Air")) {
            this.airSupply = tag.m_128451_("Air");
        }
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        this.noGravity = tag.m_128471_("NoGravity");
        this.silent = tag.m_128471_("Silent");
        this.glowing = tag.m_128471_("Glowing");
        this.portalCooldown = tag.m_128451_("PortalCooldown");
        this.ticksFrozen = tag.m_128451_("TicksFrozen");
        if (tag.m_128441_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("CustomName")) {
            this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    // ---- readable names (FxGallery calls these; each is the SRG member above) ----------------------------

    /** position(), as FxGallery names it. */
    public Vec3 position() {
        return m_20182_();
    }

    /** getEyePosition(), as FxGallery names it. */
    public Vec3 getEyePosition() {
        return m_146892_();
    }

    /** getBoundingBox(), as FxGallery names it. */
    public AABB getBoundingBox() {
        return m_20191_();
    }

    /** isRemoved(), as FxGallery names it. */
    public boolean isRemoved() {
        return m_213877_();
    }

    /** isAlive(), as FxGallery names it. */
    public boolean isAlive() {
        return m_6084_();
    }

    /** getYRot(), as FxGallery names it. */
    public float getYRot() {
        return m_146908_();
    }

    /** distanceToSqr(entity), as FxGallery names it. */
    public double distanceToSqr(Entity other) {
        return m_20280_(other);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + ", id " + id + ", "
                + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    /** Why an entity left its level (Entity.RemovalReason). */
    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** shouldDestroy: the entity is gone for good. */
        public boolean m_146965_() {
            return destroy;
        }
    }
}
