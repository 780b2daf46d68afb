package com.melvadex.block.entity;

import com.melvadex.block.hearth.ResidentSeatBlock;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.entity.npc.NpcEntity;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModBlocks;
import com.melvadex.story.Ctx;
import com.melvadex.story.Presence;
import com.melvadex.story.StoryContent;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The generic point an NPC can be summoned to. Which NPC comes here and in
 * which place kind is taken from the story data for the seat.
 *
 * The server decides who should be here and when: the seat's resident answers
 * to its NPC's presence gate and the resident's own gate; a candle shrine calls
 * the wayfarer whenever wayfarerAtChapels is on. An NPC of that id already free
 * within 12 blocks is adopted instead of calling a new one. An owned NPC is told
 * to leave after 8 checks in a row without an eligible player nearby. The seat
 * is draped while no NPC is due here. The owned NPC is not saved.
 */
public class NpcAnchorBlockEntity extends BlockEntity {

    private String seat = "";
    /** A place kind for the call. Empty = resolve from the block and the seat data. */
    private String place = "";
    /**
     * Never written to the tag, so this is null after a reload, and the first check adopts a
     * nearby NPC of the same id instead of calling a second one.
     */
    @Nullable private UUID current; // the NPC this anchor currently owns
    /**
     * Counts consecutive checks with no eligible player. It is reset whenever one is found or a
     * new NPC is owned.
     */
    private int empty;

    public NpcAnchorBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.NPC_ANCHOR.get(), pos, state);
    }

    public void setSeat(String seat) {
        this.seat = seat == null ? "" : seat;
        m_6596_();
    }

    public String seat() {
        return seat;
    }

    public void setPlace(String place) {
        this.place = place == null ? "" : place;
        m_6596_();
    }

    /** True when this particular NPC is the one this anchor owns. */
    public boolean claims(NpcEntity entity) {
        // False while nothing is owned.
        return entity.m_20148_().equals(current);
    }

    /** The living NPC this block currently owns, or null. */
    @Nullable
    public NpcEntity present() {
        // Null on the client; ownership is only resolved on a server level.
        if (current == null || !(f_58857_ instanceof ServerLevel sl)) return null;
        return sl.m_8791_(current) instanceof NpcEntity e && e.m_6084_() ? e : null;
    }

    @Nullable
    private String who() {
        // A candle shrine ignores the seat entirely.
        if (m_58900_().m_60713_(ModBlocks.CANDLE_SHRINE.get())) {
            return MelvaDexConfig.WAYFARER_AT_CHAPELS.get() ? "wayfarer" : null;
        }
        StoryContent.ResidentDef r = StoryContent.resident(seat);
        return r == null ? null : r.npc();
    }

    /** The call's setting: an explicit place wins, then "church" for a candle
     *  shrine, then the seat's resident place, else "castle". */
    private String placeKind() {
        if (!place.isEmpty()) return place;
        if (m_58900_().m_60713_(ModBlocks.CANDLE_SHRINE.get())) return "church";
        StoryContent.ResidentDef r = StoryContent.resident(seat);
        return r == null ? "castle" : r.place();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  NpcAnchorBlockEntity be) {
        // Runs once every 20 ticks. Adding the position spreads anchors over different ticks so
        // they don't all check on the same one.
        if ((level.m_46467_() + pos.m_121878_()) % 20 != 0 || !(level instanceof ServerLevel sl)) return;
        String who = be.who();
        StoryContent.NpcDef def = who == null ? null : StoryContent.npc(who);
        // Drape the seat whenever no NPC is due at this anchor.
        if (state.m_61138_(ResidentSeatBlock.DRAPED)) {
            boolean drape = (def == null);
            // The state is only set when it differs, so an unchanged seat causes no block update.
            if (state.m_61143_(ResidentSeatBlock.DRAPED) != drape) {
                state = state.m_61124_(ResidentSeatBlock.DRAPED, drape);
                level.m_7731_(pos, state, 3);
            }
        }
        NpcEntity here = be.present();
        if (def == null) {
            if (here != null) here.leave();
            be.current = null;
            return;
        }
        StoryContent.ResidentDef comp = be.seat.isEmpty() ? null
            : StoryContent.resident(be.seat);
        Vec3 c = Vec3.m_82512_(pos);
        boolean near = false, summonable = false;
        for (ServerPlayer p : sl.m_6907_()) {
            double d2 = p.m_20238_(c);
            // These are squared distances. 4096 is 64 blocks, the range that keeps an owned NPC;
            // 1024 is 32 blocks, the range needed to call or adopt one.
            if (p.m_5833_() || d2 > 4096) continue;
            Ctx ctx = Ctx.of(p, who);
            if (!def.present().test(ctx)) continue;
            if (comp != null && !comp.when().test(ctx)) continue; // the resident's own gate
            summonable = true;
            near |= d2 <= 1024;
        }
        if (here != null) {
            // At 8 checks of 20 ticks each, an owned NPC leaves about 160 ticks after the last
            // eligible player goes out of range or fails a gate.
            be.empty = summonable ? 0 : be.empty + 1;
            if (be.empty >= 8) { here.leave(); be.current = null; be.empty = 0; }
            return;
        }
        // Reached only when the owned NPC is gone or dead, so the stale id is dropped before
        // adopting or calling.
        be.current = null;
        if (!near) return; // nobody close enough to answer a call
        // Adopt a free NPC of this id already within 12 blocks, so two don't walk in.
        for (NpcEntity e : sl.m_45976_(NpcEntity.class, new AABB(pos).m_82400_(12))) {
            // An NPC already tied to another anchor is never taken over.
            if (e.m_6084_() && e.npcId().equals(who) && !e.isPlaced()
                    && e.phase() != 2 && (e.anchor() == null || e.anchor().equals(pos))) {
                be.current = e.m_20148_();
                return;
            }
        }
        // Otherwise call one to a free spot beside the block.
        Direction facing = state.m_61138_(HorizontalDirectionalBlock.f_54117_)
            ? state.m_61143_(HorizontalDirectionalBlock.f_54117_)
            : Direction.SOUTH;
        Vec3 spot = Presence.spotBeside(sl, pos, facing);
        if (spot == null) return; // no spot to stand on: try again on a later check
        NpcEntity e = Presence.call(sl, who, spot, facing.m_122435_(), be.placeKind(), pos);
        // A failed call leaves current null, so the next check tries again.
        if (e != null) { be.current = e.m_20148_(); be.empty = 0; }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Empty values are left out of the tag.
        if (!seat.isEmpty()) tag.m_128359_("Seat", seat);
        if (!place.isEmpty()) tag.m_128359_("Place", place);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.seat = tag.m_128461_("Seat");
        this.place = tag.m_128461_("Place");
    }
}
