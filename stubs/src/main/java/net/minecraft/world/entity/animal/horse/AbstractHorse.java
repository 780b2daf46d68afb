// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.horse.AbstractHorse: only what MelvaDex calls.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A rideable horse: tamed state, owner, saddle and the rider. */
public abstract class AbstractHorse extends Animal implements OwnableEntity {
    private boolean tamed;
    private boolean saddled;
    @Nullable
    private UUID owner;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /** createBaseHorseAttributes: jump strength, 53 health, 0.225 speed. */
    public static AttributeSupplier.Builder m_30627_() {
        return Mob.m_21552_().m_22266_(Attributes.f_22288_).m_22268_(Attributes.f_22276_, 53.0)
                .m_22268_(Attributes.f_22279_, 0.225);
    }

    /** setTamed. */
    public void m_30651_(boolean tamed) {
        this.tamed = tamed;
    }

    /** setOwnerUUID. */
    public void m_30586_(@Nullable UUID owner) {
        this.owner = owner;
    }

    @Override
    @Nullable
    public UUID m_21805_() {
        return owner;
    }

    /** equipSaddle(sound). */
    public void m_5853_(@Nullable SoundSource source) {
        // Only a flag is set and the source is ignored; the public class puts a saddle into the
        // horse's inventory and plays its sound when a source is given.
        this.saddled = true;
    }

    /** doPlayerRide: the player mounts. */
    protected void m_6835_(Player player) {
        if (!m_9236_().f_46443_) {
            player.m_146922_(m_146908_());
            player.m_146926_(m_146909_());
            player.m_20329_(this);
        }
    }

    /** openCustomInventoryScreen. */
    public void m_213583_(Player player) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tame", tamed);
        // The public class saves the saddle as an item compound under SaddleItem rather than as
        // this flag.
        tag.m_128379_("Saddle", saddled);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.tamed = tag.m_128471_("Tame");
        this.saddled = tag.m_128471_("Saddle");
        if (tag.m_128441_("Owner")) {
            this.owner = tag.m_128342_("Owner");
        }
    }
}
