package com.melvadex.world.gen.atlas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Finds structures by name: boss sites and spread structures, located the same way the world places them.
 */
public final class Finder {

    private Finder() {}

    /**
     * level is -1 for boss sites. tier is 0 for spread structures.
     */
    public record Place(String name, int x, int z, int level, int tier, double distance) {}

    /** Every structure name that can be searched for. */
    public static List<String> names(Atlas atlas) {
        List<String> out = new ArrayList<>();
        for (BossSites.Kind k : BossSites.Kind.values()) out.add(k.structure);
        for (Spreads.Def d : atlas.spreads.defs()) out.add(d.name());
        return out;
    }

    /** The tier of a named structure: a boss site's own tier, 0 for a spread structure, -1 for an
     *  unknown name. */
    public static int tier(Atlas atlas, String name) {
        BossSites.Kind kind = BossSites.Kind.of(name);
        if (kind != null) return kind.tier;
        return atlas.spreads.def(name) != null ? 0 : -1;
    }

    /** Every such place in the rectangle (block coordinates), measured from (fromX, fromZ). */
    public static List<Place> within(Atlas atlas, String name, int x1, int z1, int x2, int z2,
                                      double fromX, double fromZ) {
        List<Place> out = new ArrayList<>();
        BossSites.Kind kind = BossSites.Kind.of(name);
        // Boss-site names are checked first, so a name matching both a kind and a spread resolves
        // as a boss site.
        if (kind != null) {
            for (BossSites.Site s : atlas.sites.within(x1, z1, x2, z2)) {
                if (s.kind() == kind) out.add(new Place(name, s.x(), s.z(), -1, kind.tier,
                        Math.hypot(s.x() - fromX, s.z() - fromZ)));
            }
            return out;
        }
        Spreads.Def def = atlas.spreads.def(name);
        if (def != null) {
            for (Spreads.Spot s : atlas.spreads.within(def, x1, z1, x2, z2)) {
                out.add(new Place(name, s.x(), s.z(), s.level(), 0, Math.hypot(s.x() - fromX, s.z() - fromZ)));
            }
        }
        return out;
    }

    /** Up to `count` nearest places, nearest first, doubling the search radius from 1500 blocks until
     *  enough are found or the radius reaches `reach`. */
    public static List<Place> nearest(Atlas atlas, String name, double x, double z, int count, double reach) {
        List<Place> found = new ArrayList<>();
        if (tier(atlas, name) < 0) return found; // unknown name
        double r = 1500;
        while (true) {
            // The square is floored and ceiled outward so it covers the whole disc. Its corners
            // are trimmed next.
            found = within(atlas, name, (int) Math.floor(x - r), (int) Math.floor(z - r),
                    (int) Math.ceil(x + r), (int) Math.ceil(z + r), x, z);
            // The radius is copied into a local so the lambda can capture it.
            double limit = r;
            found.removeIf(p -> p.distance() > limit);
            // At reach the search stops even with fewer than count found.
            if (found.size() >= count || r >= reach) break;
            // Worked example: reach 5000 searches 1500, 3000, then 5000 rather than 6000.
            r = Math.min(reach, r * 2);
        }
        found.sort(Comparator.comparingDouble(Place::distance));
        // The sublist is copied so the result does not depend on the longer list.
        return found.size() > count ? new ArrayList<>(found.subList(0, count)) : found;
    }
}
