package com.melvadex.client.story;

import com.melvadex.MelvaDexMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * NPC portraits by convention: {@code textures/gui/portrait/<npc>.png} holds one or more 80-pixel-wide
 * face tiles side by side, one per mood. Missing sheets yield null and the dialogue box draws no face.
 */
public final class Portraits {
    private Portraits() {
    }

    /** A resolved portrait: the sheet and how many mood tiles it holds. */
    public record Sheet(ResourceLocation texture, int moods) {
    }

    /**
     * Missing sheets are cached as empty, so the lookup is not repeated every frame. Only clear()
     * retries them.
     */
    private static final Map<String, Optional<Sheet>> SHEETS = new HashMap<>();

    @Nullable
    public static Sheet of(String npc) {
        return SHEETS.computeIfAbsent(npc, Portraits::load).orElse(null);
    }

    /** Drops the cache so sheets are looked up again. */
    public static void clear() {
        SHEETS.clear();
    }

    private static Optional<Sheet> load(String npc) {
        ResourceLocation at = MelvaDexMod.id("textures/gui/portrait/" + npc + ".png");
        Optional<Resource> file = Minecraft.m_91087_().m_91098_().m_213713_(at);
        if (file.isEmpty()) return Optional.empty();
        // Try-with-resources closes both the stream and the decoded image; only the width is kept.
        try (InputStream in = file.get().m_215507_(); var image = NativeImage.m_85058_(in)) {
            // Width is floor-divided into 80-pixel tiles with at least one, e.g. 240 px gives 3
            // and 50 px gives 1.
            return Optional.of(new Sheet(at, Math.max(1, image.m_85084_() / 80)));
        } catch (Exception e) {
            // A sheet that fails to read is treated like a missing one and draws no face.
            return Optional.empty();
        }
    }
}
