/*
 * Runs at most one cinematic at a time through the static active instance. handle looks up the
 * packet's script, stops any running director and starts a new one, which places a private camera
 * entity at the tick-0 pose and switches the view to it. At the start of each client tick the
 * director advances age, fires due script events, checks the held skip key and the duration, then
 * computes the pose, fov and roll for the next tick, keeping old copies that render events blend
 * by partial tick. The input and render handlers read active to freeze movement and hide the hand,
 * highlight, name tags and the game's overlays. stop gives the view back to the player and drops
 * the letterbox.
 */
package com.melvadex.client.cinematic;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.config.ClientConfig;
import com.melvadex.network.CinematicPacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays a {@link CinematicScript}. The packet carries where the show happens
 * and which script to run; the client renders it locally.
 *
 * <p>While a cinematic runs, the director moves the view to its own camera
 * entity, freezes input, hides the HUD, and suppresses the vanilla hand.
 */
@Mod.EventBusSubscriber(modid = "melvadex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CinematicDirector {

    /** Ticks the skip key must be held before the cinematic ends (~0.7s). */
    private static final int SKIP_HOLD_TICKS = 14;

    /**
     * The running director, or null when none is playing; every event handler checks it first.
     */
    @Nullable private static CinematicDirector active;

    private final CinematicScript script;
    private final Vec3 origin;
    /**
     * Subject yaw in radians, used to turn cam-local offsets into world space.
     */
    private final float yawRad;
    /**
     * A negative id means the script has no subject.
     */
    private final int subjectId;
    private final CameraEntity camera;

    private int age;
    private int skipHeld;
    /**
     * Index of the first script event not yet fired; the loop stops at the first event that is not
     * due, so events placed after a later-tick event wait for it.
     */
    private int nextEvent;
    /**
     * fovOld/fov and rollOld/roll hold the values for the previous and next tick, which the view
     * handlers blend by partial tick.
     */
    private float fovOld;
    private float fov;
    private float rollOld;
    private float roll;

    private CinematicDirector(CinematicScript script, CinematicPacket packet, Level level) {
        this.script = script;
        this.origin = new Vec3(packet.x(), packet.y(), packet.z());
        // The factor is π/180, converting the packet's degrees to radians.
        this.yawRad = packet.yaw() * 0.017453292F;
        this.subjectId = packet.entityId();
        this.camera = new CameraEntity(level);
    }

    public static boolean isActive() { return active != null; }

    /**
     * Returns an empty string when no cinematic runs.
     */
    public static String telling() {
        CinematicDirector director = active;
        return director != null ? director.script.id : "";
    }

    public static void handle(CinematicPacket packet) {
        // An empty id is a stop request.
        if (packet.id().isEmpty()) { stop(); return; }
        Minecraft mc = Minecraft.m_91087_();
        // With no world, no player or cinematics turned off in the config, the packet is ignored
        // and a running cinematic keeps playing.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !ClientConfig.cinematics()) return;
        CinematicScript script = CinematicLibrary.get(packet.id());
        if (script == null) {
            MelvaDexMod.LOGGER.warn("Unknown cinematic {}", packet.id());
            return;
        }
        // The old director is torn down first, so its letterbox and view reset before the new one
        // applies its own.
        stop();
        active = new CinematicDirector(script, packet, mc.f_91073_);
        active.begin();
    }

    public static void stop() {
        CinematicDirector director = active;
        if (director == null) return;
        active = null;
        Minecraft mc = Minecraft.m_91087_();
        // The view returns to the player only when one exists.
        if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);
        ScreenEffects.setLetterbox(false, 14);
    }

    // ---- lifecycle ----------------------------------------------------------

    private void begin() {
        Minecraft mc = Minecraft.m_91087_();
        Vec3[] pose = evaluate(0);
        // Snapping makes the first rendered frame sit exactly on the tick-0 pose.
        place(pose, true);
        mc.m_91118_(camera);
        ScreenEffects.setLetterbox(true, 16);
        // Old and new values start equal, so the first frame does not blend fov or roll.
        fov = fovOld = keyFov(0);
        roll = rollOld = keyRoll(0);
    }

    private void tickDirector() {
        Minecraft mc = Minecraft.m_91087_();
        // Stops when the world or player is gone, when the camera belongs to a level other than
        // the current one, or when m_21224_ or m_213877_ holds for the player.
        if (mc.f_91074_ == null || mc.f_91073_ == null || camera.m_9236_() != mc.f_91073_
                || mc.f_91074_.m_21224_() || mc.f_91074_.m_213877_()) {
            stop();
            return;
        }
        age++;

        // Several events due on the same tick all fire in list order; one that throws is logged
        // and skipped, so later events still run.
        while (nextEvent < script.events.size() && script.events.get(nextEvent).tick() <= age) {
            try {
                script.events.get(nextEvent).action().accept(this);
            } catch (RuntimeException ex) {
                MelvaDexMod.LOGGER.warn("Cinematic event failed", ex);
            }
            nextEvent++;
        }

        // Skip: hold the key shown in the hint.
        if (mc.f_91066_.f_92089_.m_90857_()) {
            // The key must be held for 14 consecutive ticks; releasing it resets the count to 0.
            if (++skipHeld >= SKIP_HOLD_TICKS) { stop(); return; }
        } else {
            skipHeld = 0;
        }

        if (age >= script.duration) { stop(); return; }

        // The look-ahead tick never passes the duration, so the last step evaluates the final
        // tick.
        int next = Math.min(script.duration, age + 1);
        fovOld = fov;
        rollOld = roll;
        // The pose for the next tick is snapped when a cut falls between the two ticks; with a cut
        // key at tick 40, shot(39) is 0 and shot(40) is 1, so at age 39 the camera jumps instead
        // of gliding.
        place(evaluate(next), shot(next) != shot(age));
        boolean cutNow = shot(next) != shot(age);
        fov = keyFov(age + 1);
        // On a cut the old fov and roll equal the new ones, so the view does not blend across the
        // cut.
        fovOld = cutNow ? fov : fovOld;
        roll = keyRoll(age + 1);
        rollOld = cutNow ? roll : rollOld;
    }

    /** Cut keys create shots; the shot index selects interpolation. */
    private int shot(int tick) {
        int n = 0;
        // Counts cut keys at or before the tick; with cuts at 0 and 60, shot(59) is 1 and shot(60)
        // is 2.
        for (CinematicScript.Key k : script.keys) if (k.cut() && k.tick() <= tick) n++;
        return n;
    }

    /** Move the camera entity. A cut snaps {@code old} to {@code new} so the interpolated frame holds still. */
    private void place(Vec3[] pose, boolean snap) {
        Vec3 pos = pose[0];
        // Direction from the camera position to the look target, from which yaw and pitch are
        // derived.
        Vec3 dir = pose[1].m_82546_(pos);
        double horiz = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // The factor 57.2957763671875 is 180/π, giving degrees.
        float yaw = (float) (Mth.m_14136_(-dir.f_82479_, dir.f_82481_) * 57.2957763671875);
        float pitch = (float) (Mth.m_14136_(-dir.f_82480_, horiz) * 57.2957763671875);
        double ex = pos.f_82479_;
        // The stored position is the entity's feet, offset down by EYE so the eye lands on the
        // pose point.
        double ey = pos.f_82480_ - CameraEntity.EYE;
        double ez = pos.f_82481_;
        // Writing the previous-tick fields as well makes the interpolated frame equal the new
        // pose.
        if (snap) {
            camera.m_6034_(ex, ey, ez);
            camera.f_19854_ = ex; camera.f_19855_ = ey; camera.f_19856_ = ez;
            camera.m_146922_(yaw); camera.m_146926_(pitch);
            camera.f_19859_ = yaw; camera.f_19860_ = pitch;
            return;
        }
        // Before moving, the previous-tick fields take the current values, so rendering blends
        // from the last pose to the new one.
        camera.f_19854_ = camera.m_20185_(); camera.f_19855_ = camera.m_20186_(); camera.f_19856_ = camera.m_20189_();
        camera.f_19859_ = camera.m_146908_(); camera.f_19860_ = camera.m_146909_();
        camera.m_6034_(ex, ey, ez);
        // Rotate the short way round so the lens never spins the long way.
        float prev = camera.f_19859_;
        // With prev 170 and yaw -170 the wrapped delta is 20, so the yaw becomes 190 instead of
        // swinging 340 degrees back.
        float delta = Mth.m_14177_(yaw - prev);
        camera.m_146922_(prev + delta);
        // Pitch is clamped to ±89 only on this path; a snapped pose keeps its pitch unclamped.
        camera.m_146926_(Mth.m_14036_(pitch, -89f, 89f));
    }

    /** Catmull-Rom over keys, smoothstep eased inside a shot. */
    private Vec3[] evaluate(int tick) {
        List<CinematicScript.Key> keys = script.keys;
        // With no keys the camera sits at the origin looking one block along +z.
        if (keys.isEmpty()) return new Vec3[]{origin, origin.m_82520_(0, 0, 1)};
        int i;
        // Finds the segment: i ends at the last key whose successor lies after the tick, or at 0
        // when the tick comes before every later key; with keys at 0, 20 and 40, tick 25 gives i =
        // 1.
        for (i = 0; i < keys.size() - 1; i++) if (keys.get(i + 1).tick() > tick) break;
        CinematicScript.Key k1 = keys.get(i);
        CinematicScript.Key k2 = keys.get(Math.min(keys.size() - 1, i + 1));
        if (k2.cut()) k2 = k1; // nothing to blend into — hold the shot
        // A raw fraction clamped to 0..1 is eased by smoothstep; tick 25 between keys at 20 and 40
        // gives 0.25, then 0.15625.
        float u = k2.tick() == k1.tick() ? 0f
                : Mth.m_14036_((tick - k1.tick()) / (float) (k2.tick() - k1.tick()), 0f, 1f);
        u = u * u * (3f - 2f * u);

        // When k1 starts a shot, the previous shot's key is not used as a tangent, so the curve
        // does not bend toward the old shot.
        CinematicScript.Key k0 = k1.cut() ? k1 : keys.get(Math.max(0, i - 1));
        CinematicScript.Key k3 = keys.get(Math.min(keys.size() - 1, i + 2));
        // A key beyond a cut, or a held shot, repeats the end point so the spline does not reach
        // into the next shot.
        if (k3.cut() || k2 == k1) k3 = k2;

        // Position and look target are splined separately with the same u, so a key's camera and
        // target travel together.
        Vec3 pos = catmull(camWorld(k0), camWorld(k1), camWorld(k2), camWorld(k3), u);
        Vec3 look = catmull(lookWorld(k0), lookWorld(k1), lookWorld(k2), lookWorld(k3), u);
        return new Vec3[]{pos, look};
    }

    private float keyFov(int tick) {
        return interpolateScalar(tick, true);
    }

    private float keyRoll(int tick) {
        return interpolateScalar(tick, false);
    }

    /** Same segment search as {@link #evaluate}; picks fov or roll off each key. */
    private float interpolateScalar(int tick, boolean fov) {
        List<CinematicScript.Key> keys = script.keys;
        // No keys gives 70 for fov and 0 for roll.
        if (keys.isEmpty()) return fov ? 70f : 0f;
        int i;
        for (i = 0; i < keys.size() - 1; i++) if (keys.get(i + 1).tick() > tick) break;
        CinematicScript.Key a = keys.get(i);
        CinematicScript.Key b = keys.get(Math.min(keys.size() - 1, i + 1));
        if (b.cut()) b = a;
        float u = b.tick() == a.tick() ? 0f
                : Mth.m_14036_((tick - a.tick()) / (float) (b.tick() - a.tick()), 0f, 1f);
        u = u * u * (3f - 2f * u);
        // A player key takes the player's own fov setting instead of the fov stored in the key.
        float va = fov ? (a.player() ? playerFov() : a.fov()) : a.roll();
        float vb = fov ? (b.player() ? playerFov() : b.fov()) : b.roll();
        // Unlike evaluate, this blends only the two keys by u, without Catmull-Rom.
        return Mth.m_14179_(u, va, vb);
    }

    /** The player's own fov setting — so a script can hand the frame back. */
    private static float playerFov() {
        return Minecraft.m_91087_().f_91066_.m_231837_().m_231551_();
    }

    /** Cam-local (x right, y up, z forward of the subject) to world space. */
    private Vec3 toWorld(Vec3 local) {
        float sin = Mth.m_14031_(yawRad);
        float cos = Mth.m_14089_(yawRad);
        Vec3 forward = new Vec3(-sin, 0, cos);
        // At yaw 0, sin is 0 and cos is 1, so forward is (0, 0, 1) and right is (-1, 0, 0); local
        // x then moves along -x in world space.
        Vec3 right = new Vec3(-cos, 0, -sin);
        return origin.m_82549_(right.m_82490_(local.f_82479_)).m_82520_(0, local.f_82480_, 0)
                .m_82549_(forward.m_82490_(local.f_82481_));
    }

    private Vec3 camWorld(CinematicScript.Key key) {
        Minecraft mc = Minecraft.m_91087_();
        // A player key follows the live player through m_146892_; with no player it falls back to
        // the key's offsets.
        if (key.player() && mc.f_91074_ != null) return mc.f_91074_.m_146892_();
        return toWorld(key.cam());
    }

    private Vec3 lookWorld(CinematicScript.Key key) {
        Minecraft mc = Minecraft.m_91087_();
        if (key.player() && mc.f_91074_ != null) {
            // The target is 8 units along the m_20154_ vector from the same point, so the frame
            // matches where the player faces.
            return mc.f_91074_.m_146892_().m_82549_(mc.f_91074_.m_20154_().m_82490_(8));
        }
        if (key.lookAtSubject()) {
            Entity subject = subject();
            if (subject != null) {
                // Look at the subject's head; keep the look-vector local so it tracks motion.
                float sin = Mth.m_14031_(yawRad);
                float cos = Mth.m_14089_(yawRad);
                // Same right/forward basis as toWorld, but the offset is added to the subject
                // instead of the origin.
                Vec3 off = new Vec3(-cos, 0, -sin).m_82490_(key.look().f_82479_).m_82520_(0, key.look().f_82480_, 0)
                        .m_82549_(new Vec3(-sin, 0, cos).m_82490_(key.look().f_82481_));
                // Raised by 0.85 of m_20206_ above the subject's position, so the aim tracks the
                // subject as it moves.
                return subject.m_20182_().m_82520_(0, subject.m_20206_() * 0.85, 0).m_82549_(off);
            }
        }
        // Also used when the subject cannot be found, so the shot falls back to the fixed look
        // point.
        return toWorld(key.look());
    }

    /** The focus entity, looked up by id on each call. */
    @Nullable
    Entity subject() {
        if (subjectId < 0) return null;
        Minecraft mc = Minecraft.m_91087_();
        // Resolved again on each call, so a subject that has left the world gives null.
        return mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(subjectId);
    }

    private static Vec3 catmull(Vec3 c0, Vec3 c1, Vec3 c2, Vec3 c3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return new Vec3(cr(c0.f_82479_, c1.f_82479_, c2.f_82479_, c3.f_82479_, t, t2, t3),
                cr(c0.f_82480_, c1.f_82480_, c2.f_82480_, c3.f_82480_, t, t2, t3),
                cr(c0.f_82481_, c1.f_82481_, c2.f_82481_, c3.f_82481_, t, t2, t3));
    }

    private static double cr(double x0, double x1, double x2, double x3, float t, float t2, float t3) {
        // At t = 0 this gives x1 and at t = 1 it gives x2, so the curve passes through each key;
        // x0 and x3 only shape the tangents.
        return 0.5 * (2 * x1 + (-x0 + x2) * t + (2 * x0 - 5 * x1 + 4 * x2 - x3) * t2
                + (-x0 + 3 * x1 - 3 * x2 + x3) * t3);
    }

    // ---- input / view suppression -------------------------------------------

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs in the START phase, so the camera moves before the rest of the client tick.
        if (event.phase != TickEvent.Phase.START || active == null) return;
        if (Minecraft.m_91087_().m_91104_()) return; // the cinematic does not advance while paused
        try {
            active.tickDirector();
        } catch (RuntimeException ex) {
            // A throwing cinematic must never wedge the camera on the client.
            MelvaDexMod.LOGGER.warn("Cinematic aborted", ex);
            stop();
        }
    }

    /** Freeze movement while filming. */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (active == null) return;
        Input input = event.getInput();
        // All movement fields are zeroed or cleared, so the player stands still while the camera
        // films.
        input.f_108566_ = 0;
        input.f_108567_ = 0;
        input.f_108571_ = false;
        input.f_108570_ = false;
        input.f_108569_ = false;
        input.f_108568_ = false;
        input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /** No interactions or hand swinging while filming. */
    @SubscribeEvent
    public static void onInteract(InputEvent.InteractionKeyMappingTriggered event) {
        if (active != null) {
            event.setCanceled(true);
            // The interaction is cancelled and the hand swing is turned off too.
            event.setSwingHand(false);
        }
    }

    // ---- view ---------------------------------------------------------------

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov event) {
        // Only a fov computed from the configured setting is replaced.
        if (active == null || !event.usedConfiguredFov()) return;
        float pt = (float) event.getPartialTick();
        // Blends the last two tick values by partial tick, so fov changes smoothly between ticks.
        event.setFOV(Mth.m_14179_(pt, active.fovOld, active.fov));
    }

    @SubscribeEvent
    public static void onAngles(ViewportEvent.ComputeCameraAngles event) {
        if (active == null) return;
        float pt = (float) event.getPartialTick();
        // The script roll is added to the existing roll instead of replacing it.
        event.setRoll(event.getRoll() + Mth.m_14179_(pt, active.rollOld, active.roll));
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        if (active == null) return;
        // Keep this mod's own overlays; hide the game's HUD.
        if (!event.getOverlay().id().m_135827_().equals("melvadex")) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent event) {
        if (active != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onHighlight(RenderHighlightEvent.Block event) {
        if (active != null) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        if (active != null) event.setResult(Event.Result.DENY);
    }

    /** Held-to-skip hint with a progress bar. */
    public static void renderSkipHint(GuiGraphics g, int w, int h) {
        CinematicDirector d = active;
        // Hidden for the first 30 ticks so the opening is not covered.
        if (d == null || d.age < 30) return; // hidden during the opening ticks
        Minecraft mc = Minecraft.m_91087_();
        // Fill runs from 0 to 1; holding the key for 7 ticks gives 0.5 and an alpha of 187.
        float fill = d.skipHeld / (float) SKIP_HOLD_TICKS;
        Component text = Component.m_237110_("cinematic.melvadex.skip",
                mc.f_91066_.f_92089_.m_90863_());
        int alpha = (int) (120 + 135 * fill);
        int x = w - mc.f_91062_.m_92852_(text) - 12;
        int y = h - 18;
        // Alpha is packed into the top byte above the colour.
        g.m_280614_(mc.f_91062_, text, x, y, (alpha << 24) | 0xE8E0F0, true);
        if (fill > 0) {
            // A one-pixel bar under the text, as wide as the text times fill.
            g.m_280509_(x, y + 10, x + (int) (mc.f_91062_.m_92852_(text) * fill), y + 11, 0xFFE8C27A);
        }
    }

    /** A non-rendering entity the client is free to move about the world. */
    static final class CameraEntity extends Marker {
        /**
         * Eye height, which place subtracts when positioning the camera.
         */
        static final float EYE = 1.62f;

        CameraEntity(Level level) {
            super(EntityType.f_147036_, level);
        }

        @Override
        protected float m_6380_(Pose pose, EntityDimensions dims) {
            // Returning EYE keeps the entity's eye height in step with the offset that place uses.
            return EYE;
        }
    }
}
