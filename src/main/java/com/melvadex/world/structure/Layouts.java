/*
 * Holds every layout in a static name-to-Layout map filled once when the class initialises: eight
 * single-module entries, the drowned citadel and cathedral compositions, two layouts taken from
 * their module classes, then each module family's own registrations. AureliaStructure calls get,
 * uses footprintRadius, maxSlope, underwaterOk and yOffset to choose an origin height, then calls
 * the terrain-aware build. Each build call only adds AureliaPiece instances to the builder, and
 * each piece's bounds come from its module.
 */
package com.melvadex.world.structure;

import com.melvadex.world.structure.modules.Astral;
import com.melvadex.world.structure.modules.Cantory;
import com.melvadex.world.structure.modules.Catacomb;
import com.melvadex.world.structure.modules.Cathedral;
import com.melvadex.world.structure.modules.Chapels;
import com.melvadex.world.structure.modules.Coliseum;
import com.melvadex.world.structure.modules.DarkCountry;
import com.melvadex.world.structure.modules.Delve;
import com.melvadex.world.structure.modules.GoldenWorks;
import com.melvadex.world.structure.modules.HighCountry;
import com.melvadex.world.structure.modules.Landmarks;
import com.melvadex.world.structure.modules.Musterhold;
import com.melvadex.world.structure.modules.RedCountry;
import com.melvadex.world.structure.modules.Ruins;
import com.melvadex.world.structure.modules.Steads;
import com.melvadex.world.structure.modules.Wayside;
import com.melvadex.world.structure.modules.WetCountry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

/**
 * Maps layout names to the piece groups that build them. A Layout decides
 * WHERE a structure sits (footprint + terrain tolerance + vertical rule) and
 * which modules make it up; the modules decide WHAT is drawn.
 */
public final class Layouts {

    /** Surface height sampler by column. */
    @FunctionalInterface
    public interface Terrain {
        /**
         * AureliaStructure backs this with the worldgen surface heightmap; the cathedral's plain
         * build substitutes a flat plane one block below the origin.
         */
        int surface(int x, int z);
    }

    /** One structure. Layouts that choose their own origin override
     *  {@code choosesSite} and {@code site}. */
    public interface Layout {
        /** Half-size of the footprint sampled for slope. */
        int footprintRadius();

        /** Largest height spread across the footprint this layout tolerates. */
        int maxSlope();

        /** Whether this layout may sit at or below sea level. */
        boolean underwaterOk();

        /** Blocks to raise/lower the rule-derived floor. */
        int yOffset();

        /** Place pieces under the given origin and rotation. */
        void build(StructurePiecesBuilder builder, BlockPos origin, Rotation rotation, long seed);

        /** Site-choosing layouts: the chosen site, or null if there is none. */
        @javax.annotation.Nullable
        default BlockPos site(int x, int z, Terrain land) {
            return null;
        }

        /**
         * While this stays false, AureliaStructure ignores site and uses the fixed-Y, padded-spot
         * or sampled-height rule instead.
         */
        default boolean choosesSite() {
            return false;
        }

        /** Terrain-aware build for modules that read their ground (stairs).
         *  Defaults to the plain build. */
        default void build(StructurePiecesBuilder builder, BlockPos origin,
                           Rotation rotation, long seed, Terrain land) {
            // Drops the sampler, so layouts that ignore the ground need only implement the
            // four-argument build.
            build(builder, origin, rotation, seed);
        }
    }

    /**
     * Filled in the static block below; a later register with the same name replaces the earlier
     * entry.
     */
    private static final Map<String, Layout> LAYOUTS = new HashMap<>();
    /** Layouts registered through {@code registerExtra}, in registration order. */
    private static final java.util.List<String> EXTRAS = new java.util.ArrayList<>();

    private Layouts() {
    }

    /**
     * Overwrites silently and leaves EXTRAS untouched, so a name registered here never shows up in
     * extras().
     */
    public static void register(String name, Layout layout) {
        LAYOUTS.put(name, layout);
    }

