// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.DimensionSpecialEffects: only what MelvaDex calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import javax.annotation.Nullable;
import java.util.HashMap;
import java.util.Map;

/**
 * How a dimension's sky looks: cloud height, sky type, fog colour; registered by dimension type effects id
 * (RegisterDimensionSpecialEffectsEvent), the overworld's otherwise.
 */
public abstract class DimensionSpecialEffects {
    private static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private static final DimensionSpecialEffects OVERWORLD = new OverworldEffects();

    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    /** The kind of sky drawn. */
    public enum SkyType {
        NONE,
        NORMAL,
        END
    }

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap,
            boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** Registers the effects for a dimension type effects id. */
    public static void register(ResourceLocation id, DimensionSpecialEffects effects) {
        EFFECTS.put(id, effects);
    }

    /** The effects registered for that id, else the overworld's. */
    public static DimensionSpecialEffects forDimension(ResourceLocation id) {
        return EFFECTS.getOrDefault(id, OVERWORLD);
    }

    /** getBrightnessDependentFogColor. */
    public abstract Vec3 m_5927_(Vec3 fogColor, float brightness);

    /** isFoggyAt. */
    public abstract boolean m_5781_(int x, int z);

    /** getSunriseColor: the sunrise glow (r, g, b, a), or null outside sunrise and sunset. */
    @Nullable
    public float[] m_7518_(float timeOfDay, float partialTicks) {
        return null;
    }

    /** getCloudHeight. */
    public float m_108871_() {
        return cloudLevel;
    }

    /** Draws the sky itself; true when it did (the game's sky is then skipped). */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera,
            Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        return false;
    }

    /** Draws the clouds itself; true when it did. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX,
            double camY, double camZ, Matrix4f projectionMatrix) {
        return false;
    }

    /** Adjusts one lightmap colour. */
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker,
            float skyLight, int pixelX, int pixelY, Vector3f colors) {
    }

    /** The overworld's effects. */
    private static final class OverworldEffects extends DimensionSpecialEffects {
        OverworldEffects() {
            super(192.0F, true, SkyType.NORMAL, false, false);
        }

        @Override
        public Vec3 m_5927_(Vec3 fogColor, float brightness) {
            return fogColor.m_82542_(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F,
                    brightness * 0.91F + 0.09F);
        }

        @Override
        public boolean m_5781_(int x, int z) {
            return false;
        }
    }
}
