/*
 * Turns a planned world layout held in a Grid into images and text reports. A Grid keeps row-major
 * arrays for each cell, and its biome indices point into its names list. biomeMap, relief and
 * water each draw one pixel per cell. structures turns Marker world coordinates into those pixels
 * by subtracting the grid origin and dividing by step. measure copies the biome layout, folds thin
 * biomes into their neighbours, then builds a distance field, 8-connected patches and straight
 * border runs into a Metrics that report prints as a table. The drawing helpers clip to the image
 * through set, and text uses a built-in 5x7 bitmap font.
 */
package com.melvadex.world.gen.maps;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Draws planned world layouts as images and measures how they read.
 */
public final class MapKit {
    /**
     * Holds only static members and is never instantiated.
     */
    private MapKit() {
    }

    /** A planned piece of ground, cell by cell. */
    public static final class Grid {
        /**
         * x0 and z0 are the world coordinates of cell (0,0), step is the number of world blocks
         * per cell side, and w and h are the size in cells. Cell (x, z) sits at index z * w + x in
         * every array.
         */
        public final int x0, z0, step, w, h;
        /** Index into {@link #names}; row-major. */
        public final int[] biome;
        /** Surface height of each cell, water included. */
        public final float[] height;
        /** The ground height, under any water. */
        public final float[] floor;
        /**
         * Biome names in index order. index only appends, so an index it has handed out keeps
         * meaning the same name.
         */
        public final List<String> names = new ArrayList<>();

        /**
         * All three arrays start zeroed, so every cell reads as biome index 0 until set, and names
         * must then hold at least one entry before the grid is drawn or measured.
         */
        public Grid(int x0, int z0, int step, int w, int h) {
            this.x0 = x0;
            this.z0 = z0;
            this.step = step;
            this.w = w;
            this.h = h;
            this.biome = new int[w * h];
            this.height = new float[w * h];
            this.floor = new float[w * h];
        }

        /**
         * Linear search, then append if the name is absent. With names [a, b], index("c") returns
         * 2 and index("a") returns 0.
         */
        public int index(String name) {
            int i = names.indexOf(name);
            if (i < 0) {
                names.add(name);
                i = names.size() - 1;
            }
            return i;
        }
    }

    /** Where a structure was planned, and how big its boss is (0 is no boss). */
    public record Marker(String name, int x, int z, int tier) {
    }

    /** Fixed colours for the known biomes. */
    private static final Map<String, Integer> COLORS = new LinkedHashMap<>();

    static {
        // Values are 24-bit RGB with no alpha byte, as TYPE_INT_RGB images expect.
        COLORS.put("everbloom_glade", 0xD9A83A);
        COLORS.put("aureate_meadows", 0xE9D27A);
        COLORS.put("vermilion_petalfields", 0xD98A6A);
        COLORS.put("crimson_sanctum", 0x9A1F33);
        COLORS.put("astral_shelf", 0x6F63C9);
        COLORS.put("weeping_mire", 0x3F6B55);
        COLORS.put("tarnmere", 0x5E9C8E);
        COLORS.put("rimewater_highlands", 0xE4EEF5);
        COLORS.put("mistfall_moor", 0x8E9A72);
        COLORS.put("gloamwood", 0x2F4A33);
        COLORS.put("sundered_plains", 0xB7B58A);
        COLORS.put("cinderfall_barrens", 0x6B4A40);
        COLORS.put("starlit_river", 0x3FB9C9);
        COLORS.put("crimson_verge", 0xBE5A4A);
    }

    /**
     * A name missing from COLORS gets a colour built from its hash. Because String.hashCode is
     * fixed for a given string, the same name gives the same colour on every run. A null name
     * fails at hashCode.
     */
    public static int biomeColor(String name) {
        Integer c = COLORS.get(name);
        if (c != null) {
            return c;
        }
        // The multiply wraps on overflow and spreads the hash bits. Masking with 0xBFBFBF and then
        // OR-ing 0x404040 sets bit 6 in every channel, so no channel drops below 0x40.
        int h = name.hashCode() * 0x9E3779B9;
        return 0x404040 | (h & 0xBFBFBF);
    }

    /** Each cell coloured by its biome. */
    public static BufferedImage biomeMap(Grid g) {
        // The colours are looked up once per name index, not once per pixel. A biome index at or
        // beyond names.size() throws ArrayIndexOutOfBoundsException.
        BufferedImage img = new BufferedImage(g.w, g.h, BufferedImage.TYPE_INT_RGB);
        int[] colors = new int[g.names.size()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = biomeColor(g.names.get(i));
        }
        for (int z = 0; z < g.h; z++) {
            for (int x = 0; x < g.w; x++) {
                img.setRGB(x, z, colors[g.biome[z * g.w + x]]);
            }
        }
        return img;
    }