    /** Register a layout and record its name, once, in the extras list. */
    public static void registerExtra(String name, Layout layout) {
        LAYOUTS.put(name, layout);
        // The contains check keeps each name once at its first position, even when a
        // re-registration replaces the layout.
        if (!EXTRAS.contains(name)) {
            EXTRAS.add(name);
        }
    }

    /** Extra layouts in registration order. */
    public static java.util.List<String> extras() {
        // Hands out the backing list itself, so a caller that changes it changes the registry's
        // record.
        return EXTRAS;
    }

    @Nullable
    public static Layout get(String name) {
        // Returns null for an unknown name; AureliaStructure then yields no generation stub.
        return LAYOUTS.get(name);
    }

    static {
        // Arguments are module, footprint radius, max slope, underwater flag and y offset; for
        // example, a wayside_shrine samples the centre and the corners at ±4 and is rejected when
        // highest minus lowest exceeds 5.
        register("arrival_terrace", single("arrival_terrace", 16, 64, true, 0));
        register("wayside_shrine", single("wayside_shrine", 4, 5, false, 0));
        register("petal_ruins", single("petal_ruins", 9, 8, false, 0));
        register("watchtower", single("watchtower", 5, 6, false, 0));
        register("cinder_camp", single("cinder_camp", 11, 7, false, 0));
        register("hidden_grotto", single("hidden_grotto", 7, 12, false, 0));
        register("colossal_statue", single("colossal_statue", 10, 64, true, 0));
        register("everbloom", single("everbloom", 20, 64, true, 0));

        // A max slope of 999 effectively turns off the slope rejection; part offsets are in
        // layout-local coordinates and are turned with the layout's rotation.
        register("drowned_citadel", multi(40, 999, true,
                part("citadel_courtyard", 0, 0, 0, Rotation.NONE, null),
                part("citadel_walls", 0, 0, 0, Rotation.NONE, null),
                part("citadel_gatehouse", 36, 0, 0, Rotation.NONE, null),
                part("citadel_causeway", 39, 0, 0, Rotation.NONE, null),
                part("citadel_chapel", 10, 0, 24, Rotation.CLOCKWISE_90, null),
                part("citadel_barracks", 10, 0, -24, Rotation.NONE, null),
                part("citadel_keep", -14, 0, 0, Rotation.NONE, null)));

        register("vermilion_cathedral", cathedral());

        register("observatory", single("observatory", 44, 999, true, 0));

        // Catacomb and Coliseum build their own Layout objects rather than using single or multi.
        register("petal_crypt", Catacomb.layout());

        register("scarlet_coliseum", Coliseum.layout());

        // module families register their own layouts
        Ruins.register();
        // Families register after the built-in entries, so a family entry with a name already used
        // here replaces it.
        Delve.register();
        Landmarks.register();
        Wayside.register();
        Steads.register();
        Chapels.register();
        GoldenWorks.register();
        Cantory.register();
        RedCountry.register();
        WetCountry.register();
        HighCountry.register();
        DarkCountry.register();
        Astral.register();
        Musterhold.register();
    }

    /** A module placed inside a multi-module layout. */
    public record Part(String module, int dx, int dy, int dz, Rotation rotation,
                       CompoundTag params) {
    }

    public static Part part(String module, int dx, int dy, int dz, Rotation rotation,
                            @Nullable CompoundTag params) {
        // A null params value becomes a fresh empty tag, so every Part and its AureliaPiece carry
        // a non-null tag that can be written to NBT.
        return new Part(module, dx, dy, dz, rotation,
                params == null ? new CompoundTag() : params);
    }

