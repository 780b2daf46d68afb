package com.melvadex.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.fx.ScreenWarp;
import com.melvadex.client.hud.BossBarRenderer;
import com.melvadex.client.screen.JournalScreen;
import com.melvadex.client.screen.LoreScreen;
import com.melvadex.client.sky.CloudsFirst;
import com.melvadex.client.sky.SkyDebug;
import com.melvadex.client.sky.SkyState;
import com.melvadex.entity.aldric.HollowAldricEntity;
import com.melvadex.client.model.CryptMobModel;
import com.melvadex.client.renderer.CryptMobRenderer;
import com.melvadex.entity.astrarch.AstralConstructEntity;
import com.melvadex.entity.crypt.HollowChoristerEntity;
import com.melvadex.client.particle.CWParticle;
import com.melvadex.particle.CWParticleOptions;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModParticles;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.ClientHooks;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Job 34: what the client does each tick and frame with what the server sends, and its renderers. */
class ClientPresentationTest {

    /**
     * getDeclaredField does not search superclasses, so owner must be the class that declares the
     * field. Pass null as on for a static field.
     */
    private static Object field(Class<?> owner, Object on, String name) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    @Test
    void theClientPresentsWhatTheServerSends() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.m_91087_();
        TestHost.run("tp 34000.5 64 34000.5 minecraft:overworld", "look 0 0", "tick");
        // The finally block closes any screen, clears the event, returns to the overworld and
        // removes the placed blocks, whichever check fails.
        try {
            // A boss fight: his bar and his phase music.
            TestHost.run("/melvadex astrarch summon", "tick 5");
            // Phase 0 means no bar, checked only 5 ticks after the summon.
            assertEquals(0, BossBarRenderer.astrarchPhase(), "no bar during his descent");
            // Up to 60 x 10 = 600 ticks are allowed for his descent to end and the bar to appear.
            for (int i = 0; i < 60 && BossBarRenderer.astrarchPhase() == 0; i++) TestHost.run("tick 10");
            assertEquals(1, BossBarRenderer.astrarchPhase());
            // currentPhase uses BossMusic's own numbering: 3 here while the bar shows phase 1.
            assertEquals(3, field(BossMusic.class, null, "currentPhase"));
            TestHost.run("/melvadex astrarch kill");
            // Up to 1000 ticks for the bar to clear, then 100 more so the music has also stopped
            // before both are read as 0.
            for (int i = 0; i < 100 && BossBarRenderer.astrarchPhase() != 0; i++) TestHost.run("tick 10");
            TestHost.run("tick 100");
            assertEquals(0, BossBarRenderer.astrarchPhase());
            assertEquals(0, field(BossMusic.class, null, "currentPhase"));

            // The frame: a warp is drawn after the level, through the stand-in's no-op GL.
            int drawn = ScreenWarp.framesDrawn();
            TestHost.run("/melvadex warp 2", "tick 3");
            assertTrue(ScreenWarp.framesDrawn() > drawn);
            assertFalse(ScreenWarp.broken());

            // Every particle type the mod registers is made by its provider and lives out its life.
            List<Particle> made = new ArrayList<>();
            // Each type in BY_ID is wrapped in CWParticleOptions. PETAL is added below as it is,
            // without that wrapper.
            for (var type : ModParticles.BY_ID) {
                made.add(mc.f_91061_.m_107370_(CWParticleOptions.of(type.get()), mc.f_91073_, 34000, 66, 34003,
                        0, 0, 0));
            }
            made.add(mc.f_91061_.m_107370_(ModParticles.PETAL.get(), mc.f_91073_, 34000, 66, 34003, 0, 0, 0));
            // A null here means no provider made that particle.
            for (Particle p : made) assertNotNull(p);
            TestHost.run("tick 300");
            // After 300 ticks a particle that is still alive fails, and the message names its
            // class.
            for (Particle p : made) assertFalse(p.m_107276_(), p.getClass().getName());

            // A veil placed beside the player gives off its motes on the client's ticks (its animateTick).
            for (int x = 33998; x <= 34002; x++) {
                for (int y = 64; y <= 66; y++) TestHost.run("setblock " + x + " " + y + " 33998 melvadex:threshold_veil");
            }
            TestHost.run("tick 100");
            int motes = 0;
            for (Object p : (List<?>) field(ParticleEngine.class, mc.f_91061_, "particles")) {
                double x = (double) field(Particle.class, p, "f_107212_");
                double z = (double) field(Particle.class, p, "f_107214_");
                // Only CWParticles near the wall count: x within a block of its span, z from 33997
                // to 34000.
                if (p instanceof CWParticle && x > 33997 && x < 34004 && z > 33997 && z < 34000) motes++;
            }
            assertTrue(motes > 0, "no motes by the veil");

            // In Aurelia a Blood Moon thickens the terrain fog, eased in over the client ticks.
            TestHost.run("tp 34000.5 64 34000.5 melvadex:aurelia", "/melvadex event blood_moon 60", "tick 200");
            var camera = mc.f_91063_.m_109153_();
            var fog = new ViewportEvent.RenderFog(FogRenderer.FogMode.FOG_TERRAIN, camera.m_167685_(), camera, 1F,
                    0F, 192F, FogShape.CYLINDER);
            // Forge applies fog distances from a RenderFog listener only when the event is
            // cancelled, and post returns true only then.
            assertTrue(MinecraftForge.EVENT_BUS.post(fog));
            // Starting from a far plane of 192, the Blood Moon must bring it under 150.
            assertTrue(fog.getFarPlaneDistance() < 150F, "far plane " + fog.getFarPlaneDistance());
            TestHost.run("/melvadex event clear", "tp 34000.5 64 34000.5 minecraft:overworld", "tick");

            // The journal opens on its key and turns to a tab; a lore tablet opens its page.
            String out = TestHost.run("key key.melvadex.journal", "tick");
            assertTrue(mc.f_91080_ instanceof JournalScreen, out);
            // The point 148, 20 must fall on the tab that sets leaf to 2, so moving the tabs
            // breaks this check.
            TestHost.run("click 148 20", "tick");
            assertEquals(2, field(JournalScreen.class, mc.f_91080_, "leaf"));
            // The journal is closed so the lore tablet's use is not made with it open.
            mc.m_91152_(null);
            out = TestHost.run("setblock 34000 64 34003 melvadex:lore_tablet", "use 34000 64 34003", "tick");
            assertTrue(mc.f_91080_ instanceof LoreScreen, out);
            mc.m_91152_(null);
        } finally {
            mc.m_91152_(null);
            TestHost.run("/melvadex event clear", "tp 34000.5 64 34000.5 minecraft:overworld");
            TestHost.run("setblock 34000 64 34003 minecraft:air", "tick");
            for (int x = 33998; x <= 34002; x++) {
                for (int y = 64; y <= 66; y++) TestHost.run("setblock " + x + " " + y + " 33998 minecraft:air");
            }
        }
    }

    /** The frame shows a boss's bar through BossBarRenderer, and draws Aurelia's sky and clouds through the mod. */
    @Test
    void theFrameDrawsBossBarsAndAureliasSky() throws ReflectiveOperationException {
        ServerPlayer p = TestHost.host().player;
        // The 40 ticks let the awake summon settle before he is looked up.
        TestHost.run("tp 34200.5 64 0.5 minecraft:overworld", "look 0 0", "/melvadex aldric summon awake", "tick 40");
        HollowAldricEntity k = p.m_284548_().m_6443_(HollowAldricEntity.class,
                new AABB(p.m_20183_()).m_82400_(40), e -> e.m_6084_()).get(0);
        try {
            // Hit down to half (where his first phase stops): the client's bar follows, and the mod's renderer
            // shows it at half with the damage dealt.
            for (int i = 0; i < 20 && k.m_21223_() > k.m_21233_() / 2; i++) {
                k.m_6469_(p.m_269291_().m_269075_(p), 1000F);
                TestHost.run("tick 10");
            }
            assertEquals(0.5F, k.m_21223_() / k.m_21233_(), 0.001F);
            Object bar = null;
            for (Object s : ((Map<?, ?>) field(BossBarRenderer.class, null, "STATES")).values()) {
                // The bar states are matched to him by entityId, not by map key.
                if ((int) field(s.getClass(), s, "entityId") == k.m_19879_()) bar = s;
            }
            assertNotNull(bar, "his bar is on the client");
            assertEquals(0.5F, (float) field(bar.getClass(), bar, "shown"), 0.001F);
            // A damage of about half his max health, within 0.5, is expected after falling from
            // full to half.
            assertEquals(k.m_21233_() / 2, (float) field(bar.getClass(), bar, "damage"), 0.5F);
        } finally {
            // The 200 ticks let his bar and body go before the sky checks run.
            TestHost.run("/melvadex aldric kill", "tick 200");
        }

        // Aurelia at midnight: each frame's sky is AureliaSky's (timed while the overlay is on), and the early
        // cloud pass goes through the effects, so Aurelia is not given up on as foreign.
        TestHost.run("tp 34200.5 64 0.5 melvadex:aurelia", "/melvadex sky preset midnight", "/melvadex sky debug on",
                "tick 5");
        try {
            // The midnight preset gives a time of day of 0.5 and a night factor of exactly 1.
            assertEquals(0.5F, SkyState.tod, 0.01F);
            assertEquals(1F, SkyState.night);
            // At least one sky frame counted per tick over the 5 ticks with the overlay on.
            assertTrue((int) field(SkyDebug.class, null, "frames") >= 5);
            // A null here means the cloud pass did not mark Aurelia as foreign.
            assertNull(field(CloudsFirst.class, null, "foreign"));
        } finally {
            TestHost.run("/melvadex sky debug off", "tp 34200.5 64 0.5 minecraft:overworld", "tick");
        }
    }

    /** Every entity type of the mod has a renderer; each renderer is made by its provider and draws its entity or block. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyRegisteredRendererDrawsItsEntity() {
        Minecraft mc = Minecraft.m_91087_();
        TestHost.run("tp 34100.5 64 34100.5 minecraft:overworld", "tick");
        ServerLevel level = TestHost.host().player.m_284548_();
        // One renderer context is shared by every provider below.
        var context = new EntityRendererProvider.Context(new EntityRenderDispatcher(), mc.m_167973_());
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            // Only entity types in the melvadex namespace are required to have a renderer. The
            // loop after that draws every entry in the map.
            if (ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_().equals("melvadex")) {
                assertTrue(ClientHooks.entityRenderers().containsKey(type), type.toString());
            }
        }
        for (var entry : ClientHooks.entityRenderers().entrySet()) {
            EntityRenderer renderer = ((EntityRendererProvider) entry.getValue()).m_174009_(context);
            Entity entity = ((EntityType<?>) entry.getKey()).m_20615_(level);
            entity.m_6034_(34102, 64, 34102);
            // Each entity is added to the level and ticked once before it is drawn.
            level.m_7967_(entity);
            TestHost.run("tick");
            // 0xF000F0 is packed full-bright light: block 15 and sky 15.
            renderer.m_7392_(entity, 0F, 0.5F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
            assertNotNull(renderer.m_5478_(entity), entry.getKey().toString());
            // Discarded after drawing, so the next type spawns at an empty spot.
            entity.m_146870_();
        }
        int x = 34104;
        for (String block : new String[] {"lumen_shrine", "fog_gate", "blade_trap"}) {
            TestHost.run("setblock " + x + " 64 34104 melvadex:" + block, "tick");
            BlockEntity be = level.m_7702_(new BlockPos(x, 64, 34104));
            BlockEntityRenderer renderer = ((BlockEntityRendererProvider) ClientHooks.blockEntityRenderers()
                    .get(be.m_58903_())).m_173570_(new BlockEntityRendererProvider.Context());
            renderer.m_6922_(be, 0.5F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0, 0);
            // The post-increment clears the current block, then moves x one east for the next
            // block.
            TestHost.run("setblock " + x++ + " 64 34104 minecraft:air");
        }
    }

    /**
     * GeckoLib models bake from the mod's files: a model's bone moved by its model code, an armour set's extra
     * bones shown by its slot, and a model whose file is not there fails as GeckoLib does.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void geckoModelsBakeFromTheirFiles() {
        Minecraft mc = Minecraft.m_91087_();
        TestHost.run("tp 34200.5 64 34200.5 minecraft:overworld", "tick");
        ServerLevel level = TestHost.host().player.m_284548_();
        var context = new EntityRendererProvider.Context(new EntityRenderDispatcher(), mc.m_167973_());

        // The construct's eye follows its head pitch (ConstructModels.Construct.setCustomAnimations).
        AstralConstructEntity construct = ModEntities.ASTRAL_CONSTRUCT.get().m_20615_(level);
        construct.m_6034_(34202, 64, 34202);
        level.m_7967_(construct);
        // A pitch of 30 degrees times 0.017453292 (pi / 180) gives about 0.5236 radians, expected
        // on the eye bone within 1e-6.
        construct.m_146926_(30F);
        GeoEntityRenderer renderer = (GeoEntityRenderer) ((EntityRendererProvider) ClientHooks.entityRenderers()
                .get(ModEntities.ASTRAL_CONSTRUCT.get())).m_174009_(context);
        renderer.m_7392_(construct, 0F, 0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
        assertEquals(30F * 0.017453292F, ((GeoBone) renderer.getGeoModel().getBone("eye").orElseThrow()).getRotX(),
                1.0E-6F);
        construct.m_146870_();

        // Worn as a chestplate, an armour set shows its chest bones and the chest pieces over the legs only.
        ItemStack chest = new ItemStack(ModItems.AURELIAN_CHESTPLATE.get());
        List<IClientItemExtensions> extensions = new ArrayList<>();
        // The item passes its client extensions to the consumer, and the armour renderer is taken
        // as the first one.
        chest.m_41720_().initializeClient(extensions::add);
        GeoArmorRenderer armor = (GeoArmorRenderer) extensions.get(0).getHumanoidArmorModel(TestHost.host().player,
                chest, EquipmentSlot.CHEST, new HumanoidModel<>(new ModelPart(Map.of())));
        GeoModel<?> model = armor.getGeoModel();
        // In the chest slot, armorBody and chestRightLeg show, while armorHead and legsBody stay
        // hidden.
        assertFalse(model.getBone("armorBody").orElseThrow().isHidden());
        assertFalse(model.getBone("chestRightLeg").orElseThrow().isHidden());
        assertTrue(model.getBone("armorHead").orElseThrow().isHidden());
        assertTrue(model.getBone("legsBody").orElseThrow().isHidden());

        // A crypt mob whose geometry file is not there: drawing it fails, naming the file.
        HollowChoristerEntity chorister = ModEntities.CHOIR_SKELETON.get().m_20615_(level);
        var missing = new CryptMobRenderer<>(context, new CryptMobModel<HollowChoristerEntity>("no_such_mob", "head"),
                0.4F);
        RuntimeException failure = assertThrows(RuntimeException.class, () -> missing.m_7392_(chorister, 0F, 0F,
                new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0));
        // The message is compared exactly, including the resource path built from the name.
        assertEquals("melvadex:geo/no_such_mob.geo.json: Unable to find model", failure.getMessage());
    }
}