    /** Hill shade with the water called out. */
    public static BufferedImage relief(Grid g, float seaLevel) {
        // Dry cells are coloured by floor height and darkened or brightened by slope. Water cells
        // are blended from light to dark blue by depth.
        BufferedImage img = new BufferedImage(g.w, g.h, BufferedImage.TYPE_INT_RGB);
        for (int z = 0; z < g.h; z++) {
            for (int x = 0; x < g.w; x++) {
                int i = z * g.w + x;
                // Colour and the water test use the floor, the ground under any water, not the
                // surface height.
                float hgt = g.floor[i];
                // Shade from the slope under the cell.
                float hx = g.floor[z * g.w + Math.min(g.w - 1, x + 1)]
                        - g.floor[z * g.w + Math.max(0, x - 1)];
                float hz = g.floor[Math.min(g.h - 1, z + 1) * g.w + x]
                        - g.floor[Math.max(0, z - 1) * g.w + x];
                // Dividing by step makes the shade depend on the height change per block. For
                // example, step 4 gives k = 0.4, and hx + hz = 2 gives shade 0.72 - 2 * 0.4 * 0.35
                // = 0.44.
                float k = 1.6f / g.step;
                // Ground rising toward +x and +z darkens the cell, and ground falling that way
                // brightens it. The clamp keeps the factor between 0.25 and 1.25.
                float shade = clamp(0.72f - (hx + hz) * k * 0.35f, 0.25f, 1.25f);
                int rgb;
                // A cell counts as water if its surface sits more than half a block above its
                // floor, or if its floor lies more than half a block under sea level. A floor at
                // 60 with sea level 63 and no water above it still draws as water, at depth 0 (the
                // lightest blue).
                if (g.height[i] > g.floor[i] + 0.5f || hgt < seaLevel - 0.5f) {
                    // A depth of 18 blocks or more reaches the darkest blue.
                    float depth = clamp((g.height[i] - g.floor[i]) / 18f, 0f, 1f);
                    rgb = mix(0x5FA9C4, 0x1F4F78, depth);
                } else {
                    rgb = tint(hgt);
                    // scale caps each channel at 255, so a shade above 1 brightens only until a
                    // channel saturates.
                    rgb = scale(rgb, shade);
                }
                img.setRGB(x, z, rgb);
            }
        }
        return img;
    }

    /** Ground colour by height, from low ground up to snow. */
    private static int tint(float h) {
        // at holds ascending height breakpoints, and col holds one colour per breakpoint. Between
        // two breakpoints the colour is blended linearly. For example, h = 90 lies halfway from 80
        // to 100, giving an even mix of col[2] and col[3]. Heights at or below 58 get the first
        // colour, and heights above 200 get the last.
        float[] at = {58, 66, 80, 100, 125, 155, 200};
        int[] col = {0x8FA36A, 0x9DB36C, 0xB9BE7B, 0xC3B184, 0xA99C86, 0xB9B4AE, 0xF4F6F8};
        if (h <= at[0]) {
            return col[0];
        }
        for (int i = 1; i < at.length; i++) {
            if (h <= at[i]) {
                return mix(col[i - 1], col[i], (h - at[i - 1]) / (at[i] - at[i - 1]));
            }
        }
        return col[col.length - 1];
    }

    /** Water where it is, shaded by depth; dry ground is one flat colour. */
    public static BufferedImage water(Grid g, float seaLevel) {
        // The loop walks flat indices, so i % w is the column and i / w is the row. Depth here
        // saturates at 14 blocks, unlike the 18 used in relief. The sea-level argument is not
        // read.
        BufferedImage img = new BufferedImage(g.w, g.h, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < g.biome.length; i++) {
            boolean wet = g.height[i] > g.floor[i] + 0.5f;
            float depth = clamp((g.height[i] - g.floor[i]) / 14f, 0f, 1f);
            img.setRGB(i % g.w, i / g.w,
                    wet ? mix(0x69C7DC, 0x16406E, depth) : 0xEDE8DA);
        }
        return img;
    }

    /**
     * The biome base, darkened, with the structures marked on it and each boss
     * structure's distance to its nearest boss neighbour drawn in.
     */
    public static BufferedImage structures(Grid g, List<Marker> markers) {
        // A null road array means no road cells are drawn.
        return structures(g, markers, null);
    }

