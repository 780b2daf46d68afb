// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: only what MelvaDex calls (+ CONTRACT.md's).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import software.bernie.geckolib.GeckoLib;

import javax.annotation.Nullable;

/**
 * The client singleton: the local player and client level of the joined player, the open screen, options,
 * camera, sounds and particles. Nothing is drawn; {@link #clientTick} advances the client state.
 */
public class Minecraft {
    /** Whether the game runs on macOS (callers pass it to render targets as "clear errors"). */
    public static final boolean f_91002_ = false;

    private static Minecraft instance;

    /** The client level (null before {@link #boot}). */
    @Nullable
    public ClientLevel f_91073_;
    /** The local player (null before {@link #boot}). */
    @Nullable
    public LocalPlayer f_91074_;
    /** The open screen, or null in game. */
    @Nullable
    public Screen f_91080_;
    /** The font. */
    public final Font f_91062_ = new Font();
    /** The options. */
    public final Options f_91066_ = new Options();
    /** The game renderer (holds the camera). */
    public final GameRenderer f_91063_ = new GameRenderer(this);
    /** The level renderer (counts ticks). */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** The particle engine: particles added by the client level, ticked each client tick. */
    public final ParticleEngine f_91061_ = new ParticleEngine();

    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager =
            ResourceManager.classpath(Minecraft.class.getClassLoader(), "assets");
    private final RenderTarget mainTarget = new TextureTarget(854, 480, true, false);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    @Nullable
    private Entity cameraEntity;
    @Nullable
    private MinecraftServer server;
    @Nullable
    private ServerPlayer serverPlayer;
    private boolean paused;

    /** getInstance: the client. */
    public static Minecraft m_91087_() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** Readable name of {@link #m_91087_}. */
    public static Minecraft getInstance() {
        return m_91087_();
    }

    /**
     * Makes the LocalPlayer for the joined (or respawned) player (CONTRACT.md), in a new ClientLevel unless the
     * client already shows that player's level; a client level left behind is unloaded (LevelEvent.Unload).
     */
    public static void boot(MinecraftServer server, ServerPlayer player) {
        Minecraft mc = m_91087_();
        mc.server = server;
        mc.serverPlayer = player;
        if (mc.f_91073_ == null || mc.f_91073_.server() != player.m_9236_()) {
            if (mc.f_91073_ != null) {
                mc.unloadLevel();
            }
            mc.f_91073_ = new ClientLevel((ServerLevel) player.m_9236_());
        }
        boolean followed = mc.cameraEntity == null || mc.cameraEntity == mc.f_91074_;
        mc.f_91074_ = new LocalPlayer(mc.f_91073_, player);
        mc.f_91074_.syncFrom(player);
        if (followed) {
            mc.cameraEntity = mc.f_91074_;
        }
        mc.f_91063_.m_109153_().setup(mc.cameraEntity, 0.0F);
    }

    /** The client leaves the world (its player logged out): the screen closes and the client level unloads. */
    public static void leave() {
        Minecraft mc = m_91087_();
        mc.m_91152_(null);
        if (mc.f_91073_ != null) {
            mc.unloadLevel();
        }
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.cameraEntity = null;
        mc.serverPlayer = null;
    }

    /**
     * One client tick: ClientTickEvent START; the local player copied from the server player (a new client
     * level, after LevelEvent.Unload of the old one, when the dimension changed) and its movement input event,
     * the death screen opened while that player is dead and closed once it lives;
     * the screen, particles, sounds, GeckoLib controllers and the blocks' animateTick round the player
     * (ClientLevel.animateTick); ClientTickEvent END; one frame (GameRenderer);
     * held keys released.
     */
    public void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (serverPlayer != null && f_91074_ != null) {
            ServerPlayer current = server.m_6846_().m_11259_(serverPlayer.m_20148_());
            if (current != null) {
                serverPlayer = current; // a respawn may have replaced the player object
            }
            if (serverPlayer.m_9236_() != f_91073_.server()) {
                unloadLevel();
                f_91073_ = new ClientLevel((ServerLevel) serverPlayer.m_9236_());
                f_91074_.setLevelInternal(f_91073_);
            }
            f_91074_.syncFrom(serverPlayer);
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(f_91074_, f_91074_.f_108618_));
            if (serverPlayer.m_21224_() && !(f_91080_ instanceof DeathScreen)) {
                m_91152_(new DeathScreen(null, false));
            } else if (!serverPlayer.m_21224_() && f_91080_ instanceof DeathScreen) {
                m_91152_(null);
            }
        }
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        if (!paused) {
            f_91060_.tick();
            f_91061_.m_107388_();
            soundManager.tick();
            if (f_91073_ != null) {
                GeckoLib.tickEntities(f_91073_.allEntities());
                if (f_91074_ != null) {
                    f_91073_.animateTick(f_91074_.m_20183_());
                }
            }
        }
        Entity view = cameraEntity != null ? cameraEntity : f_91074_;
        if (view != null) {
            f_91063_.m_109153_().setup(view, 1.0F);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        f_91063_.renderFrame(1.0F);
        KeyMapping.releaseAll();
    }

    /** The client leaves its level: LevelEvent.Unload is posted and the level's particles go. */
    private void unloadLevel() {
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(f_91073_));
        f_91061_.m_107391_();
    }

    /** Whether this client is that server player's (the joined player, by UUID, across respawns). */
    public boolean plays(ServerPlayer player) {
        return serverPlayer != null && serverPlayer.m_20148_().equals(player.m_20148_());
    }

    /** The boss bars this client shows (the HUD's boss overlay). */
    public BossHealthOverlay bossOverlay() {
        return bossOverlay;
    }

    /** isPaused: true while a pausing screen is open. */
    public boolean m_91104_() {
        return paused;
    }

    /**
     * setScreen: closes the open screen ({@code m_7861_}), fires ScreenEvent.Opening, then sizes and
     * initialises the new one and prints {@code [screen] Name title}. Null returns to the game.
     */
    public void m_91152_(@Nullable Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(this.f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) {
                return;
            }
            screen = opening.getNewScreen();
        }
        if (this.f_91080_ != null && this.f_91080_ != screen) {
            this.f_91080_.m_7861_();
        }
        this.f_91080_ = screen;
        if (screen == null) {
            paused = false;
            return;
        }
        paused = screen.m_7043_();
        screen.m_6575_(this, 320, 240);
        String title = screen.m_96636_().getString();
        System.out.println("[screen] " + screen.getClass().getSimpleName() + (title.isEmpty() ? "" : " " + title));
    }

    /** setCameraEntity: the entity the camera follows. */
    public void m_91118_(@Nullable Entity entity) {
        this.cameraEntity = entity;
        if (entity != null) {
            f_91063_.m_109153_().setup(entity, 1.0F);
        }
    }

    /** getSoundManager. */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager. */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getTextureManager. */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourceManager: the classpath's assets and data. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getMainRenderTarget. */
    public RenderTarget m_91385_() {
        return mainTarget;
    }

    /** renderBuffers. */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getBlockRenderer. */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getBlockEntityRenderDispatcher. */
    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    /** getEntityModels. */
    public EntityModelSet m_167973_() {
        return entityModels;
    }
}
