/*
 * Holds every cutscene as a map from id to camera script, filled once when the class loads and
 * read through get. The static block builds each script with the fluent builder in
 * CinematicScript: world-fixed keys, subject-relative keys, cuts that jump instead of moving, and
 * a final keyPlayer that hands the view back. Each script here ends with keyPlayer at a tick equal
 * to the duration passed to create, and keyframe ticks rise within each script. The map is written
 * only during static initialisation; after that, callers only look scripts up.
 */
package com.melvadex.client.cinematic;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/**
 * Every cutscene in the game, keyed by id.
 */
public final class CinematicLibrary {

  /**
   * Static initialisers run in source order, so this field must stay above the static block: if it
   * came later, register would see a null map and class loading would fail.
   */
  private static final Map<String, CinematicScript> SCRIPTS = new HashMap<>();

  static {
    // Uses only world-fixed keys around the origin, then hands back at tick 100, the script's full
    // duration.
    register(
        CinematicScript.create("altar_ritual", 100)
            .key(0, new Vec3(3, 1.2, 4), new Vec3(0, 1.0, 0), 55, 0)
            .key(50, new Vec3(-3, 2.4, 4.5), new Vec3(0, 1.6, 0), 52, 0)
            .key(85, new Vec3(0, 6.0, 9.0), new Vec3(0, 2.0, 0), 66, 0)
            // Hand the camera back to the player's own view.
            .keyPlayer(100));

    // All ids registered below are distinct, so the order of these calls does not change what get
    // returns. Ids starting with dama_ are matched by prefix in the player-hiding check of
    // DamaStaging, so renaming them changes which scenes hide players.
    astrarch();
    isvard();

    dama();
  }

  /**
   * The Dama of Contracts: intro, transform and death.
   */
  private static void dama() {
    // The intro opens on two world-fixed keys and switches to the subject with a cut at 45. Each
    // later cut comes one or two ticks after the previous key, so a shot holds its last frame and
    // then jumps.
    register(
        CinematicScript.create("dama_intro", 190)
            .key(0, new Vec3(-8.5, 1.1, 15.5), new Vec3(0, 1.8, 0), 58, 0)
            .key(44, new Vec3(-6.0, 1.5, 9.5), new Vec3(0, 2.2, 0), 52, -2)
            .cutOnSubject(45, new Vec3(1.5, 1.7, 3.6), new Vec3(0, -0.1, 0), 38, 0)
            .keyOnSubject(77, new Vec3(1.0, 2.2, 3.2), new Vec3(0, 0, 0), 34, 2)
            .cutOnSubject(79, new Vec3(0.0, 2.75, 3.1), new Vec3(0, -0.05, 0), 30, 0)
            .keyOnSubject(108, new Vec3(-0.25, 2.8, 2.7), new Vec3(0, -0.05, 0), 28, 0)
            .cutOnSubject(110, new Vec3(-4.4, 2.1, 3.0), new Vec3(0, -0.7, 0), 44, 0)
            .keyOnSubject(145, new Vec3(-3.7, 2.4, 4.6), new Vec3(0, -0.6, 0), 42, -2)
            .cutOnSubject(147, new Vec3(6.5, 7.0, 16.0), new Vec3(0, -1.2, 0), 68, 0)
            .keyOnSubject(174, new Vec3(3.0, 4.2, 12.5), new Vec3(0, -0.8, 0), 62, 2)
            .keyPlayer(190));

    register(
        CinematicScript.create("dama_transform", 122)
            .keyOnSubject(0, new Vec3(3.6, 2.4, 9.5), new Vec3(0, -0.4, 0), 50, 0)
            .keyOnSubject(33, new Vec3(1.7, 2.3, 6.4), new Vec3(0, -0.3, 0), 44, -2)
            .cutOnSubject(34, new Vec3(-2.6, 0.9, 5.4), new Vec3(0, 0.6, 0), 58, 3)
            .keyOnSubject(45, new Vec3(-1.4, 2.4, 4.4), new Vec3(0, 0.9, 0), 48, 0)
            .keyOnSubject(57, new Vec3(-1.0, 2.9, 4.0), new Vec3(0, 1.0, 0), 44, -2)
            .cutOnSubject(58, new Vec3(0.0, 2.0, 14.0), new Vec3(0, 0.9, 0), 72, 0)
            .keyOnSubject(88, new Vec3(0.0, 3.2, 16.5), new Vec3(0, 0.8, 0), 76, 0)
            .cutOnSubject(90, new Vec3(6.0, 1.1, 9.0), new Vec3(0, 0.6, 0), 60, -3)
            .keyOnSubject(110, new Vec3(4.6, 1.5, 10.5), new Vec3(0, 0.4, 0), 62, 0)
            .keyPlayer(122));

    register(
        CinematicScript.create("dama_death", 185)
            .keyOnSubject(0, new Vec3(3.8, 2.8, 8.4), new Vec3(0, -0.8, 0), 52, 0)
            .keyOnSubject(34, new Vec3(2.6, 1.7, 6.2), new Vec3(0, -2.0, 0), 46, 0)
            .keyOnSubject(62, new Vec3(1.3, 1.1, 4.8), new Vec3(0, -2.5, 0), 40, -2)
            .cutOnSubject(63, new Vec3(-1.8, 1.2, 3.0), new Vec3(0, -2.3, 0), 34, 2)
            .keyOnSubject(86, new Vec3(-1.3, 1.3, 2.6), new Vec3(0, -2.2, 0), 32, 0)
            .cutOnSubject(88, new Vec3(0.0, 1.8, 10.5), new Vec3(0, -2.2, 0), 58, 0)
            .keyOnSubject(114, new Vec3(0.0, 2.4, 11.5), new Vec3(0, -2.0, 0), 60, 0)
            .keyOnSubject(160, new Vec3(0.0, 7.5, 15.0), new Vec3(0, -1.0, 0), 68, 0)
            .keyPlayer(185));
  }

