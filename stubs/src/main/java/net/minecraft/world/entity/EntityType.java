// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType: only what MelvaDex calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: its factory, category, size and flags. Vanilla constants register themselves by id. */
public class EntityType<T extends Entity> {
    /** minecraft:player (no factory: players are made by the server). */
    public static final EntityType<Player> f_20532_ = vanilla("player",
            new EntityType<>(null, MobCategory.MISC, EntityDimensions.m_20395_(0.6F, 1.8F), false));
    /** minecraft:sheep, a plain grazing animal here. */
    public static final EntityType<Animal> f_20520_ = vanilla("sheep",
            new EntityType<>(Grazer::new, MobCategory.CREATURE, EntityDimensions.m_20395_(0.9F, 1.3F), false));
    /** minecraft:item. */
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item",
            new EntityType<>(ItemEntity::new, MobCategory.MISC, EntityDimensions.m_20395_(0.25F, 0.25F), false));
    /** minecraft:experience_orb. */
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb",
            new EntityType<>(ExperienceOrb::new, MobCategory.MISC, EntityDimensions.m_20395_(0.5F, 0.5F), false));
    /** minecraft:marker. */
    public static final EntityType<Marker> f_147036_ = vanilla("marker",
            new EntityType<>(Marker::new, MobCategory.MISC, EntityDimensions.m_20395_(0.0F, 0.0F), false));

    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    @Nullable
    private String descriptionId;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
                      boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** getKey: the registry id. */
    @Nullable
    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /** create(level): a new entity of this type, not yet added to the level. */
    @Nullable
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** getCategory. */
    public MobCategory m_20674_() {
        return category;
    }

    /** getDimensions. */
    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** getAABB(x, y, z): the box an entity of this type would fill standing there. */
    public AABB m_20585_(double x, double y, double z) {
        return dimensions.m_20384_(x, y, z);
    }

    /** fireImmune. */
    public boolean m_20672_() {
        return fireImmune;
    }

    /** getDescriptionId: entity.namespace.path. */
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = m_20613_(this);
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }

    /** getDescription. */
    public Component m_20676_() {
        return Component.m_237115_(m_20675_());
    }

    @Override
    public String toString() {
        ResourceLocation id = m_20613_(this);
        return id == null ? "EntityType[unregistered]" : id.toString();
    }

    /** Makes an entity of a type (EntityType.EntityFactory). */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        /** create(type, level). */
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Builds an EntityType (EntityType.Builder). */
    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of(factory, category). */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized(width, height). */
        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        /** fireImmune. */
        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        /** noSummon (no summon command here). */
        public Builder<T> m_20698_() {
            return this;
        }

        /** noSave. */
        public Builder<T> m_20716_() {
            return this;
        }

        /** clientTrackingRange (no network here). */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** updateInterval (no network here). */
        public Builder<T> m_20717_(int interval) {
            return this;
        }

        /** Forge: setShouldReceiveVelocityUpdates (no network here). */
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        /** build(name). */
        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, fireImmune);
        }
    }

    /** The sheep here: an animal that stands and grazes. */
    private static final class Grazer extends Animal {
        Grazer(EntityType<? extends Animal> type, Level level) {
            super(type, level);
        }

        @Override
        @Nullable
        public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
            return null;
        }
    }
}
