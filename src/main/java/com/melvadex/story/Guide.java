package com.melvadex.story;

import com.melvadex.registry.ModItems;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.AtlasHolder;
import com.melvadex.world.gen.atlas.Atlas;
import com.melvadex.world.gen.atlas.Finder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Where things are: resolves a written address to the nearest known place and
 * writes it into the guiding wicks a player carries.
 */
public final class Guide {
    private Guide() {}

    /** Landmarks named by "@landmark". */
    public static final List<String> LANDMARKS = List.of("cantory", "great_mill", "rosery", "red_muster", "fallen_lens", "leaning_belfry", "tarn_light", "rime_minster", "kingsbarrow", "gloam_manor", "victory_gate", "foundry");

    /** Places named by "@chapel". */
    public static final List<String> CHAPELS = List.of("abandoned_church", "rime_minster");

    public static final String HUB = "musterhold";

    private static final String[] HEADINGS = {"south", "south_west", "west", "north_west", "north", "north_east", "east", "south_east"};
    private static final double REACH = 12000.0;

    public record Found(String name, int x, int z, int paces, String heading) {
        public Component place() {
            return Component.m_237115_("place.melvadex." + name);
        }

        public Component way() {
            return Component.m_237115_("heading.melvadex." + heading);
        }
    }

    /**
     * Resolve an address ("@chapel", "@landmark", "@hub", "@quest:<id>", "@deed:<id>",
     * or place names joined by '+') to the nearest matching place within reach.
     * Only resolves in Aurelia.
     */
    @Nullable
    public static Found find(Ctx c, String to) {
        if (c.level().m_46472_() != ModDimensions.AURELIA)
            return null;
        List<String> names = new ArrayList<>();
        double least = 0.0;
        if (to.equals("@chapel")) {
            names.addAll(CHAPELS);
            // Places closer than 80 blocks are skipped, so the player is pointed past whatever
            // they stand beside.
            least = 80.0;
        }
        else if (to.equals("@landmark")) {
            for (String l : LANDMARKS)
                if (!c.data.foundKind(l))
                    names.add(l);
            // Once every landmark kind is found, all of them are candidates again, so "@landmark"
            // still resolves.
            if (names.isEmpty()) names.addAll(LANDMARKS);
            least = 80.0;
        }
        else if (to.equals("@hub"))
            names.add(HUB);
        else if (to.startsWith("@quest:")) {
            // The place the other quest's current step points to.
            StoryContent.QuestDef q = StoryContent.quest(to.substring(7));
            if (q != null) {
                // The step index is clamped to the last step, so the quest must have at least one
                // step.
                String locate = q.steps().get(Math.min(c.data.step(q.id()), q.steps().size() - 1)).locate();
                if (!locate.isEmpty()) names.add(locate);
            }
        }
        else if (to.startsWith("@deed:")) {
            // The fixed place of a deed.
            StoryContent.DeedDef d = StoryContent.deed(to.substring(6));
            if (d != null && !d.place().isEmpty())
                names.add(d.place());
        }
        else
            names.addAll(List.of(to.split("[+]")));
        return nearest(c.player.m_20185_(), c.player.m_20189_(), names, least);
    }

    /** The nearest known place among {@code names}, at least {@code least} blocks out. */
    @Nullable
    public static Found nearest(double x, double z, List<String> names, double least) {
        Atlas atlas = AtlasHolder.get();
        Finder.Place best = null;
        for (String name : names)
            for (Finder.Place p : Finder.nearest(atlas, name, x, z, 2, REACH))
                if (p.distance() >= least && (best == null || p.distance() < best.distance()))
                    best = p;
        // Only a strictly shorter distance replaces the best, so on a tie the earlier name in the
        // list wins.
        return best == null ? null : found(best.name(), best.x(), best.z(), x, z);
    }

    public static Found found(String name, int tx, int tz, double x, double z) {
        double dx = tx - x;
        double dz = tz - z;
        // The angle is 0 toward +z and 90 toward -x, so index 0 is south and index 2 is west,
        // matching the order of HEADINGS. For example, dx=-100 and dz=100 give 45 degrees, index
        // 1, south_west. floorMod wraps negative angles: dx=100 and dz=0 give -90 degrees, -2,
        // which becomes 6, east.
        int heading = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(-dx, dz)) / 45.0), 8);
        double d = Math.hypot(dx, dz);
        // Under 100 blocks the distance rounds to the nearest 10 with a floor of 10 (3 becomes 10,
        // 47 becomes 50). From 100 up it rounds to the nearest 50 (124 becomes 100, 126 becomes
        // 150).
        int paces = d < 100.0 ? (int) Math.max(10, Math.round(d / 10.0) * 10) : (int) (Math.round(d / 50.0) * 50);
        return new Found(name, tx, tz, paces, HEADINGS[heading]);
    }

    /**
     * Resolve {@code to} and fill the display {@code vars} ("place", "paces", "heading",
     * or "lost" when nothing was found).
     *
     * @param wick   also write the found address into the player's wicks
     */
    public static void name(Ctx c, String to, boolean wick) {
        Found f = find(c, to);
        // Both keys are cleared first so that only one of "lost" or "place" is present afterwards.
        c.vars.remove("lost");
        c.vars.remove("place");
        if (f == null) {
            c.vars.put("lost", Component.m_237119_());
            return;
        }
        c.vars.put("place", f.place());
        c.vars.put("paces", Component.m_237113_(String.valueOf(f.paces())));
        c.vars.put("heading", f.way());
        if (wick)
            setWick(c.player, f);
    }

    /**
     * Write the found address into every wick the player carries. Returns whether one was
     * carried at all.
     */
    public static boolean setWick(ServerPlayer player, Found f) {
        boolean any = false;
        // The copy holds the same stack objects, so tag writes below change the player's real
        // items.
        List<ItemStack> all = new ArrayList<>(player.m_150109_().f_35974_);
        all.addAll(player.m_150109_().f_35976_);
        for (ItemStack stack : all)
            if (stack.m_150930_(ModItems.GUIDING_WICK.get())) {
                CompoundTag t = stack.m_41784_();
                // Every matching stack gets the same address, not just the first one.
                t.m_128359_("WickTo", f.name());
                t.m_128405_("WickX", f.x());
                t.m_128405_("WickZ", f.z());
                any = true;
            }
        return any;
    }
}