  /**
   * The Astrarch: intro, transform, final phase and death.
   */
  private static void astrarch() {
    // Kept in a local because the pillar loop appends to it before registration. Every builder
    // call mutates and returns this same object.
    CinematicScript intro =
        CinematicScript.create("astrarch_intro", 455)
            .key(0, new Vec3(10.0, 7.0, 30.0), new Vec3(0, 4.0, 0.0), 62, 0)
            .key(17, new Vec3(8.5, 6.6, 27.5), new Vec3(0, 4.0, 0.0), 60, 0);

    // One cut to each of the five pillars around the arena, followed by a slow drift. The camera is
    // pushed sideways along the ring's tangent, alternating sides from pillar to pillar.
    for (int i = 0; i < 5; i++) {
      // Pillars sit 72 degrees apart on a ring of radius 15. For example, i = 0 gives 36 degrees
      // and a pillar near (8.8, 12.1); the rest follow at 108, 180, 252 and 324 degrees.
      double th = Math.toRadians(36 + 72 * i);                           // angle of the pillar on the ring
      double px = 15 * Math.sin(th), pz = 15 * Math.cos(th);             // the pillar
      double ix = -Math.sin(th), iz = -Math.cos(th);                     // inward, toward the centre
      double tx = Math.cos(th), tz = -Math.sin(th);                      // the tangent
      // Shots are 24 ticks apart. For i = 0 the cut lands at 18 and the drift key at 41, and the
      // next pillar cuts in at 42; for i = 4 the last drift ends at 137, before the cut at 140.
      int wake = 20 + 24 * i;                                            // when its shot starts
      float side = (i % 2 == 0) ? 1f : -1f;                              // alternate sides
      // The cut places the camera 6 blocks inward and 2.5 along the tangent at height 1.3, looking
      // up at the pillar at height 8. The key then eases it to 7.6 inward, 1.0 sideways and height
      // 2.6, with the look point 2 blocks inward at height 8.6. Roll flips sign with side, from 3
      // to -2 degrees on even pillars and the mirror on odd ones.
      intro.cut(
              wake - 2,
              new Vec3(px + ix * 6.0 + tx * 2.5 * side, 1.3, pz + iz * 6.0 + tz * 2.5 * side),
              new Vec3(px, 8.0, pz),
              54,
              3.0f * side)
          .key(
              wake + 21,
              new Vec3(px + ix * 7.6 + tx * 1.0 * side, 2.6, pz + iz * 7.6 + tz * 1.0 * side),
              new Vec3(px + ix * 2.0, 8.6, pz + iz * 2.0),
              48,
              -2f * side);
    }

    // Follows directly after the pillar loop's last key at 137, a world-fixed shot looking at the
    // arena centre around height 5.5 to 6.
    intro
        .cut(140, new Vec3(-6.0, 1.6, 20.0), new Vec3(0, 5.5, 0), 60, 0)
        .key(199, new Vec3(5.0, 2.4, 17.0), new Vec3(0, 6.0, 0), 56, 2);

    // Low camera looking up at a point 14.6 high above the origin, widening the field of view from
    // 72 to 80 over the shot.
    intro
        .cut(200, new Vec3(3.0, 1.2, 7.0), new Vec3(0, 14.6, 0), 72, -4)
        .key(239, new Vec3(2.0, 1.2, 9.0), new Vec3(0, 14.6, 0), 80, 0);

    // Alternates subject-relative shots with one world-fixed shot from 330 to 371. The last
    // subject shot pulls back to 9 blocks and a wide 62 before handing back at 455.
    intro
        .cutOnSubject(240, new Vec3(-5.0, 1.0, 8.0), new Vec3(0, -0.5, 0), 50, 0)
        .keyOnSubject(329, new Vec3(-3.0, 0.8, 6.0), new Vec3(0, 0.0, 0), 44, 3)
        .cut(330, new Vec3(12.0, 3.5, 12.0), new Vec3(0, 2.0, 0), 58, 0)
        .key(371, new Vec3(11.0, 3.0, 11.0), new Vec3(0, 1.6, 0), 62, 0)
        .cutOnSubject(372, new Vec3(1.4, 1.1, 3.6), new Vec3(0, -1.3, 0), 40, 0)
        .keyOnSubject(405, new Vec3(0.9, 2.2, 2.9), new Vec3(0, -0.2, 0), 34, 0)
        .keyOnSubject(424, new Vec3(-0.8, 2.5, 3.4), new Vec3(0, -0.1, 0), 38, -2)
        .keyOnSubject(440, new Vec3(0.0, 3.2, 9.0), new Vec3(0, -0.6, 0), 62, 0)
        .keyPlayer(455);

    // Stored only now, after the loop and the chained calls above have added all of its keys.
    register(intro);

    register(
        CinematicScript.create("astrarch_transform", 143)
            .keyOnSubject(0, new Vec3(2.5, 1.8, 5.0), new Vec3(0, -0.4, 0), 50, 0)
            .keyOnSubject(23, new Vec3(1.5, 1.0, 3.2), new Vec3(0, -1.4, 0), 42, 0)
            .keyOnSubject(62, new Vec3(-1.2, 0.9, 2.8), new Vec3(0, -1.3, 0), 36, -3)
            .cutOnSubject(65, new Vec3(0.0, 1.2, 9.0), new Vec3(0, 0.2, 0), 66, 0)
            .keyOnSubject(86, new Vec3(-4.0, 2.2, 7.0), new Vec3(0, 0.0, 0), 58, 2)
            .cutOnSubject(87, new Vec3(2.2, 2.0, 3.6), new Vec3(0, -0.3, 0), 44, 0)
            .keyOnSubject(121, new Vec3(-2.6, 1.6, 4.2), new Vec3(0, -0.3, 0), 46, 0)
            .keyOnSubject(129, new Vec3(0.0, 2.6, 7.5), new Vec3(0, -0.4, 0), 62, 0)
            .keyPlayer(143));

    register(
        CinematicScript.create("astrarch_final", 73)
            .keyOnSubject(0, new Vec3(2.0, 1.6, 4.5), new Vec3(0, -0.3, 0), 48, 0)
            .keyOnSubject(19, new Vec3(1.2, 1.8, 3.2), new Vec3(0, -0.2, 0), 40, 0)
            .keyOnSubject(35, new Vec3(-3.0, 0.8, 5.0), new Vec3(0, 0.3, 0), 52, 3)
            .keyOnSubject(57, new Vec3(0.0, 2.4, 8.0), new Vec3(0, -0.4, 0), 64, 0)
            .keyPlayer(73));

    register(
        CinematicScript.create("astrarch_death", 210)
            .keyOnSubject(0, new Vec3(3.0, 1.6, 5.0), new Vec3(0, -0.5, 0), 50, 0)
            .keyOnSubject(27, new Vec3(1.6, 1.0, 3.4), new Vec3(0, -1.4, 0), 40, 0)
            .keyOnSubject(57, new Vec3(-1.5, 0.9, 3.2), new Vec3(0, -0.9, 0), 38, -3)
            .cutOnSubject(60, new Vec3(-6.0, 1.2, 9.0), new Vec3(0, 0.5, 0), 56, 0)
            .keyOnSubject(165, new Vec3(5.0, 2.0, 12.0), new Vec3(0, 1.0, 0), 62, 2)
            .keyOnSubject(190, new Vec3(4.0, 3.0, 14.0), new Vec3(0, 0.0, 0), 70, 0)
            .keyPlayer(210));
  }

