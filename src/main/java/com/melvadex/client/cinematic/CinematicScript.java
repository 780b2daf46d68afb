package com.melvadex.client.cinematic;

import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.client.fx.TitleCards;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/**
 * A cutscene, as data. Camera keyframes, plus timed events fired along the way (title cards, screen
 * effects, anything else).
 *
 * <p>The camera has two modes, chosen per keyframe.
 *
 * <p><b>{@link #key world} -- the camera sits at a fixed place in the scene.</b>
 *
 * <p><b>{@link #keyOnSubject subject} -- the camera is placed relative to the subject, and looks at
 * him.</b>
 */
public final class CinematicScript {

  public final String id;
  public final int duration;

  /**
   * Kept in the order the builder calls append them. Nothing here sorts them or checks their ticks
   * against duration.
   */
  final List<Key> keys = new ArrayList<>();
  final List<Event> events = new ArrayList<>();

  boolean returnToPlayer = true;

  /**
   * Use create. Id and duration are stored as given, without checks.
   */
  private CinematicScript(String id, int duration) {
    this.id = id;
    this.duration = duration;
  }

  public static CinematicScript create(String id, int duration) {
    return new CinematicScript(id, duration);
  }

  /**
   * A camera keyframe at the given tick.
   *
   * @param camLocal where the camera stands
   * @param lookLocal where it looks
   * @param fov field of view, degrees
   * @param roll screen tilt, degrees
   */
  public CinematicScript key(int tick, Vec3 camLocal, Vec3 lookLocal, float fov, float roll) {
    // Key takes its booleans by position (lookAtSubject, player, cut), and a world key sets all
    // three false.
    keys.add(new Key(tick, camLocal, lookLocal, false, false, fov, roll, false));
    return this;
  }

  /**
   * A keyframe placed relative to the subject instead of the scene.
   *
   * @param camLocal where the camera stands, relative to the subject
   * @param subjectOffset offset of the point it looks at on the subject
   */
  public CinematicScript keyOnSubject(int tick, Vec3 camLocal, Vec3 subjectOffset, float fov, float roll) {
    keys.add(new Key(tick, camLocal, subjectOffset, true, false, fov, roll, false));
    return this;
  }

  /**
   * Hands the camera back to the player's own view.
   */
  public CinematicScript keyPlayer(int tick) {
    // A player key is never a cut and always carries fov 70 and roll 0. Its camera and look fields
    // are fixed here, not given by the caller.
    keys.add(new Key(tick, Vec3.f_82478_, Vec3.f_82478_, false, true, 70, 0, false));
    return this;
  }

  /**
   * Like {@link #key}, but the camera jumps to this keyframe instead of moving into it.
   */
  public CinematicScript cut(int tick, Vec3 camLocal, Vec3 lookLocal, float fov, float roll) {
    keys.add(new Key(tick, camLocal, lookLocal, false, false, fov, roll, true));
    return this;
  }

  /** Like {@link #keyOnSubject}, but the camera jumps to this keyframe instead of moving into it. */
  public CinematicScript cutOnSubject(int tick, Vec3 camLocal, Vec3 subjectOffset, float fov, float roll) {
    // This is keyOnSubject with cut set, so the second vector is an offset on the subject, not a
    // scene point.
    keys.add(new Key(tick, camLocal, subjectOffset, true, false, fov, roll, true));
    return this;
  }

  /** Fires once as the playhead crosses the tick. */
  public CinematicScript at(int tick, Consumer<CinematicDirector> action) {
    events.add(new Event(tick, action));
    return this;
  }

  /** Convenience: a title card from translation keys; the second line is optional. */
  public CinematicScript title(int tick, int style, String key1, String key2, int duration) {
    // key2 may be null, and the card then has no second line. key1 gets no such check.
    return at(
        tick,
        d ->
            TitleCards.show(
                style,
                Component.m_237115_(key1),
                key2 == null ? null : Component.m_237115_(key2),
                duration));
  }

  /**
   * Convenience: a screen shake at the given tick.
   */
  public CinematicScript shake(int tick, float intensity, int duration) {
    return at(tick, d -> ScreenEffects.addShake(intensity, duration));
  }

  /**
   * Field order matters because the builder methods pass the three booleans positionally.
   */
  record Key(
      int tick,
      Vec3 cam,
      Vec3 look,
      boolean lookAtSubject,
      boolean player,
      float fov,
      float roll,
      boolean cut) {}

  record Event(int tick, Consumer<CinematicDirector> action) {}
}