    /** With road cells drawn over the base. */
    public static BufferedImage structures(Grid g, List<Marker> markers, boolean[] road) {
        // The base comes from biomeMap, and every cell is then redrawn. getRGB returns ARGB, so
        // the alpha byte is masked off before mixing 55% toward near-black. A non-null road array
        // must have at least w * h entries.
        BufferedImage img = biomeMap(g);
        for (int z = 0; z < g.h; z++) {
            for (int x = 0; x < g.w; x++) {
                // Road cells get a sand colour; the rest of the biome base is darkened.
                img.setRGB(x, z, road != null && road[z * g.w + x]
                        ? 0xD9BE8A : mix(img.getRGB(x, z) & 0xFFFFFF, 0x202020, 0.55f));
            }
        }
        // The distances between the bosses, so a spacing rule can be seen.
        List<Marker> bosses = new ArrayList<>();
        // Only markers with a tier above 0 count as bosses for the spacing lines.
        for (Marker m : markers) {
            if (m.tier > 0) {
                bosses.add(m);
            }
        }
        for (Marker m : bosses) {
            Marker near = null;
            double best = Double.MAX_VALUE;
            for (Marker o : bosses) {
                // Each boss is compared with every other boss, which costs quadratic time. The
                // check o != m compares references, so two separate markers at the same spot still
                // pair, at distance 0.
                double d = Math.hypot(o.x - m.x, o.z - m.z);
                if (o != m && d < best) {
                    best = d;
                    near = o;
                }
            }
            // near stays null when there is only one boss. When two bosses are each other's
            // nearest, the same line and label are drawn twice.
            if (near != null) {
                // The label is the world-block distance, rounded and placed near the midpoint of
                // the dashed line.
                int x1 = px(g, m.x), z1 = pz(g, m.z);
                int x2 = px(g, near.x), z2 = pz(g, near.z);
                line(img, x1, z1, x2, z2, 0x9A9A9A);
                text(img, (x1 + x2) / 2 + 3, (z1 + z2) / 2 - 3,
                        String.valueOf(Math.round(best)), 0xFFFFFF, 1);
            }
        }
        // Markers are drawn after the lines so they sit on top.
        for (Marker m : markers) {
            int x = px(g, m.x);
            int z = pz(g, m.z);
            // Tier 2 is gold and tier 1 is white. Every other tier uses the name-derived colour.
            // Tier 0 gets only a 3x3 dot and no label. A tier above 2 falls through to the
            // radius-5 ring.
            int color = m.tier == 2 ? 0xFFD24A : m.tier == 1 ? 0xFFFFFF : markerColor(m.name);
            if (m.tier == 0) {
                dot(img, x, z, 1, color);
                continue;
            }
            // Two rings one pixel apart make a thicker outline.
            circle(img, x, z, m.tier == 2 ? 7 : 5, color);
            circle(img, x, z, m.tier == 2 ? 6 : 4, color);
            dot(img, x, z, 1, color);
            text(img, x + 9, z - 3, shortName(m.name), color, 1);
        }
        return img;
    }

    /** A pale colour made from the name. */
    public static int markerColor(String name) {
        // The mask leaves 7 bits per channel and OR-ing 0x808080 sets the top bit, so each channel
        // falls between 128 and 255.
        int h = name.hashCode() * 0x61C88647;
        return 0x808080 | (h & 0x7F7F7F);
    }

    private static String shortName(String s) {
        // replace removes every occurrence of these fragments, not only a leading one.
        return s.replace("vermilion_", "").replace("scarlet_", "")
                .replace("drowned_", "").replace("petal_", "");
    }

    private static int px(Grid g, int worldX) {
        // Integer division truncates. For example, x0 = -512, step 4 and worldX = -500 give 12 / 4
        // = 3. Points outside the grid map to pixels off the image, which set discards.
        return (worldX - g.x0) / g.step;
    }

    private static int pz(Grid g, int worldZ) {
        return (worldZ - g.z0) / g.step;
    }