  /**
   * Sir Isvard: intro, transform, final phase, death and the gate.
   */
  private static void isvard() {
    // Starts world-fixed, with the look point moving from z 23 to z 12, then cuts to a wide world
    // shot. It switches to subject framing at 84 and stays there until the hand-back.
    register(
        CinematicScript.create("isvard_intro", 220)
            .key(0, new Vec3(3.6, 2.0, 27.5), new Vec3(0, 1.4, 23.0), 54, 0)
            .key(32, new Vec3(2.2, 3.2, 29.5), new Vec3(0, 3.0, 12.0), 58, 0)
            .cut(34, new Vec3(17.0, 10.0, 20.0), new Vec3(0, 0.5, 0), 62, 0)
            .key(83, new Vec3(12.0, 5.5, 14.0), new Vec3(0, 0.8, 0), 54, 2)
            .cutOnSubject(84, new Vec3(-4.6, 0.5, 13.5), new Vec3(0, -2.6, 0), 50, 0)
            .keyOnSubject(124, new Vec3(-3.4, 0.6, 10.5), new Vec3(0, -1.6, 0), 46, -2)
            .keyOnSubject(158, new Vec3(-2.2, 1.0, 8.6), new Vec3(0, -0.2, 0), 44, 0)
            .cutOnSubject(160, new Vec3(1.2, 2.4, 22.0), new Vec3(0, -0.4, 0), 36, 0)
            .keyOnSubject(175, new Vec3(0.6, 2.2, 19.5), new Vec3(0, -0.2, 0), 34, 0)
            .cutOnSubject(176, new Vec3(3.0, 4.2, 6.6), new Vec3(0.4, 0.7, 0), 38, 0)
            .keyOnSubject(198, new Vec3(1.6, 4.3, 5.4), new Vec3(0.5, 0.9, 0), 34, 2)
            .keyOnSubject(208, new Vec3(0.0, 3.4, 13.0), new Vec3(0, -0.4, 0), 60, 0)
            .keyPlayer(220));

    register(
        CinematicScript.create("isvard_transform", 185)
            .keyOnSubject(0, new Vec3(4.2, 2.4, 9.0), new Vec3(0, -1.2, 0), 50, 0)
            .keyOnSubject(40, new Vec3(2.4, 1.8, 6.0), new Vec3(0, -1.4, 0), 44, -2)
            .keyOnSubject(72, new Vec3(-1.8, 1.6, 5.6), new Vec3(0, -0.5, 0), 40, 3)
            .cutOnSubject(75, new Vec3(-9.0, 1.4, 13.0), new Vec3(0, -0.2, 0), 58, 0)
            .keyOnSubject(102, new Vec3(-6.5, 2.6, 11.5), new Vec3(0, 0.4, 0), 54, 2)
            .cutOnSubject(104, new Vec3(2.6, 5.0, 6.2), new Vec3(0, 1.2, 0), 40, 0)
            .keyOnSubject(131, new Vec3(1.4, 4.0, 5.2), new Vec3(0, 1.0, 0), 36, -2)
            .cutOnSubject(133, new Vec3(0.0, 1.3, 15.0), new Vec3(0, 0.0, 0), 66, 0)
            .keyOnSubject(166, new Vec3(4.5, 2.6, 13.0), new Vec3(0, -0.2, 0), 60, 2)
            .keyPlayer(185));

    register(
        CinematicScript.create("isvard_final", 68)
            .keyOnSubject(0, new Vec3(3.2, 3.0, 8.0), new Vec3(0, -0.6, 0), 48, 0)
            .keyOnSubject(22, new Vec3(1.8, 2.0, 5.6), new Vec3(0, -1.0, 0), 42, 0)
            .keyOnSubject(36, new Vec3(-5.0, 1.2, 9.0), new Vec3(0, 0.2, 0), 56, 3)
            .keyOnSubject(54, new Vec3(0.0, 3.2, 13.0), new Vec3(0, -0.2, 0), 64, 0)
            .keyPlayer(68));

    register(
        CinematicScript.create("isvard_death", 152)
            .keyOnSubject(0, new Vec3(4.2, 2.2, 8.4), new Vec3(0, -1.2, 0), 50, 0)
            .keyOnSubject(32, new Vec3(2.6, 1.4, 6.0), new Vec3(0, -1.8, 0), 44, 0)
            .keyOnSubject(70, new Vec3(-2.2, 1.2, 5.4), new Vec3(0, -1.6, 0), 40, -3)
            .cutOnSubject(73, new Vec3(-3.6, 0.8, 8.4), new Vec3(0, 0.6, 0), 56, 0)
            .keyOnSubject(112, new Vec3(-2.4, 0.9, 7.0), new Vec3(0, 1.8, 0), 62, 2)
            .cutOnSubject(114, new Vec3(6.5, 3.2, 15.0), new Vec3(0, 0.4, 0), 64, 0)
            .keyOnSubject(138, new Vec3(5.2, 3.8, 17.0), new Vec3(0, 1.2, 0), 68, 0)
            .keyPlayer(152));

    // Every key looks at a point at z -38 while the camera moves from z 4 toward z -25 and back to
    // z -9. Height shifts between 8 and 12, so the shot stays aimed at one distant spot.
    register(
        CinematicScript.create("isvard_gate", 132)
            .key(0, new Vec3(9.0, 7.0, 4.0), new Vec3(0, 9.0, -38.0), 56, 0)
            .key(42, new Vec3(5.0, 5.5, -8.0), new Vec3(0, 10.0, -38.0), 50, 0)
            .cut(44, new Vec3(-3.0, 1.0, -17.0), new Vec3(0, 12.0, -38.0), 62, 2)
            .key(92, new Vec3(-1.5, 1.4, -25.0), new Vec3(0, 11.0, -38.0), 58, 0)
            .key(114, new Vec3(0.0, 4.0, -9.0), new Vec3(0, 8.0, -38.0), 64, 0)
            .keyPlayer(132));
  }

  /**
   * No instances; everything is reached through the static members.
   */
  private CinematicLibrary() {}

  /**
   * Keyed by the script's own id, so a second script with the same id would replace the first.
   */
  private static void register(CinematicScript script) {
    SCRIPTS.put(script.id, script);
  }

  /**
   * Returns null for any id that was never registered, so callers must check before playing.
   */
  @Nullable
  public static CinematicScript get(String id) {
    return SCRIPTS.get(id);
  }
}