    /** Build a tag from flat key/value pairs (Integers as ints, the rest as strings). */
    public static CompoundTag tag(Object... kv) {
        CompoundTag t = new CompoundTag();
        // Reads key/value pairs; a trailing key with no value is skipped because i + 1 must stay
        // below the length, and a non-String key throws ClassCastException.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            // For example, tag("Width", 7, "Style", "old") writes an int Width of 7 and a string
            // Style of "old"; a Long or null value would become the string "5" or "null".
            if (v instanceof Integer n) {
                t.m_128405_(k, n);
            } else {
                t.m_128359_(k, String.valueOf(v));
            }
        }
        return t;
    }

    /**
     * Every multi layout has a yOffset of 0; only radius, slope and underwater tolerance vary.
     */
    public static Layout multi(int radius, int maxSlope, boolean underwater, Part... parts) {
        return new Layout() {
            @Override
            public int footprintRadius() {
                return radius;
            }

            @Override
            public int maxSlope() {
                return maxSlope;
            }

            @Override
            public boolean underwaterOk() {
                return underwater;
            }

            @Override
            public int yOffset() {
                return 0;
            }

            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin,
                              Rotation rotation, long seed) {
                int i = 0;
                for (Part p : parts) {
                    // Only the horizontal offset is rotated; dy is added unchanged.
                    int[] r = Canvas.rotate(rotation, p.dx(), p.dz());
                    BlockPos at = origin.m_7918_(r[0], p.dy(), r[1]);
                    // The part's own rotation is composed with the layout rotation. Each part's
                    // seed is seed + 31 × its index, so the third part gets seed + 62, and
                    // reordering parts changes the seeds of the parts that follow.
                    builder.m_142679_(AureliaPiece.of(p.module(), at,
                            rotation.m_55952_(p.rotation()), seed + 31L * i++, p.params()));
                }
            }
        };
    }

    /**
     * Wraps a fixed four-part multi layout and adds a stair piece whose shape depends on the
     * ground; the four footprint and tolerance methods repeat the multi's values.
     */
    private static Layout cathedral() {
        Layout fixed = multi(130, 999, true,
                part("cathedral_arena", 0, 0, -52, Rotation.NONE, null),
                part("cathedral_nave", 0, 0, 0, Rotation.NONE, null),
                part("cathedral_courtyard", 0, 0, 66, Rotation.NONE, null),
                part("cathedral_avenue", 0, 0, 102, Rotation.NONE, null));
        return new Layout() {
            @Override
            public int footprintRadius() {
                return 130;
            }

            @Override
            public int maxSlope() {
                return 999;
            }

            @Override
            public boolean underwaterOk() {
                return true;
            }

            @Override
            public int yOffset() {
                return 0;
            }

            // Plain callers get a Terrain that reports origin y − 1 in every column, so the stair
            // profile sees flat ground.
            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin,
                              Rotation rotation, long seed) {
                // direct callers get a flat-ground ramp
                build(builder, origin, rotation, seed, (x, z) -> origin.m_123342_() - 1);
            }

            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin,
                              Rotation rotation, long seed, Terrain land) {
                // The four fixed parts are added first, with seeds seed + 0, 31, 62 and 93, and
                // then the stair.
                fixed.build(builder, origin, rotation, seed);
                // one stair module, profiled against the ground it descends
                CompoundTag params = new CompoundTag();
                // The profile is computed from the real ground through land and stored under
                // "Profile" for the stair module to read.
                params.m_128385_("Profile",
                        Cathedral.Stair.profile(origin, land));
                // The stair sits at local z 116, past the avenue's 102, turned like the other
                // parts; its seed offset of 977 differs from all four part seeds.
                int[] s = Canvas.rotate(rotation, 0, 116);
                builder.m_142679_(AureliaPiece.of("cathedral_stair",
                        origin.m_7918_(s[0], 0, s[1]), rotation, seed + 977L, params));
            }
        };
    }

    public static Layout single(String module, int radius, int maxSlope,
                                boolean underwater, int yOffset) {
        return new Layout() {
            @Override
            public int footprintRadius() {
                return radius;
            }

            @Override
            public int maxSlope() {
                return maxSlope;
            }

            @Override
            public boolean underwaterOk() {
                return underwater;
            }

            @Override
            public int yOffset() {
                return yOffset;
            }

            @Override
            public void build(StructurePiecesBuilder builder, BlockPos origin,
                              Rotation rotation, long seed) {
                // One piece at the origin with the layout's rotation and seed and empty params;
                // its bounds come from the module through AureliaPiece.of.
                builder.m_142679_(AureliaPiece.of(module, origin, rotation, seed,
                        new CompoundTag()));
            }
        };
    }
}
