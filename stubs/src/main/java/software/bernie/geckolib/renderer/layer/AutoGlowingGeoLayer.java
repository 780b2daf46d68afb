// Stand-in for GeckoLib 4's software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer: only what MelvaDex calls.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Redraws the model full-bright with its {@code _glowmask} texture. */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    /**
     * Draws nothing here; GeckoLib's version redraws the model full-bright.
     */
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    /** The glow render type: the texture's {@code _glowmask} sibling, drawn as eyes. */
    protected RenderType getRenderType(T animatable) {
        ResourceLocation texture = getRenderer().getTextureLocation(animatable);
        String path = texture.m_135815_();
        String glow = path.endsWith(".png") ? path.substring(0, path.length() - 4) + "_glowmask.png" : path;
        return RenderType.m_110488_(new ResourceLocation(texture.m_135827_(), glow));
    }
}
