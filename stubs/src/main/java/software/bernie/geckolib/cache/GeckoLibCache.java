// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.GeckoLibCache: only what MelvaDex calls.
package software.bernie.geckolib.cache;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.loading.object.BakedAnimations;

import java.util.HashMap;
import java.util.Map;

/**
 * The loaded animation and model files by resource location. No geometry or animation JSON is loaded here,
 * so both start empty.
 */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedAnimations> ANIMATIONS = new HashMap<>();
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();

    private GeckoLibCache() {
    }

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        return ANIMATIONS;
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return MODELS;
    }
}
