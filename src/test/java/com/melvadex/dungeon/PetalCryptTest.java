/*
 * Walks a Petal Crypt that the structure command places from 23000 64 0 in Aurelia, using fixed
 * world coordinates into that placement. In order, it checks the keyed Sexton gate, the illusory
 * and cracked walls, the barred gate that opens from one side, the fog gate, and then the Crypt
 * Keeper: waking, toll, long night, damage both ways and death. Every check after the placement
 * depends on the crypt standing where that tp put it. Later stages also depend on the gates and
 * walls that earlier stages opened. The at helper only builds BlockPos values; the finally block
 * resets the player and sends them to the overworld origin.
 */
package com.melvadex.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.block.CryptBrazierBlock;
import com.melvadex.block.FogGateBlock;
import com.melvadex.entity.crypt.HollowChoristerEntity;
import com.melvadex.entity.keeper.CryptKeeperEntity;
import com.melvadex.entity.projectile.EmberRoseEntity;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 23: a Petal Crypt placed by the structure command, walked through and its Keeper fought. */
class PetalCryptTest {

    /**
     * Suffix added to tp so each teleport names Aurelia.
     */
    private static final String AU = " melvadex:aurelia";

    @Test
    void cryptKeyGatesWallsFogAndTheKeeper() {
        ServerPlayer p = TestHost.host().player;
        // All later coordinates are fixed to the crypt placed from this position.
        TestHost.run("tp 23000 64 0" + AU, "/melvadex structure place petal_crypt", "hold melvadex:lumen_blade");
        ServerLevel level = p.m_284548_();
        // Amplifier 3 for 12000 ticks, applied once before the walk and left in place.
        p.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12000, 3));
        try {
            // The sexton's gate refuses a player without the key; the fallen pilgrim gives it.
            String out = TestHost.run("tp 22995 29 -13" + AU, "use 22994 29 -13");
            // The gate block is probed one block above the block that was used, and must still
            // stand after the refusal.
            assertTrue(out.contains("needs a key"), out);
            assertTrue(level.m_8055_(at(22994, 30, -13)).m_60713_(ModBlocks.SEXTON_GATE.get()));
            // The pilgrim stands at 23048 19 -57; using it must put the key in the inventory's
            // main list.
            TestHost.run("tp 23046 19 -57" + AU, "use 23048 19 -57");
            assertTrue(p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.SEXTON_KEY.get())),
                    "the pilgrim gave the key");
            TestHost.run("tp 22995 29 -13" + AU, "use 22994 29 -13");
            assertTrue(level.m_8055_(at(22994, 30, -13)).m_60795_(), "the keyed gate opened");

            // An illusory wall dissolves when used.
            TestHost.run("tp 23001 29 -40" + AU, "use 23003 29 -40");
            // The probe at 23004 31 -41 is a different block from the one used, so it being air
            // shows the whole wall went.
            assertTrue(level.m_8055_(at(23004, 31, -41)).m_60795_(), "the whole false wall is gone");

            // A false wall also dissolves when a shot strikes it; a cracked wall falls at a blow.
            TestHost.run("tp 23200 64 200" + AU, "setblock 23200 64 204 melvadex:illusory_wall",
                    "setblock 23200 65 204 melvadex:illusory_wall", "setblock 23203 64 200 melvadex:cracked_wall",
                    "setblock 23203 65 200 melvadex:cracked_wall");
            // The projectile starts 2.5 blocks short of the wall at z 204, with its second vector
            // pointing along +z; 20 ticks are then given to it.
            level.m_7967_(new EmberRoseEntity(level, p, new Vec3(23200.5, 64.5, 201.5), new Vec3(0, 0, 0.5)));
            out = TestHost.run("tick 20", "mine 23203 64 200");
            // The upper block at y 65 is checked, so the whole wall and not only the struck block
            // must be gone.
            assertTrue(level.m_8055_(at(23200, 65, 204)).m_60795_(), "the shot dispelled the whole false wall");
            assertTrue(out.contains("The wall was only an illusion."), out);
            assertTrue(out.contains("mine melvadex:cracked_wall at 23203 64 200: gone at the blow"), out);
            assertTrue(level.m_8055_(at(23203, 65, 200)).m_60795_(), "the whole cracked wall fell");

            // The barred gate opens only from its dark side.
            out = TestHost.run("tp 22982 19 -63" + AU, "use 22980 19 -63");
            // At x 22982 the player stands on the refused side of the gate at x 22980.
            assertTrue(out.contains("barred from the other side"), out);
            // From x 22978, on the other side, the same use lifts the bar.
            TestHost.run("tp 22978 19 -63" + AU, "use 22980 19 -63");
            assertTrue(level.m_8055_(at(22980, 20, -63)).m_60795_(), "the bar lifted from the dark side");

            // The fog gate lets the player through to its other side.
            TestHost.run("tp 22955 5 -63" + AU, "use 22953 5 -63");
            // Passing means the player now stands at an x below the gate's 22953.
            assertTrue(p.m_20185_() < 22953, "through the fog: " + p.m_20182_());

            // The Keeper wakes when walked up to and seals his fog gates.
            CryptKeeperEntity k = level.m_6443_(CryptKeeperEntity.class, new AABB(at(22928, 5, -63)).m_82400_(8),
                    CryptKeeperEntity::m_6084_).get(0);
            // State 0 is dormant; any other value counts as awake.
            assertEquals(0, k.getState(), "dormant before the challenge");
            // Standing at x 22940, 12 blocks from his spot, for 60 ticks must wake him.
            TestHost.run("tp 22940 5 -63" + AU, "tick 60");
            assertTrue(k.getState() != 0, "awake");
            // The same fog gate at x 22953 that the player walked through, probed at y 6.
            assertTrue(level.m_8055_(at(22953, 6, -63)).m_61143_(FogGateBlock.SEALED), "fog sealed");

            // His toll opens tombs and raises the choir; his long night puts out the braziers.
            TestHost.run("/melvadex keeper passive", "tick 60", "/melvadex keeper attack toll");
            List<HollowChoristerEntity> choir = List.of();
            // Up to 12 rounds of 20 ticks; the loop stops as soon as a living chorister is within
            // 20 of him.
            for (int i = 0; i < 12 && choir.isEmpty(); i++) {
                TestHost.run("tick 20");
                choir = level.m_6443_(HollowChoristerEntity.class, k.m_20191_().m_82400_(20), HollowChoristerEntity::m_6084_);
            }
            assertFalse(choir.isEmpty(), "the choir rose");
            TestHost.run("tick 60", "/melvadex keeper attack long_night");
            // The brazier at 22930 5 -67 is polled for up to 10 rounds and must end unlit.
            for (int i = 0; i < 10 && CryptBrazierBlock.isLit(level, at(22930, 5, -67)); i++) TestHost.run("tick 20");
            assertFalse(CryptBrazierBlock.isLit(level, at(22930, 5, -67)), "the braziers are out");
            choir.forEach(c -> c.m_146870_());

            // He hurts, and can be hurt.
            TestHost.run("/melvadex keeper passive");
            float before = p.m_21223_();
            // The player is put back beside him at 22931 5 -63 before each 10-tick round, until
            // their health drops or 20 rounds pass.
            for (int i = 0; i < 20 && p.m_21223_() >= before; i++) TestHost.run("tp 22931 5 -63" + AU, "tick 10");
            assertTrue(p.m_21223_() < before, "the Keeper's blows hurt");
            p.m_21153_(p.m_21233_());
            TestHost.run("/melvadex keeper passive", "hold melvadex:lumen_blade", "tick 20");
            float hp = k.m_21223_();
            TestHost.run("attack " + k.m_19879_());
            assertTrue(k.m_21223_() < hp, "a blade hurts him");

            // Killed, he drops his loot, relights the braziers and opens the fog.
            TestHost.run("/melvadex keeper phase2", "tick 60", "/melvadex keeper health 1");
            // At most 6 rounds, ending when he is no longer alive.
            for (int i = 0; i < 6 && k.m_6084_(); i++) TestHost.run("tick 20", "attack " + k.m_19879_());
            assertFalse(k.m_6084_(), "dead");
            // 150 ticks give his death time to finish before the checks on loot, braziers and fog.
            TestHost.run("tick 150");
            // Loot passes either as any item entity within 8 of him or as one of the three named
            // items in the inventory's main list.
            assertTrue(!level.m_6443_(ItemEntity.class, k.m_20191_().m_82400_(8), e -> true).isEmpty()
                    || p.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(ModItems.KEEPERS_LANTERN.get())
                            || s.m_150930_(ModItems.SEXTONS_SPADE.get()) || s.m_150930_(ModItems.GRAVEWICK.get())),
                    "his loot");
            // The same brazier that the long night put out must be lit again after his death.
            assertTrue(CryptBrazierBlock.isLit(level, at(22930, 5, -67)), "braziers relit");
            assertFalse(level.m_8055_(at(22953, 6, -63)).m_61143_(FogGateBlock.SEALED), "fog open again");
        } finally {
            p.m_21153_(p.m_21233_());
            TestHost.run("hold minecraft:air", "tp 0 64 0 minecraft:overworld");
        }
    }

    /**
     * Only wraps the BlockPos constructor, so the probes read as bare coordinates.
     */
    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
