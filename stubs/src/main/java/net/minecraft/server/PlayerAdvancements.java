// Stand-in for Minecraft 1.20.1's net.minecraft.server.PlayerAdvancements: only what MelvaDex calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AdvancementEvent;

/** One player's advancement progress (the server keeps it for the player, whatever object stands for it). */
public class PlayerAdvancements {
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** setPlayer: the player's new object (respawn, login) now earns these. */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    /** getOrStartProgress. */
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    /** award(advancement, criterion): true when the criterion was newly granted; the last one earns it. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress of = m_135996_(advancement);
        boolean wasDone = of.m_8193_();
        boolean granted = of.grant(criterion);
        if (granted && !wasDone && of.m_8193_()) {
            System.out.println("[host] advancement made: " + advancement.m_138327_());
            MinecraftForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        }
        return granted;
    }
}
