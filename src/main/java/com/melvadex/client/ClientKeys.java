/*
 * Declares the weapon skill and journal key mappings. Registration registers both on the mod bus,
 * and Input reads them at the end of each client tick on the Forge bus, sending one ActionPacket
 * per press. Both nested classes use the same static fields, so the mappings read in Input are the
 * registered ones.
 */
package com.melvadex.client;

import com.melvadex.network.ActionPacket;
import com.melvadex.network.CWNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Key bindings for the weapon skill and the journal: registered on the mod bus,
 * and read each client tick, when they are sent to the server as actions.
 */
public final class ClientKeys {
    /**
     * Both mappings share this category key.
     */
    public static final String CATEGORY = "key.categories.melvadex";

    /**
     * The IN_GAME conflict context applies to both; R and J are only the defaults, which the
     * player can rebind.
     */
    public static final KeyMapping WEAPON_SKILL = new KeyMapping(
            "key.melvadex.weapon_skill", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);
    public static final KeyMapping JOURNAL = new KeyMapping(
            "key.melvadex.journal", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    private ClientKeys() {}

    /** The skill's key, as the player set it. */
    public static String skillKeyName() {
        // The name is read from the mapping on each call, so text that uses it follows any
        // rebinding.
        return WEAPON_SKILL.m_90863_().getString();
    }

    @Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(WEAPON_SKILL);
            event.register(JOURNAL);
        }
    }

    @Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class Input {
        private Input() {}

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so each key is read once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            // The loop drains every queued press. Presses made while either check fails are still
            // drained, so they are dropped instead of being sent later.
            while (WEAPON_SKILL.m_90859_()) {
                if (mc.f_91074_ != null && mc.f_91080_ == null) {
                    // Action 3 stands for the skill and action 8 for the journal, each with
                    // argument 0; the server must read these numbers the same way.
                    CWNetwork.sendToServer(ActionPacket.of(3, 0));
                }
            }
            while (JOURNAL.m_90859_()) {
                if (mc.f_91074_ != null && mc.f_91080_ == null) {
                    CWNetwork.sendToServer(ActionPacket.of(8, 0));
                }
            }
        }
    }
}
