package com.melvadex.world.structure;

import com.melvadex.world.structure.modules.ArrivalTerrace;
import com.melvadex.world.structure.modules.Catacomb;
import com.melvadex.world.structure.modules.Cathedral;
import com.melvadex.world.structure.modules.CinderCamp;
import com.melvadex.world.structure.modules.Citadel;
import com.melvadex.world.structure.modules.Coliseum;
import com.melvadex.world.structure.modules.ColossalStatue;
import com.melvadex.world.structure.modules.Crypt;
import com.melvadex.world.structure.modules.Everbloom;
import com.melvadex.world.structure.modules.HiddenGrotto;
import com.melvadex.world.structure.modules.Observatory;
import com.melvadex.world.structure.modules.PetalRuins;
import com.melvadex.world.structure.modules.Threshold;
import com.melvadex.world.structure.modules.Watchtower;
import com.melvadex.world.structure.modules.WaysideShrine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * Structure modules by name. A module draws one piece of a structure on a
 * {@link Canvas}; layouts and commands find it here.
 *
 * The standalone modules, the catacomb and the threshold are registered here;
 * the module families register theirs from {@link Layouts}, which is loaded
 * before the first lookup.
 */
public final class Modules {

    /** One piece of a structure. */
    public interface Module {
        /** The local box it draws in: {minX, minY, minZ, maxX, maxY, maxZ}. */
        int[] bounds(CompoundTag params);

        /** Draws the piece (the canvas keeps to one chunk). */
        void build(Canvas c, CompoundTag params);
    }

    private static final Map<String, Module> MODULES = new ConcurrentHashMap<>();

    private Modules() {
    }

    public static void register(String name, Module module) {
        MODULES.put(name, module);
    }

    /** The module of that name, or null. */
    @Nullable
    public static Module get(String name) {
        return MODULES.get(name);
    }

    static {
        register("arrival_terrace", new ArrivalTerrace());
        register("wayside_shrine", new WaysideShrine());
        register("petal_ruins", new PetalRuins());
        register("watchtower", new Watchtower());
        register("cinder_camp", new CinderCamp());
        register("hidden_grotto", new HiddenGrotto());
        register("colossal_statue", new ColossalStatue());
        register("everbloom", new Everbloom());
        register("observatory", new Observatory());
        register("scarlet_coliseum", new Coliseum());

        register("citadel_courtyard", new Citadel.Courtyard());
        register("citadel_walls", new Citadel.Walls());
        register("citadel_gatehouse", new Citadel.Gatehouse());
        register("citadel_causeway", new Citadel.Causeway());
        register("citadel_chapel", new Citadel.Chapel());
        register("citadel_barracks", new Citadel.Barracks());
        register("citadel_keep", new Citadel.Keep());

        register("cathedral_arena", new Cathedral.Arena());
        register("cathedral_nave", new Cathedral.Nave());
        register("cathedral_courtyard", new Cathedral.Courtyard());
        register("cathedral_avenue", new Cathedral.Avenue());
        register("cathedral_stair", new Cathedral.Stair());

        // The old crypt: no layout uses it, but it can be placed by name.
        register("crypt_entry", new Crypt.Entry());
        register("crypt_corridor", new Crypt.Corridor());
        register("crypt_ossuary", new Crypt.Ossuary());
        register("crypt_keeper_chamber", new Crypt.KeeperChamber());

        Catacomb.register();
        Threshold.register();

        // The families register their modules from Layouts' static block.
        Layouts.get("");
    }
}
