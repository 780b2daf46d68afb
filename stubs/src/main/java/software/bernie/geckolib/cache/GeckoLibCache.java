// Stand-in for GeckoLib 4's software.bernie.geckolib.cache.GeckoLibCache: only what MelvaDex calls.
package software.bernie.geckolib.cache;

import com.eliotlash.mclib.math.Constant;
import com.eliotlash.mclib.math.IValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.keyframe.BoneAnimation;
import software.bernie.geckolib.core.keyframe.Keyframe;
import software.bernie.geckolib.core.keyframe.KeyframeStack;
import software.bernie.geckolib.loading.object.BakedAnimations;

import javax.annotation.Nullable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The baked model and animation files by resource location: every {@code geo/**.geo.json} and
 * {@code animations/**.animation.json} of the client's resources, read and baked once, the first time either
 * map is asked for. A model's bones keep their name, parent, pivot and rotation (cubes are not read); an
 * animation its name, length (ticks), loop and per-bone keyframes.
 */
public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedAnimations> ANIMATIONS = new HashMap<>();
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    private static boolean loaded;

    private GeckoLibCache() {
    }

    public static Map<ResourceLocation, BakedAnimations> getBakedAnimations() {
        load();
        return ANIMATIONS;
    }

    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        load();
        return MODELS;
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        bakeAll(resources, "geo", ".geo.json", MODELS, GeckoLibCache::bakeModel);
        bakeAll(resources, "animations", ".animation.json", ANIMATIONS, GeckoLibCache::bakeAnimations);
    }

    private static <T> void bakeAll(ResourceManager resources, String directory, String suffix,
            Map<ResourceLocation, T> into, Function<JsonObject, T> baker) {
        for (Map.Entry<ResourceLocation, Resource> file
                : resources.m_214159_(directory, location -> location.m_135815_().endsWith(suffix)).entrySet()) {
            try (Reader reader = new InputStreamReader(file.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                into.put(file.getKey(), baker.apply(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                throw new RuntimeException(file.getKey() + ": Unable to load", e);
            }
        }
    }

    /**
     * The first geometry of a {@code minecraft:geometry} file, its bones linked to their parents. The pivot's
     * x and the rotation's x and y are flipped to the bone's axes (the rotation in radians), as the mod's
     * models read them against their degrees.
     */
    private static BakedGeoModel bakeModel(JsonObject json) {
        JsonObject geometry = json.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, List<JsonObject>> children = new LinkedHashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject bone = element.getAsJsonObject();
            String parent = bone.has("parent") ? bone.get("parent").getAsString() : "";
            children.computeIfAbsent(parent, key -> new ArrayList<>()).add(bone);
        }
        List<GeoBone> top = new ArrayList<>();
        for (JsonObject bone : children.getOrDefault("", List.of())) {
            top.add(bakeBone(null, bone, children));
        }
        return new BakedGeoModel(top);
    }

    private static GeoBone bakeBone(@Nullable GeoBone parent, JsonObject json, Map<String, List<JsonObject>> children) {
        GeoBone bone = new GeoBone(parent, json.get("name").getAsString());
        float[] pivot = vector(json.get("pivot"));
        float[] rotation = boneRotation(vector(json.get("rotation")));
        bone.updatePivot(-pivot[0], pivot[1], pivot[2]);
        bone.updateRotation(rotation[0], rotation[1], rotation[2]);
        bone.resetStateChanges();
        bone.saveInitialSnapshot();
        for (JsonObject child : children.getOrDefault(bone.getName(), List.of())) {
            bone.getChildBones().add(bakeBone(bone, child, children));
        }
        return bone;
    }

    /**
     * The animations of a file: {@code loop} true (loops), "hold_on_last_frame" or absent/false (plays once);
     * {@code animation_length} in seconds (else the last keyframe's time).
     */
    private static BakedAnimations bakeAnimations(JsonObject json) {
        Map<String, Animation> animations = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            JsonElement loop = animation.get("loop");
            Animation.LoopType loopType = loop == null ? Animation.LoopType.PLAY_ONCE
                    : "hold_on_last_frame".equals(loop.getAsString()) ? Animation.LoopType.HOLD_ON_LAST_FRAME
                    : loop.getAsBoolean() ? Animation.LoopType.LOOP : Animation.LoopType.PLAY_ONCE;
            double[] last = {0};
            List<BoneAnimation> bones = new ArrayList<>();
            if (animation.has("bones")) {
                for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
                    JsonObject channels = bone.getValue().getAsJsonObject();
                    bones.add(new BoneAnimation(bone.getKey(), keyframes(channels.get("rotation"), true, last),
                            keyframes(channels.get("position"), false, last),
                            keyframes(channels.get("scale"), false, last)));
                }
            }
            double seconds = animation.has("animation_length")
                    ? animation.get("animation_length").getAsDouble() : last[0];
            animations.put(entry.getKey(), new Animation(entry.getKey(), seconds * 20, loopType,
                    bones.toArray(new BoneAnimation[0])));
        }
        return new BakedAnimations(animations);
    }

    /**
     * One channel's keyframes, each lasting from the one before (ticks) and moving from its value to its own:
     * a plain vector is one keyframe at time 0, an object maps times (seconds) to vectors (or {"vector": ...}).
     * Rotations are baked as the bone reads them (radians, x and y flipped).
     */
    private static KeyframeStack<Keyframe<IValue>> keyframes(@Nullable JsonElement channel, boolean rotation,
            double[] last) {
        List<List<Keyframe<IValue>>> axes = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        if (channel != null) {
            Map<Double, JsonElement> frames = new TreeMap<>();
            if (channel.isJsonObject()) {
                for (Map.Entry<String, JsonElement> frame : channel.getAsJsonObject().entrySet()) {
                    JsonElement value = frame.getValue();
                    frames.put(Double.parseDouble(frame.getKey()),
                            value.isJsonObject() ? value.getAsJsonObject().get("vector") : value);
                }
            } else {
                frames.put(0.0, channel);
            }
            double time = 0;
            float[] before = null;
            for (Map.Entry<Double, JsonElement> frame : frames.entrySet()) {
                float[] value = rotation ? boneRotation(vector(frame.getValue())) : vector(frame.getValue());
                for (int axis = 0; axis < 3; axis++) {
                    axes.get(axis).add(new Keyframe<>((frame.getKey() - time) * 20,
                            new Constant(before == null ? value[axis] : before[axis]), new Constant(value[axis])));
                }
                time = frame.getKey();
                before = value;
            }
            last[0] = Math.max(last[0], time);
        }
        return new KeyframeStack<>(axes.get(0), axes.get(1), axes.get(2));
    }

    /** Degrees about x, y and z as a bone's rotation: radians, x and y flipped. */
    private static float[] boneRotation(float[] degrees) {
        return new float[] {(float) Math.toRadians(-degrees[0]), (float) Math.toRadians(-degrees[1]),
                (float) Math.toRadians(degrees[2])};
    }

    /** An [x, y, z] array (a single number for all three; absent is zero). */
    private static float[] vector(@Nullable JsonElement element) {
        if (element == null) {
            return new float[3];
        }
        if (element.isJsonPrimitive()) {
            float value = element.getAsFloat();
            return new float[] {value, value, value};
        }
        JsonArray array = element.getAsJsonArray();
        return new float[] {array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }
}
