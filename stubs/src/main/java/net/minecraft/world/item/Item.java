// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item (+ Forge's item hooks): only what MelvaDex calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An item kind. The overridable methods are what ItemStack delegates to; the defaults are the plain item's
 * behaviour, and a food item (Properties.food) is eaten: using it starts eating, finishing feeds the player.
 */
public class Item implements ItemLike {
    /** BASE_ATTACK_DAMAGE_UUID: the id of every weapon's main-hand damage modifier, so one replaces another. */
    protected static final UUID f_41374_ =
            UUID.nameUUIDFromBytes("weapon attack damage".getBytes(StandardCharsets.UTF_8));
    /** BASE_ATTACK_SPEED_UUID: likewise for attack speed. */
    protected static final UUID f_41375_ =
            UUID.nameUUIDFromBytes("weapon attack speed".getBytes(StandardCharsets.UTF_8));

    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    /** asItem. */
    @Override
    public Item m_5456_() {
        return this;
    }

    /** getDefaultInstance: a stack of one. */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** getMaxStackSize. */
    public int m_41459_() {
        return maxStackSize;
    }

    /** The durability; 0 for an item that does not wear. */
    int maxDamage() {
        return maxDamage;
    }

    /** getDescriptionId: {@code item.<namespace>.<path>} from the registry id. */
    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getDescriptionId for a stack. */
    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    /** getName(stack): the name a stack of this item shows when it has no custom name. */
    public Component m_7626_(ItemStack stack) {
        return Component.m_237115_(m_5671_(stack));
    }

    /** getDescription: the translated name. */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    /**
     * use: right-click with the item. A food starts being eaten (whatever the hunger bar: the host keeps no
     * "can eat" check); anything else passes.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (food == null) {
            return InteractionResultHolder.m_19098_(stack);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** useOn: right-click on a block. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /**
     * finishUsingItem: called when the use duration has run out. A food feeds a player (nutrition and
     * saturation), gives its effects by their chances, and one is eaten unless the player is creative.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (food == null) {
            return stack;
        }
        if (entity instanceof Player player) {
            player.m_36324_().m_38707_(food.m_38744_(), food.m_38745_());
        }
        if (!level.f_46443_) {
            for (FoodProperties.Effect effect : food.effects()) {
                if (level.f_46441_.m_188501_() < effect.chance()) {
                    entity.m_7292_(effect.effect().get());
                }
            }
        }
        if (!(entity instanceof Player player && player.m_7500_())) {
            stack.m_41774_(1);
        }
        return stack;
    }

    /** releaseUsing: the use key is let go early, {@code timeLeft} ticks before the end. */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** onUseTick: each tick while in use, with the ticks left. */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remaining) {
    }

    /** inventoryTick: each tick while in an entity's inventory. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    /** hurtEnemy: after the holder hits {@code target}; true when the hit counts as a use of the item. */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    /** interactLivingEntity: right-click on an entity. */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** getUseDuration: ticks a use lasts (a food 32); 0 for an item that is not held in use. */
    public int m_8105_(ItemStack stack) {
        return food == null ? 0 : 32;
    }

    /** getUseAnimation. */
    public UseAnim m_6164_(ItemStack stack) {
        return food == null ? UseAnim.NONE : UseAnim.EAT;
    }

    /** appendHoverText: tooltip lines under the name. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** isFoil: the enchanted glint. */
    public boolean m_5812_(ItemStack stack) {
        return false;
    }

    /** isBarVisible: the durability bar shows when the stack is worn. */
    public boolean m_142522_(ItemStack stack) {
        return stack.m_41773_() > 0;
    }

    /** getBarWidth: 0..13 pixels of durability left. */
    public int m_142158_(ItemStack stack) {
        return Math.round(13.0F - stack.m_41773_() * 13.0F / Math.max(1, maxDamage));
    }

    /** getBarColor: green to red as the stack wears. */
    public int m_142159_(ItemStack stack) {
        float left = Math.max(0.0F, (maxDamage - (float) stack.m_41773_()) / Math.max(1, maxDamage));
        return Math.round(255 * (1.0F - left)) << 16 | Math.round(255 * left) << 8;
    }

    /** isValidRepairItem: whether {@code repair} mends this item in an anvil. */
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return false;
    }

    /** getEnchantmentValue. */
    public int m_6473_() {
        return 0;
    }

    /** getDefaultAttributeModifiers: what the item adds to its holder's attributes in that slot. */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /** getDestroySpeed. */
    public float m_8102_(ItemStack stack, BlockState state) {
        return 1.0F;
    }

    /** isCorrectToolForDrops. */
    public boolean m_8096_(BlockState state) {
        return false;
    }

    /** Forge: the attribute modifiers of this stack in that slot; by default the item's own. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    /** Forge: client rendering extensions; nothing is drawn here, so nothing asks for them. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /** Forge: the holder swings; true cancels the swing. */
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) {
        return false;
    }

    /** Forge: whether changing the held stack replays the equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    /** Forge: whether the item can do a tool action (dig, strip, ...). */
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return false;
    }

    /** Forge: furnace fuel ticks; -1 leaves it to the game (not a fuel here). */
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> type) {
        return -1;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** The item's settings, chained when it is made. */
    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        @Nullable
        private FoodProperties food;

        /** stacksTo. */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }

        /** rarity: only the name's colour, which nothing shows here. */
        public Properties m_41497_(Rarity rarity) {
            return this;
        }

        /** fireResistant: only matters to burning item entities, which nothing here burns. */
        public Properties m_41486_() {
            return this;
        }

        /** durability: the item wears out after that many uses and no longer stacks. */
        public Properties m_41503_(int durability) {
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }

        /** food. */
        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }

        /** Durability from a tier or material, unless the Properties set their own. */
        Properties defaultDurability(int durability) {
            return maxDamage == 0 ? m_41503_(durability) : this;
        }
    }
}