    /**
     * The map with a key beside it: a title, then a colour swatch and a name for
     * each entry.
     */
    public static BufferedImage withLegend(BufferedImage map, List<String> names,
                                           List<Integer> colors, String title) {
        // Two extra rows leave room for the title above the entries.
        int rows = names.size() + 2;
        int width = 0;
        for (String n : names) {
            width = Math.max(width, n.length());
        }
        width = Math.max(width, title.length());
        // Lengths are in characters. At scale 2, text advances 12 pixels per character, which
        // gives a 24-pixel lead and a 12-pixel margin. A longest label of 10 characters makes the
        // strip 24 + 120 + 12 = 156 pixels wide.
        int strip = 24 + width * 12 + 12;
        BufferedImage out = new BufferedImage(map.getWidth() + strip,
                Math.max(map.getHeight(), rows * 20 + 16), BufferedImage.TYPE_INT_RGB);
        // The whole image is filled with the background colour first. The map is then copied to
        // the top-left, so the area under a map shorter than the legend stays background.
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                out.setRGB(x, y, 0x1B1B1F);
            }
        }
        for (int y = 0; y < map.getHeight(); y++) {
            for (int x = 0; x < map.getWidth(); x++) {
                out.setRGB(x, y, map.getRGB(x, y));
            }
        }
        int lx = map.getWidth() + 10;
        text(out, lx, 10, title, 0xFFFFFF, 2);
        for (int i = 0; i < names.size(); i++) {
            // Entries start at y 36, below the scale-2 title, which is drawn at y 10 and is 14
            // pixels tall. colors must have at least as many entries as names.
            int y = 36 + i * 20;
            for (int dy = 0; dy < 12; dy++) {
                for (int dx = 0; dx < 12; dx++) {
                    out.setRGB(lx + dx, y + dy, colors.get(i));
                }
            }
            text(out, lx + 18, y, names.get(i), 0xE6E6E6, 2);
        }
        return out;
    }

    public static void save(BufferedImage img, File out) throws IOException {
        // Creates any missing parent directories, then writes the image as PNG.
        File dir = out.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        ImageIO.write(img, "png", out);
    }

    /**
     * One connected stretch of a biome: its area, its width at the widest place
     * and where that place is, and whether it touches the edge of the grid.
     */
    public record Patch(String biome, long area, int across, int x, int z, boolean atEdge) {
    }

    /** What a plan reads like, measured. */
    public static final class Metrics {
        /**
         * One patch per 8-connected region, in the order its first cell appears in a row-major
         * scan.
         */
        public final List<Patch> patches = new ArrayList<>();
        /** Longest run of border that runs dead along a grid line, in blocks. */
        public int longestStraight;
        /** Runs that long or longer. */
        public int straightOver;
        /**
         * The threshold passed to measure. straightOver counts runs at or above it.
         */
        public int straightLimit;
        /** Each recorded biome's share of the whole, in percent. */
        public final Map<String, Double> share = new LinkedHashMap<>();
        /** Share of the thin biomes, in percent; their cells go to the biome beside them. */
        public final Map<String, Double> thinShare = new LinkedHashMap<>();
    }

    /**
     * Measures a plan. Thin biomes are first given to the biome beside them; then
     * patch widths, shares and borders lying straight along a grid line are measured.
     */
    public static Metrics measure(Grid source, int straightLimit, Set<String> thin) {
        Metrics m = new Metrics();
        m.straightLimit = straightLimit;
        // Work on a copy of the biome layout.
        Grid g = new Grid(source.x0, source.z0, source.step, source.w, source.h);
        // Only the biome layout is copied, so the source grid is never changed. The height arrays
        // of the copy stay zero and are not read.
        g.names.addAll(source.names);
        System.arraycopy(source.biome, 0, g.biome, 0, source.biome.length);
        int n = g.w * g.h;
        // Both arrays are indexed by biome index. thinCells keeps the original cell counts from
        // before reassignment.
        boolean[] isThin = new boolean[g.names.size()];
        long[] thinCells = new long[g.names.size()];
        for (int i = 0; i < isThin.length; i++) {
            isThin[i] = thin.contains(g.names.get(i));
        }
        // Flood outward from every non-thin cell at once, handing each thin cell to
        // the biome that reaches it first.
        int[] queue = new int[n];
        int head = 0, tail = 0;
        // Every non-thin cell seeds the queue at once, so each thin cell goes to whichever
        // non-thin biome reaches it in the fewest 4-neighbour steps. Ties go to the neighbour
        // dequeued first, which follows row-major seed order.
        for (int i = 0; i < n; i++) {
            if (isThin[g.biome[i]]) {
                thinCells[g.biome[i]]++;
            } else {
                queue[tail++] = i;
            }
        }
        // A reassigned cell no longer counts as thin, so it is claimed and queued only once, and
        // the queue never holds more than n cells. The grid is 4-connected, so one non-thin cell
        // is enough for every thin cell to be reached. If every cell is thin, nothing changes.
        while (head < tail) {
            int i = queue[head++];
            int x = i % g.w, z = i / g.w;
            if (x > 0 && isThin[g.biome[i - 1]]) {
                g.biome[i - 1] = g.biome[i];
                queue[tail++] = i - 1;
            }
            if (x < g.w - 1 && isThin[g.biome[i + 1]]) {
                g.biome[i + 1] = g.biome[i];
                queue[tail++] = i + 1;
            }
            if (z > 0 && isThin[g.biome[i - g.w]]) {
                g.biome[i - g.w] = g.biome[i];
                queue[tail++] = i - g.w;
            }
            if (z < g.h - 1 && isThin[g.biome[i + g.w]]) {
                g.biome[i + g.w] = g.biome[i];
                queue[tail++] = i + g.w;
            }
        }
        for (int i = 0; i < isThin.length; i++) {
            if (isThin[i]) {
                // This is a percentage of all cells. For example, 250 thin cells out of n = 10000
                // give 2.5.
                m.thinShare.put(g.names.get(i), 100.0 * thinCells[i] / n);
            }
        }
        // Chamfer distance (3 straight, 4 diagonal) from each cell to the nearest
        // border cell.
        int[] dist = new int[n];
        // 1 << 28 acts as infinity and leaves room to add 3 or 4 without overflow. A grid holding
        // a single biome has no border cells, so every cell keeps this value.
        Arrays.fill(dist, 1 << 28);
        for (int z = 0; z < g.h; z++) {
            for (int x = 0; x < g.w; x++) {
                int i = z * g.w + x;
                int b = g.biome[i];
                // A cell is a border cell when any 4-neighbour has another biome. The grid edge
                // alone does not make a border.
                if ((x > 0 && g.biome[i - 1] != b) || (x < g.w - 1 && g.biome[i + 1] != b)
                        || (z > 0 && g.biome[i - g.w] != b) || (z < g.h - 1 && g.biome[i + g.w] != b)) {
                    dist[i] = 0;
                }
            }
        }
        // Forward pass over left, up, up-left and up-right. Together with the backward pass below,
        // it gives every cell three times its approximate step distance to the nearest border. A
        // cell two columns from a border scores 0, 3, 6.
        for (int z = 0; z < g.h; z++) {
            for (int x = 0; x < g.w; x++) {
                int i = z * g.w + x;
                int d = dist[i];
                if (x > 0) {
                    d = Math.min(d, dist[i - 1] + 3);
                }
                if (z > 0) {
                    d = Math.min(d, dist[i - g.w] + 3);
                }
                if (x > 0 && z > 0) {
                    d = Math.min(d, dist[i - g.w - 1] + 4);
                }
                if (x < g.w - 1 && z > 0) {
                    d = Math.min(d, dist[i - g.w + 1] + 4);
                }
                dist[i] = d;
            }
        }
        // Mirror of the forward pass, using right, down, down-right and down-left. Both passes are
        // needed for distances to spread in every direction.
        for (int z = g.h - 1; z >= 0; z--) {
            for (int x = g.w - 1; x >= 0; x--) {
                int i = z * g.w + x;
                int d = dist[i];
                if (x < g.w - 1) {
                    d = Math.min(d, dist[i + 1] + 3);
                }
                if (z < g.h - 1) {
                    d = Math.min(d, dist[i + g.w] + 3);
                }
                if (x < g.w - 1 && z < g.h - 1) {
                    d = Math.min(d, dist[i + g.w + 1] + 4);
                }
                if (x > 0 && z < g.h - 1) {
                    d = Math.min(d, dist[i + g.w - 1] + 4);
                }
                dist[i] = d;
            }
        }
        // Connected patches, each tagged with where it is widest.
        boolean[] seen = new boolean[n];
        int[] stack = new int[n];
        long[] total = new long[g.names.size()];
        // Depth-first fill with an explicit stack over 8 neighbours, so cells of the same biome
        // that touch only diagonally form one patch. Marking seen on push keeps the stack within
        // n.
        for (int start = 0; start < n; start++) {
            if (seen[start]) {
                continue;
            }
            int b = g.biome[start];
            int top = 0, cells = 0, widest = 0, at = start;
            boolean edge = false;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int i = stack[--top];
                cells++;
                // The strict comparison keeps the first cell that reaches the maximum. at starts
                // at the seed, so a patch made only of border cells reports its first cell.
                if (dist[i] > widest) {
                    widest = dist[i];
                    at = i;
                }
                int x = i % g.w, z = i / g.w;
                // The patch is flagged if any of its cells lies on the grid boundary.
                if (x == 0 || z == 0 || x == g.w - 1 || z == g.h - 1) {
                    edge = true;
                }
                if (x > 0 && !seen[i - 1] && g.biome[i - 1] == b) {
                    seen[i - 1] = true;
                    stack[top++] = i - 1;
                }
                if (x < g.w - 1 && !seen[i + 1] && g.biome[i + 1] == b) {
                    seen[i + 1] = true;
                    stack[top++] = i + 1;
                }
                if (z > 0 && !seen[i - g.w] && g.biome[i - g.w] == b) {
                    seen[i - g.w] = true;
                    stack[top++] = i - g.w;
                }
                if (z < g.h - 1 && !seen[i + g.w] && g.biome[i + g.w] == b) {
                    seen[i + g.w] = true;
                    stack[top++] = i + g.w;
                }
                if (x > 0 && z > 0 && !seen[i - g.w - 1] && g.biome[i - g.w - 1] == b) {
                    seen[i - g.w - 1] = true;
                    stack[top++] = i - g.w - 1;
                }
                if (x < g.w - 1 && z > 0 && !seen[i - g.w + 1] && g.biome[i - g.w + 1] == b) {
                    seen[i - g.w + 1] = true;
                    stack[top++] = i - g.w + 1;
                }
                if (x > 0 && z < g.h - 1 && !seen[i + g.w - 1] && g.biome[i + g.w - 1] == b) {
                    seen[i + g.w - 1] = true;
                    stack[top++] = i + g.w - 1;
                }
                if (x < g.w - 1 && z < g.h - 1 && !seen[i + g.w + 1] && g.biome[i + g.w + 1] == b) {
                    seen[i + g.w + 1] = true;
                    stack[top++] = i + g.w + 1;
                }
            }
            total[b] += cells;
            // widest / 3 is the number of cells to the nearest border. Doubling it and adding the
            // centre cell gives the width in cells, which is then scaled to blocks. For example,
            // widest 6 with step 4 gives (2 * 2 + 1) * 4 = 20, and widest 0 gives one cell, or
            // step blocks.
            int across = Math.round((widest / 3f * 2f + 1f) * g.step);
            // Area is cells * step * step, computed as a long. The position is the world corner of
            // the widest cell.
            m.patches.add(new Patch(g.names.get(b), (long) cells * g.step * g.step, across,
                    g.x0 + (at % g.w) * g.step, g.z0 + (at / g.w) * g.step, edge));
        }
        // Shares use the reassigned layout, so thin cells count toward the biome that absorbed
        // them.
        for (int i = 0; i < total.length; i++) {
            if (total[i] > 0) {
                m.share.put(g.names.get(i), 100.0 * total[i] / n);
            }
        }
        // Runs of border lying straight along a grid line, in each orientation.
        int[] was = source.biome;
        // Horizontal borders between row z and row z + 1, scanned along x. The extra step at x ==
        // w is never a border, so it flushes the last run. A run continues only while the same
        // upper and lower biome pair repeats. For example, A over B for 5 columns with step 4
        // flushes 20 blocks.
        for (int z = 0; z < g.h - 1; z++) {
            int run = 0, a = -1, b = -1;
            for (int x = 0; x <= g.w; x++) {
                boolean border
                        = x < g.w && g.biome[z * g.w + x] != g.biome[(z + 1) * g.w + x]
                                && !isThin[was[z * g.w + x]] && !isThin[was[(z + 1) * g.w + x]];
                boolean same = border && g.biome[z * g.w + x] == a
                        && g.biome[(z + 1) * g.w + x] == b;
                if (same) {
                    run++;
                } else {
                    // A flush also happens for zero-length runs. These count toward straightOver
                    // only when straightLimit is 0 or below.
                    straight(m, run * g.step);
                    run = border ? 1 : 0;
                    a = border ? g.biome[z * g.w + x] : -1;
                    b = border ? g.biome[(z + 1) * g.w + x] : -1;
                }
            }
        }
        // Vertical borders between column x and column x + 1, scanned along z, with the same
        // flushing and pairing as above.
        for (int x = 0; x < g.w - 1; x++) {
            int run = 0, a = -1, b = -1;
            for (int z = 0; z <= g.h; z++) {
                boolean border
                        = z < g.h && g.biome[z * g.w + x] != g.biome[z * g.w + x + 1]
                                && !isThin[was[z * g.w + x]] && !isThin[was[z * g.w + x + 1]];
                boolean same = border && g.biome[z * g.w + x] == a
                        && g.biome[z * g.w + x + 1] == b;
                if (same) {
                    run++;
                } else {
                    straight(m, run * g.step);
                    run = border ? 1 : 0;
                    a = border ? g.biome[z * g.w + x] : -1;
                    b = border ? g.biome[z * g.w + x + 1] : -1;
                }
            }
        }
        return m;
    }

    private static void straight(Metrics m, int blocks) {
        m.longestStraight = Math.max(m.longestStraight, blocks);
        if (blocks >= m.straightLimit) {
            m.straightOver++;
        }
    }

    /** The metrics as a text table. */
    public static String report(Metrics m, int minAcross) {
        Set<String> exempt = Set.of();
        StringBuilder s = new StringBuilder();
        // Groups patches by biome in patch order. Each list holds at least one patch, so the
        // get(0) calls below cannot fail.
        Map<String, List<Patch>> by = new LinkedHashMap<>();
        for (Patch p : m.patches) {
            by.computeIfAbsent(p.biome, k -> new ArrayList<>()).add(p);
        }
        int small = 0, counted = 0;
        List<Patch> smallest = new ArrayList<>();
        s.append(String.format(Locale.ROOT,
                "%-26s %7s %8s %9s %9s %9s %8s%n",
                "biome", "share", "patches", "smallest", "median", "largest", "under " + minAcross));
        for (var e : by.entrySet()) {
            List<Patch> list = new ArrayList<>(e.getValue());
            // Sorting by width lets the row read smallest, median and largest by position. The
            // median is element size / 2, so with 4 patches it is index 2.
            list.sort(Comparator.comparingInt(Patch::across));
            int under = 0;
            for (Patch p : list) {
                // Patches touching the grid edge are not counted as narrow, because the header
                // counts only whole ones.
                if (p.across < minAcross && !p.atEdge) {
                    under++;
                }
            }
            boolean free = exempt.contains(e.getKey());
            if (!free) {
                small += under;
                // counted includes edge patches while small does not, so the ratio printed below
                // compares different sets.
                counted += list.size();
                for (Patch p : list) {
                    if (!p.atEdge) {
                        smallest.add(p);
                    }
                }
            }
            s.append(String.format(Locale.ROOT, "%-26s %6.1f%% %8d %9d %9d %9d %8s%n", e.getKey(),
                    m.share.getOrDefault(e.getKey(), 0.0), list.size(),
                    list.get(0).across, list.get(list.size() / 2).across,
                    list.get(list.size() - 1).across, free ? ("(" + under + ")") : String.valueOf(under)));
        }
        // Only patches away from the edge, sorted ascending. At most the first 8 are printed.
        smallest.sort(Comparator.comparingInt(Patch::across));
        for (var e : m.thinShare.entrySet()) {
            s.append(String.format(Locale.ROOT, "%-26s %6.1f%%  (thin by nature: given to the biome beside it before measuring)%n",
                    e.getKey(), e.getValue()));
        }
        s.append(String.format(Locale.ROOT, "%npatches narrower than %d blocks across (whole ones): %d of %d%n",
                minAcross, small, counted));
        s.append("the narrowest:");
        for (int i = 0; i < Math.min(8, smallest.size()); i++) {
            Patch p = smallest.get(i);
            s.append(String.format(Locale.ROOT, " %s %d across at %d,%d;",
                    p.biome, p.across, p.x, p.z));
        }
        s.append(String.format(Locale.ROOT, "%nlongest dead-straight border along a grid line: %d blocks; runs of %d or more: %d%n",
                m.longestStraight, m.straightLimit, m.straightOver));
        return s.toString();
    }

    /**
     * Where things were put and how far apart they ended up, checked against the
     * spacing rules.
     */
    public static String structureReport(List<Marker> markers, int mainMin, int miniMin,
                                         boolean positions) {
        StringBuilder s = new StringBuilder();
        // Groups markers by name, keeping first-seen order.
        Map<String, List<Marker>> by = new LinkedHashMap<>();
        for (Marker m : markers) {
            by.computeIfAbsent(m.name, k -> new ArrayList<>()).add(m);
        }
        s.append(String.format(Locale.ROOT, "%-26s %5s %6s  %s%n",
                "structure", "kind", "count", "nearest to the arrival"));
        for (var e : by.entrySet()) {
            double near = Double.MAX_VALUE;
            for (Marker m : e.getValue()) {
                // Distance from the world origin, (0, 0).
                near = Math.min(near, Math.hypot(m.x, m.z));
            }
            // The kind column shows the tier of the first marker under each name.
            int tier = e.getValue().get(0).tier;
            s.append(String.format(Locale.ROOT, "%-26s %5s %6d  %d blocks%n",
                    e.getKey(), tier == 2 ? "MAIN" : tier == 1 ? "mini" : "-",
                    e.getValue().size(), Math.round(near)));
        }
        // The spacing rules, measured: MAIN to MAIN, mini to mini, and mini to MAIN.
        double mm = Double.MAX_VALUE, nn = Double.MAX_VALUE, mn = Double.MAX_VALUE;
        List<Double> spacing = new ArrayList<>();
        // Each ordered pair is visited twice, which does not change any minimum. mn collects every
        // pair whose tiers differ, as well as pairs of two equal tiers other than 1 and 2.
        for (Marker a : markers) {
            if (a.tier == 0) {
                continue;
            }
            double nearest = Double.MAX_VALUE;
            for (Marker o : markers) {
                if (o == a || o.tier == 0) {
                    continue;
                }
                double d = Math.hypot(a.x - o.x, a.z - o.z);
                nearest = Math.min(nearest, d);
                if (a.tier == 2 && o.tier == 2) {
                    mm = Math.min(mm, d);
                } else if (a.tier == 1 && o.tier == 1) {
                    nn = Math.min(nn, d);
                } else {
                    mn = Math.min(mn, d);
                }
            }
            // For each mini, its nearest boss of either tier is recorded for the least, middle and
            // most summary.
            if (a.tier == 1 && nearest < Double.MAX_VALUE) {
                spacing.add(nearest);
            }
        }
        spacing.sort(Comparator.naturalOrder());
        s.append(String.format(Locale.ROOT,
                "%nsmallest distance between two MAIN-boss structures: %s (rule: at least %d) %s%n",
                fmt(mm), mainMin, verdict(mm, mainMin)));
        s.append(String.format(Locale.ROOT,
                "smallest distance between two mini-boss structures: %s (rule: at least %d) %s%n",
                fmt(nn), miniMin, verdict(nn, miniMin)));
        // The mini-to-MAIN rule is checked against miniMin.
        s.append(String.format(Locale.ROOT,
                "smallest distance between a mini and a MAIN: %s (rule: at least %d) %s%n",
                fmt(mn), miniMin, verdict(mn, miniMin)));
        if (!spacing.isEmpty()) {
            s.append(String.format(Locale.ROOT,
                    "a mini-boss structure to its nearest boss neighbour: least %d,"
                    + " middle %d, most %d blocks%n",
                    Math.round(spacing.get(0)), Math.round(spacing.get(spacing.size() / 2)),
                    Math.round(spacing.get(spacing.size() - 1))));
        }
        if (positions) {
            s.append(String.format("%npositions (x, z):%n"));
            for (var e : by.entrySet()) {
                s.append(e.getKey()).append(':');
                int shown = 0;
                for (Marker m : e.getValue()) {
                    // The first 60 positions of a name are printed. On the 61st, " ..." is written
                    // in its place and the list stops.
                    if (shown++ >= 60) {
                        s.append(" ...");
                        break;
                    }
                    s.append(' ').append(m.x).append(',').append(m.z).append(';');
                }
                s.append(String.format("%n"));
            }
        }
        return s.toString();
    }

    private static String fmt(double d) {
        // Double.MAX_VALUE stands for no pair found.
        return d == Double.MAX_VALUE ? "none (fewer than two)" : Math.round(d) + " blocks";
    }

    private static String verdict(double d, int min) {
        // The test uses the unrounded distance. For example, 511.6 against a rule of 512 gives
        // FAIL, even though fmt shows 512 blocks.
        return d == Double.MAX_VALUE ? "-" : d >= min ? "PASS" : "FAIL";
    }

    public static void dot(BufferedImage img, int cx, int cy, int size, int color) {
        // Fills a square with sides 2 * size + 1 wide around the centre, clipped to the image.
        for (int y = -size; y <= size; y++) {
            for (int x = -size; x <= size; x++) {
                set(img, cx + x, cy + y, color);
            }
        }
    }

    public static void circle(BufferedImage img, int cx, int cy, int radius, int color) {
        // Plots sample points around the circumference: at least 16, and 8 per pixel of radius.
        // Radius 5 gives 40 points.
        int steps = Math.max(16, radius * 8);
        for (int i = 0; i < steps; i++) {
            double a = Math.PI * 2 * i / steps;
            set(img, cx + (int) Math.round(Math.cos(a) * radius),
                    cy + (int) Math.round(Math.sin(a) * radius), color);
        }
    }

    public static void line(BufferedImage img, int x1, int y1, int x2, int y2, int color) {
        // n is the longer axis span, so each step advances about one pixel. Math.max(1, n) avoids
        // division by zero when the endpoints coincide, in which case only the start point is
        // drawn.
        int n = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= n; i++) {
            // Steps 0 to 3 of every 6 are drawn, which gives dashes of 4 pixels with gaps of 2.
            if (i % 6 < 4) { // dashed
                set(img, x1 + (x2 - x1) * i / Math.max(1, n),
                        y1 + (y2 - y1) * i / Math.max(1, n), color);
            }
        }
    }

    private static void set(BufferedImage img, int x, int y, int color) {
        // Every marker, line and text draw goes through this bounds check, so shapes may run off
        // the image.
        if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight()) {
            img.setRGB(x, y, color);
        }
    }

    /** A small dot-matrix font, so labels write themselves without a font file. */
    private static final String GLYPHS
            = " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.,:-_/()%+";
    /**
     * One entry per GLYPHS character, in the same order, 47 of each. Each entry is 14 hex digits:
     * seven rows of two digits, top row first. The low five bits of each row are pixels from left
     * to right, with bit 4 leftmost.
     */
    private static final String[] FONT = {
        "00000000000000",
        "0E11131519110E", "040C040404040E", "0E11010204081F", "1F02040201110E",
        "02060A121F0202", "1F101E0101110E", "0608101E11110E", "1F010204080808",
        "0E11110E11110E", "0E11110F01020C",
        "0E11111F111111", "1E11111E11111E", "0E11101010110E", "1C12111111121C",
        "1F10101E10101F", "1F10101E101010", "0E11101711110F", "1111111F111111",
        "0E04040404040E", "0702020202120C", "11121418141211", "1010101010101F",
        "111B1515111111", "11111915131111", "0E11111111110E", "1E11111E101010",
        "0E11111115120D", "1E11111E141211",
        "0F10100E01011E", "1F040404040404", "1111111111110E", "11111111110A04",
        "11111115151B11", "11110A040A1111", "11110A04040404",
        "1F01020408101F",
        "00000000000C0C", "000000000C0408", "000C0C000C0C00",
        "0000001F000000", "0000000000001F",
        "01010204081010", "02040808080402", "08040202020408", "19190204081313",
        "0004041F040400"
    };

    public static void text(BufferedImage img, int x, int y, String s, int color, int scale) {
        // Input is uppercased to match the glyph set. Characters not in GLYPHS are drawn with the
        // '_' glyph.
        String up = s.toUpperCase(Locale.ROOT);
        for (int i = 0; i < up.length(); i++) {
            int g = GLYPHS.indexOf(up.charAt(i));
            if (g < 0) {
                g = GLYPHS.indexOf('_');
            }
            String rows = FONT[g];
            for (int r = 0; r < 7; r++) {
                int bits = Integer.parseInt(rows.substring(r * 2, r * 2 + 2), 16);
                for (int c = 0; c < 5; c++) {
                    if ((bits & (1 << (4 - c))) != 0) {
                        for (int sy = 0; sy < scale; sy++) {
                            for (int sx = 0; sx < scale; sx++) {
                                set(img, x + (i * 6 + c) * scale + sx,
                                        y + r * scale + sy, color);
                            }
                        }
                    }
                }
            }
        }
    }

    public static int mix(int a, int b, float t) {
        // Each channel is blended linearly, with t clamped to 0..1. Bits above the low 24 are
        // dropped. For example, mix(0x000000, 0xFFFFFF, 0.5) rounds 127.5 to 128, giving 0x808080.
        t = clamp(t, 0f, 1f);
        int r = Math.round(((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = Math.round(((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = Math.round((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    public static int scale(int rgb, float k) {
        // Channels are multiplied by k and capped at 255. The callers in this class pass k between
        // 0.25 and 1.25.
        int r = Math.min(255, Math.round(((rgb >> 16) & 0xFF) * k));
        int g = Math.min(255, Math.round(((rgb >> 8) & 0xFF) * k));
        int b = Math.min(255, Math.round((rgb & 0xFF) * k));
        return (r << 16) | (g << 8) | b;
    }

    public static float clamp(float v, float lo, float hi) {
        // A NaN value is not less than lo, and Math.min returns NaN, so NaN passes through
        // unchanged.
        return v < lo ? lo : Math.min(v, hi);
    }
}
