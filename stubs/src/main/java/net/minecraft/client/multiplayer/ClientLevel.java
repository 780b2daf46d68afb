// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel: only what MelvaDex calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of one dimension. The host plays both sides in one process, so it reads and writes the
 * server level's blocks, block entities and entities (Level.shareWith); particles go to the client's
 * particle engine and local sounds to its sound manager.
 */
public class ClientLevel extends net.minecraft.world.level.Level {
    /** Random places given an animateTick each client tick, within each of the two ranges round the player. */
    private static final int ANIMATED = 667;

    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
        shareWith(server);
    }

    /** The server level this client level shows. */
    public ServerLevel server() {
        return server;
    }

    /**
     * animateTick, each client tick: the block at {@link #ANIMATED} random places within 16 blocks of {@code around}
     * and as many within 32 gets its animateTick, with this level. Reading blocks here makes no chunk.
     */
    public void animateTick(BlockPos around) {
        for (int i = 0; i < ANIMATED; i++) {
            animateAt(around, 16);
            animateAt(around, 32);
        }
    }

    private void animateAt(BlockPos around, int range) {
        RandomSource r = f_46441_;
        BlockPos pos = around.m_7918_(r.m_188503_(range) - r.m_188503_(range), r.m_188503_(range) - r.m_188503_(range),
                r.m_188503_(range) - r.m_188503_(range));
        BlockState state = m_8055_(pos);
        state.m_60734_().m_214162_(state, this, pos, r);
    }

    /** addParticle: made by the registered provider into the particle engine. */
    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double vx, double vy, double vz) {
        Minecraft.m_91087_().f_91061_.m_107370_(options, this, x, y, z, vx, vy, vz);
    }

    /** addParticle(options, force, ...): like {@link #m_7106_}. */
    @Override
    public void m_6493_(ParticleOptions options, boolean force, double x, double y, double z, double vx, double vy,
            double vz) {
        m_7106_(options, x, y, z, vx, vy, vz);
    }

    /** playLocalSound: played by the client's sound manager. */
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), x, y, z));
    }

    /** effects: the sky effects registered for this dimension, else the overworld's. */
    public DimensionSpecialEffects m_104583_() {
        return DimensionSpecialEffects.forDimension(m_46472_().m_135782_());
    }

    /** getTimeOfDay: the sun's angle as a fraction of a turn (0 at noon, 0.5 at midnight), from the day time. */
    public float m_46942_(float partialTick) {
        double day = (m_46468_() % 24000L) / 24000.0 - 0.25;
        double frac = day - Math.floor(day);
        double eased = 0.5 - Math.cos(frac * Math.PI) / 2.0;
        return (float) (frac * 2.0 + eased) / 3.0F;
    }

    /** getRainLevel: 1 while it rains, else 0. */
    public float m_46722_(float partialTick) {
        return m_46471_() ? 1.0F : 0.0F;
    }

    /** getThunderLevel: 1 while it thunders, else 0. */
    public float m_46661_(float partialTick) {
        return m_46470_() ? 1.0F : 0.0F;
    }

    /** getBrightness: no lighting engine, so full sky light and no block light. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;
    }

    /** sendBlockUpdated: the client would redraw the block; nothing is drawn. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** getBiome: the server level's biome at that position. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        return server.m_204166_(pos);
    }

    /** getBiomeManager: the biomes by quart (4 blocks), read from the server level. */
    public BiomeManager m_7062_() {
        return new BiomeManager((x, y, z) -> server.m_204166_(new BlockPos(x << 2, y << 2, z << 2)), 0L);
    }

    /** getSkyFlashTime: ticks of lightning flash left (none here). */
    public int m_104819_() {
        return 0;
    }

    /** Whether a particle at that point rests on a block (anything but air below). */
    public boolean solidBelow(double x, double y, double z) {
        return !m_8055_(BlockPos.m_274561_(x, y, z)).m_60795_();
    }
}
