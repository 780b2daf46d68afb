/*
 * Replaces the baked grass block models (snowy and not) and the dirt model with wrappers that draw
 * Aurelia's extra models only while the client's level is Aurelia. register runs first so that
 * every extra model is baked into the map that wrap later reads. swap installs a Swap only when
 * both the game's model and each of its Aurelia models were found, and otherwise logs a warning
 * and leaves the game's model in place. Swap keeps no per-level state: it checks the dimension
 * again on every quad and particle query.
 */
package com.melvadex.client;

import com.melvadex.MelvaDexMod;
import com.melvadex.world.ModDimensions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Grass and dirt drawn from Aurelia's own models while the player is in Aurelia.
 *
 * <p>The game's grass block (snowy and not) and dirt models are wrapped; outside
 * Aurelia the wrappers draw the originals. Grass and dirt each have four turnings,
 * one picked per block from its random; the snowy grass has a single model.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AureliaGround {
    private AureliaGround() {}

    /** The four turnings of a model, {@code _0} to {@code _3} under {@code block/aurelia/}. */
    private static ResourceLocation[] turnings(String name) {
        // Index i gets the suffix _i, so turnings("dirt") yields the ids for block/aurelia/dirt_0
        // through block/aurelia/dirt_3.
        ResourceLocation[] r = new ResourceLocation[4];
        for (int i = 0; i < 4; i++) r[i] = MelvaDexMod.id("block/aurelia/" + name + "_" + i);
        return r;
    }

    /**
     * register and wrap share these ids, so each one handed to Swap has also been registered as an
     * additional model.
     */
    private static final ResourceLocation[] GRASS = turnings("grass_block");
    private static final ResourceLocation[] DIRT = turnings("dirt");
    private static final ResourceLocation GRASS_SNOW = MelvaDexMod.id("block/aurelia/grass_block_snow");

    @SubscribeEvent
    public static void register(ModelEvent.RegisterAdditional event) {
        // These ids are named by no block state, so registering them is what gets them baked;
        // without it, models.get in baked returns null and nothing is wrapped.
        for (ResourceLocation r : GRASS) event.register(r);
        for (ResourceLocation r : DIRT) event.register(r);
        event.register(GRASS_SNOW);
    }

    @SubscribeEvent
    public static void wrap(ModelEvent.ModifyBakingResult event) {
        // Entries put into this map replace the models the game draws with.
        Map<ResourceLocation, BakedModel> models = event.getModels();

        // The variant string must match the block's state key exactly, or swap finds no original
        // and only logs. The single snowy id becomes a one-entry array, which pick returns without
        // drawing from the random.
        swap(models, new ModelResourceLocation(new ResourceLocation("minecraft", "grass_block"), "snowy=false"),
                baked(models, GRASS));
        swap(models, new ModelResourceLocation(new ResourceLocation("minecraft", "grass_block"), "snowy=true"),
                baked(models, GRASS_SNOW));
        swap(models, new ModelResourceLocation(new ResourceLocation("minecraft", "dirt"), ""), baked(models, DIRT));
    }

    /** All of them, or none. */
    @Nullable
    private static BakedModel[] baked(Map<ResourceLocation, BakedModel> models, ResourceLocation... names) {
        // The method returns at the first missing name, so Swap never receives a partial array and
        // pick can index any entry.
        BakedModel[] out = new BakedModel[names.length];
        for (int i = 0; i < names.length; i++) {
            out[i] = models.get(names[i]);
            if (out[i] == null) { // the game's own model stays
                MelvaDexMod.LOGGER.warn("Aurelia's ground model {} was not baked: the game's own is drawn in Aurelia", names[i]);
                return null;
            }
        }
        return out;
    }

    private static void swap(Map<ResourceLocation, BakedModel> models, ModelResourceLocation key, @Nullable BakedModel[] aurelia) {
        BakedModel original = models.get(key);
        // When aurelia is null, baked has already logged the missing Aurelia model, and this
        // warning adds which key was left as it was.
        if (original == null || aurelia == null) { // nothing to wrap, or nothing to wrap it with
            MelvaDexMod.LOGGER.warn("No model {} to draw Aurelia's ground over", key);
            return;
        }
        // The original stays as the delegate for every query outside Aurelia and for every method
        // Swap does not override.
        models.put(key, new Swap(original, aurelia));
    }

    /** Whether the client's current level is Aurelia. */
    static boolean inAurelia() {
        // A null level, as before joining a world, gives false, so the wrappers draw the game's
        // models.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level != null && level.m_46472_() == ModDimensions.AURELIA;
    }

    static final class Swap extends BakedModelWrapper<BakedModel> {
        private final BakedModel[] aurelia;

        Swap(BakedModel original, BakedModel[] aurelia) {
            super(original);
            this.aurelia = aurelia;
        }

        /** One of the turnings, picked by the block's random. */
        private BakedModel pick(RandomSource random) {
            // Java's remainder keeps the sign of the dividend, so Math.abs keeps the index within
            // 0 to length-1; for a cast value of -7 and four turnings, -7 % 4 is -3 and the index
            // is 3.
            return aurelia.length == 1 ? aurelia[0] : aurelia[Math.abs((int) random.m_188505_() % aurelia.length)];
        }

        @SuppressWarnings("deprecation")
        @Override
        public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, @Nonnull RandomSource random) {
            // Both quad methods pick the same way, and the same random is passed on to the chosen
            // turning.
            return inAurelia() ? pick(random).m_213637_(state, side, random)
                    : super.m_213637_(state, side, random);
        }

        @Override
        @Nonnull
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side,
                                        @Nonnull RandomSource random, @Nonnull ModelData data, @Nullable RenderType renderType) {
            return inAurelia() ? pick(random).getQuads(state, side, random, data, renderType)
                    : super.getQuads(state, side, random, data, renderType);
        }

        @Override
        public TextureAtlasSprite m_6160_() {
            // No random is available here, so the particle sprite always comes from the first
            // turning.
            return inAurelia() ? aurelia[0].m_6160_() : super.m_6160_();
        }

        @Override
        public TextureAtlasSprite getParticleIcon(@Nonnull ModelData data) {
            return inAurelia() ? aurelia[0].getParticleIcon(data) : super.getParticleIcon(data);
        }
    }
}
