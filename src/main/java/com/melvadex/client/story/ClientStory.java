package com.melvadex.client.story;

import com.melvadex.block.entity.DeedBannerBlockEntity;
import com.melvadex.client.ClientPlayerData;
import com.melvadex.client.screen.DialogueScreen;
import com.melvadex.client.screen.JournalScreen;
import com.melvadex.particle.CWParticleOptions;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Client-side story state: the journal's data, quest tracking for the HUD, deed status, and the motes
 * that rise from completed deeds' banners.
 */
public final class ClientStory {
    private ClientStory() {
    }

    /** A quest to trace in the HUD: which quest, how far along, and where it stands. */
    public record Quest(String id, int state, String name, String step, String giver) {
    }

    private static CompoundTag story() {
        // A missing "Story" tag yields an empty compound, so every reader below sees empty lists
        // rather than null.
        return ClientPlayerData.get().m_128469_("Story");
    }

    /** Quests in state 2 or 3 — the HUD's watch-list. */
    public static List<Quest> inHand() {
        var out = new ArrayList<Quest>();
        // 10 is the NBT compound tag type; a missing or differently typed list reads as empty.
        ListTag list = story().m_128437_("Quests", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag q = list.m_128728_(i);
            int state = q.m_128451_("State");
            if (state == 2 || state == 3) {
                out.add(new Quest(q.m_128461_("Id"), state, q.m_128461_("Name"),
                        q.m_128461_("Step"), q.m_128461_("Giver")));
            }
        }
        return out;
    }

    /** A mark over all quest states AND steps — lets the HUD refresh on actual quest PROGRESS. */
    public static String questsMark() {
        StringBuilder sb = new StringBuilder();
        ListTag list = story().m_128437_("Quests", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag q = list.m_128728_(i);
            // Only entry boundaries are marked with ';', and list order counts: reordering the
            // same quests changes the mark.
            sb.append(q.m_128461_("Id")).append(q.m_128451_("State")).append(q.m_128461_("Step")).append(';');
        }
        return sb.toString();
    }

    public static boolean deed(String id) {
        ListTag list = story().m_128437_("Deeds", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag d = list.m_128728_(i);
            // The first entry with a matching id decides; later duplicates are ignored.
            if (d.m_128461_("Id").equals(id)) return d.m_128471_("Done");
        }
        return false;
    }

    /** A mark over the done deeds — changes whenever another deed is completed. */
    public static String deedsMark() {
        StringBuilder sb = new StringBuilder();
        ListTag list = story().m_128437_("Deeds", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag d = list.m_128728_(i);
            if (d.m_128471_("Done")) sb.append(d.m_128461_("Id")).append(';');
        }
        return sb.toString();
    }

    /** The colour of a done deed; a fixed fallback colour when the deed is pending or unknown. */
    public static int bannerColour(String deed) {
        ListTag list = story().m_128437_("Deeds", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag d = list.m_128728_(i);
            if (d.m_128461_("Id").equals(deed)) {
                return d.m_128471_("Done") ? d.m_128451_("Colour") : 0x8B8494;
            }
        }
        return 0x8B8494;
    }

    /** One mote rising from a done deed's banner. */
    public static void bannerMotes(Level level, net.minecraft.core.BlockPos pos, Direction facing,
                                   String deed, RandomSource random) {
        if (!deed(deed)) return;
        // Stored colours are RGB only; full alpha is forced so the particle is opaque.
        int colour = 0xFF000000 | bannerColour(deed);
        double across = (random.m_188500_() - 0.5) * 0.8;
        double out = 0.28 + random.m_188500_() * 0.12;
        double up = -0.9 + random.m_188500_() * 1.7;
        // Places the mote 0.10 to 0.22 blocks from the block centre, against the facing direction,
        // and up to ±0.4 blocks sideways. Vertically it sits 0.9 below to 0.8 above the block's
        // base.
        double x = pos.m_123341_() + 0.5 - facing.m_122429_() * (0.5 - out) + facing.m_122431_() * across;
        double z = pos.m_123343_() + 0.5 - facing.m_122431_() * (0.5 - out) + facing.m_122429_() * across;
        // One mote in six is a star.
        boolean star = random.m_188503_(6) == 0;
        level.m_7106_(CWParticleOptions.of(star ? (ParticleType) ModParticles.STAR.get()
                        : (ParticleType) ModParticles.MOTE.get(),
                        colour, star ? 0.5F : 0.35F),
                x, pos.m_123342_() + up, z, 0, 0.012 + random.m_188500_() * 0.012, 0);
    }

    /** Asks every loaded banner in the current level to redraw. */
    public static void deedsChanged() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        for (var banner : com.melvadex.block.entity.DeedBannerBlockEntity.LOADED) {
            // LOADED can hold banners from other levels, so only those in the current level are
            // redrawn. Flag 8 asks for an immediate re-render.
            if (banner.m_58904_() == mc.f_91073_) mc.f_91073_.m_7260_(banner.m_58899_(),
                    banner.m_58900_(), banner.m_58900_(), 8);
        }
    }

    /** The deeds board — [Id, Done, Colour]. */
    public static ListTag deeds() {
        return story().m_128437_("Deeds", 10);
    }

    /** Dispatches a story message by kind. */
    public static void handle(int kind, CompoundTag data) {
        Minecraft mc = Minecraft.m_91087_();
        switch (kind) {
            case 0 -> {
                // An open dialogue is updated in place rather than replaced. Kind 1 only closes
                // one that is already open, and unknown kinds are ignored.
                if (mc.f_91080_ instanceof DialogueScreen open) {
                    open.show(data);
                } else {
                    mc.m_91152_(new DialogueScreen(data));
                }
            }
            case 1 -> {
                if (mc.f_91080_ instanceof DialogueScreen open) {
                    open.finish();
                }
            }
            case 2 -> {
                mc.m_91152_(new JournalScreen(data));
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.UI_JOURNAL_OPEN.get(), 1.0F, 0.7F));
            }
            case 3 -> StoryHud.toast(data);
            case 4 -> StoryHud.bark(data);
            default -> {
            }
        }
    }
}
