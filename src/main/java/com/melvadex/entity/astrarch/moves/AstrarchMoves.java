/*
 * Builds each boss's move roster by registering freshly constructed move objects on its brain,
 * with the boss's kind choosing the set. Every registration creates a new instance bound to the
 * given boss, so no move object is shared between bosses or brains. SHARED_ANIMS and IDS are
 * fixed, immutable name collections that registerAll does not read.
 */
package com.melvadex.entity.astrarch.moves;

import com.melvadex.entity.astrarch.AstrarchBrain;
import com.melvadex.entity.astrarch.AstrarchEntity;

import java.util.List;
import java.util.Set;

/**
 * The move roster: the blade moves, the force powers and the ultimates.
 */
public final class AstrarchMoves {
    /**
     * Not instantiable; every member is static.
     */
    private AstrarchMoves() {}

    /** The shared animation clips. */
    public static final Set<String> SHARED_ANIMS =
            Set.of(
                    "arc", "command", "cuts_a", "cuts_b", "debris", "dodge_back",
                    "dodge_left", "dodge_right", "echoes", "hit_react", "land",
                    "parry", "repulse", "riposte", "rise", "saber_throw",
                    "seize", "thrust");

    /** The move ids. */
    public static final List<String> IDS =
            List.of(
                    "meridian_cuts", "zenith_thrust", "null_guard", "riposte",
                    "orbit_throw", "gravity_seize", "debris_barrage", "repulse",
                    "umbral_arc", "twin_meridian", "ecliptic_flurry",
                    "rift_step", "storm_lance", "meridian_sweep", "echoes",
                    "tempest", "starfall", "dying_star", "event_horizon",
                    "singularity");

    /** Registers the move roster on a freshly built brain — echoes get only the three basic blade moves. */
    public static void registerAll(AstrarchEntity boss, AstrarchBrain brain) {
        // Each kind takes exactly one branch. BLADEMASTER gets six blade moves, ASTRONOMER gets
        // three power moves, and every other kind falls to the default branch.
        switch (boss.kind()) {
            case BLADEMASTER -> {
                brain.register(new BladeMoves.MeridianCuts(boss));
                brain.register(new BladeMoves.ZenithThrust(boss));
                brain.register(new BladeMoves.Riposte(boss));
                brain.register(new BladeMoves.NullGuard(boss));
                brain.register(new BladeMoves.TwinMeridian(boss));
                brain.register(new BladeMoves.EclipticFlurry(boss));
            }
            case ASTRONOMER -> {
                brain.register(new PowerMoves.UmbralArc(boss));
                brain.register(new PowerMoves.DebrisBarrage(boss));
                brain.register(new PowerMoves.Repulse(boss));
            }
            default -> {
                brain.register(new BladeMoves.MeridianCuts(boss));
                brain.register(new BladeMoves.ZenithThrust(boss));
                brain.register(new BladeMoves.Riposte(boss));
                // An echo keeps only the three basic blade moves registered above. The early
                // return skips the rest of the default roster.
                if (boss.isEcho()) {
                    return;
                }
                // A non-echo default boss goes on to register 20 moves in total, the three above
                // plus these seventeen. This is the only path that registers either ultimate.
                brain.register(new BladeMoves.NullGuard(boss));
                brain.register(new BladeMoves.OrbitThrow(boss));
                brain.register(new PowerMoves.GravitySeize(boss));
                brain.register(new PowerMoves.DebrisBarrage(boss));
                brain.register(new PowerMoves.Repulse(boss));
                brain.register(new PowerMoves.UmbralArc(boss));
                brain.register(new BladeMoves.TwinMeridian(boss));
                brain.register(new BladeMoves.EclipticFlurry(boss));
                brain.register(new BladeMoves.RiftStep(boss));
                brain.register(new PowerMoves.StormLance(boss));
                brain.register(new PowerMoves.MeridianSweep(boss));
                brain.register(new PowerMoves.Echoes(boss));
                brain.register(new PowerMoves.Tempest(boss));
                brain.register(new Ultimates.Starfall(boss));
                brain.register(new BladeMoves.DyingStar(boss));
                brain.register(new PowerMoves.EventHorizon(boss));
                brain.register(new Ultimates.Singularity(boss));
            }
        }
    }
}
