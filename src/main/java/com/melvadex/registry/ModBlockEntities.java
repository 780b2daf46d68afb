/*
 * Declares the mod's block entity types in a deferred register under the melvadex namespace. Each
 * entry's supplier runs only when the register fires. It then calls get() on the matching
 * ModBlocks entries, so those blocks must already be registered by then. Most types belong to one
 * block, but the lore tablet type covers three blocks and the npc anchor type covers two.
 */
package com.melvadex.registry;

import com.melvadex.block.entity.BladeTrapBlockEntity;
import com.melvadex.block.entity.BloodAltarBlockEntity;
import com.melvadex.block.entity.DeedBannerBlockEntity;
import com.melvadex.block.entity.FlameVentBlockEntity;
import com.melvadex.block.entity.FogGateBlockEntity;
import com.melvadex.block.entity.LoreTabletBlockEntity;
import com.melvadex.block.entity.LumenShrineBlockEntity;
import com.melvadex.block.entity.NpcAnchorBlockEntity;
import com.melvadex.block.entity.TollstoneBlockEntity;
import com.melvadex.block.entity.WitchAltarBlockEntity;
import com.melvadex.block.entity.ZenithSealBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities
{
    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModBlockEntities()
    {
    }

    /**
     * Must stay above the entries: static fields initialize top to bottom, and each entry calls
     * register on this field.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "melvadex");

    /**
     * Each registry name must be unique within this register; the builder gets the block entity
     * constructor and the blocks allowed to carry it, and is finished with a null argument.
     */
    public static final RegistryObject<BlockEntityType<LumenShrineBlockEntity>> LUMEN_SHRINE = BLOCK_ENTITIES.register(
            "lumen_shrine", () -> BlockEntityType.Builder.m_155273_(LumenShrineBlockEntity::new,
                    ModBlocks.LUMEN_SHRINE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<FogGateBlockEntity>> FOG_GATE = BLOCK_ENTITIES.register(
            "fog_gate", () -> BlockEntityType.Builder.m_155273_(FogGateBlockEntity::new,
                    ModBlocks.FOG_GATE.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<WitchAltarBlockEntity>> WITCH_ALTAR = BLOCK_ENTITIES.register(
            "witch_altar", () -> BlockEntityType.Builder.m_155273_(WitchAltarBlockEntity::new,
                    ModBlocks.WITCH_ALTAR.get()).m_58966_(null));

    /**
     * One type serves the lore tablet, notice board and letter blocks, so all three are valid
     * blocks for a LoreTabletBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<LoreTabletBlockEntity>> LORE_TABLET = BLOCK_ENTITIES.register(
            "lore_tablet", () -> BlockEntityType.Builder.m_155273_(LoreTabletBlockEntity::new,
                    ModBlocks.LORE_TABLET.get(), ModBlocks.NOTICE_BOARD.get(), ModBlocks.LETTER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ZenithSealBlockEntity>> ZENITH_SEAL = BLOCK_ENTITIES.register(
            "zenith_seal", () -> BlockEntityType.Builder.m_155273_(ZenithSealBlockEntity::new,
                    ModBlocks.ZENITH_SEAL.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<FlameVentBlockEntity>> FLAME_VENT = BLOCK_ENTITIES.register(
            "flame_vent", () -> BlockEntityType.Builder.m_155273_(FlameVentBlockEntity::new,
                    ModBlocks.FLAME_VENT.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BladeTrapBlockEntity>> BLADE_TRAP = BLOCK_ENTITIES.register(
            "blade_trap", () -> BlockEntityType.Builder.m_155273_(BladeTrapBlockEntity::new,
                    ModBlocks.BLADE_TRAP.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<BloodAltarBlockEntity>> BLOOD_ALTAR = BLOCK_ENTITIES.register(
            "blood_altar", () -> BlockEntityType.Builder.m_155273_(BloodAltarBlockEntity::new,
                    ModBlocks.BLOOD_ALTAR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<TollstoneBlockEntity>> TOLLSTONE = BLOCK_ENTITIES.register(
            "tollstone", () -> BlockEntityType.Builder.m_155273_(TollstoneBlockEntity::new,
                    ModBlocks.TOLLSTONE.get()).m_58966_(null));

    /**
     * The registry name and class describe the anchor role, while the valid blocks are the candle
     * shrine and resident seat; neither block has a block entity type of its own in this register.
     */
    public static final RegistryObject<BlockEntityType<NpcAnchorBlockEntity>> NPC_ANCHOR = BLOCK_ENTITIES.register(
            "npc_anchor", () -> BlockEntityType.Builder.m_155273_(NpcAnchorBlockEntity::new,
                    ModBlocks.CANDLE_SHRINE.get(), ModBlocks.RESIDENT_SEAT.get()).m_58966_(null));

    /**
     * Like every entry here, this takes effect only once BLOCK_ENTITIES itself is registered.
     */
    public static final RegistryObject<BlockEntityType<DeedBannerBlockEntity>> DEED_BANNER = BLOCK_ENTITIES.register(
            "deed_banner", () -> BlockEntityType.Builder.m_155273_(DeedBannerBlockEntity::new,
                    ModBlocks.DEED_BANNER.get()).m_58966_(null));
}
