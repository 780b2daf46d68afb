/*
 * Holds one player's progress and saves it to NBT: known shrines and the last one used, flask
 * charges with their cap and potency, tear attunement, an optional return point, string flags,
 * visited regions and a nested story object. Attuning tears raises the flask cap and potency, but
 * charges only reach a higher cap on the next refillFlasks. save and load mirror each other over
 * the same tag keys, and copyFrom reuses them. clientView builds a smaller tag with flask counts,
 * the tear count and shrine ids and positions.
 */
package com.melvadex.player;

import com.melvadex.story.StoryData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Per-player Aurelia game state: shrine rest points, flask charges, tear
 * attunement, return point, story data, progression flags and visited regions.
 * Saved to and loaded from NBT, with a reduced view for clients.
 */
public class AureliaPlayerData
{
    public static final int BASE_FLASKS = 3;
    public static final int MAX_FLASKS = 10;

    /** A saved shrine: id, display name and location. */
    public record Shrine(String id, String name, ResourceKey<Level> dimension, BlockPos pos)
    {
        /**
         * Stores the dimension as its location string and the position as a nested tag; load
         * reverses this under the same four keys.
         */
        CompoundTag save()
        {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Id", id);
            tag.m_128359_("Name", name);
            tag.m_128359_("Dim", dimension.m_135782_().toString());
            tag.m_128365_("Pos", NbtUtils.m_129224_(pos));
            return tag;
        }

        static Shrine load(CompoundTag tag)
        {
            // The Dim string is parsed back into a key in the level registry.
            return new Shrine(tag.m_128461_("Id"), tag.m_128461_("Name"),
                    ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(tag.m_128461_("Dim"))),
                    NbtUtils.m_129239_(tag.m_128469_("Pos")));
        }
    }

    /**
     * Kept in the order added; save and clientView write shrines in this order.
     */
    private final List<Shrine> shrines = new ArrayList<>();
    /**
     * Empty until setLastShrine is called, and setLastShrine does not check the id against the
     * shrine list.
     */
    private String lastShrine = "";

    /**
     * Starts full: BASE_FLASKS is what flaskMax returns for zero tears.
     */
    private int flaskCharges = BASE_FLASKS;
    private int tearsAttuned;
    private int flaskPotency;

    @Nullable
    private ResourceKey<Level> returnDim;
    @Nullable
    private BlockPos returnPos;

    private final Set<String> flags = new HashSet<>();
    private final Set<String> regions = new HashSet<>();
    private final StoryData story = new StoryData();

    public StoryData story()
    {
        return story;
    }

    /**
     * Returns the backing list itself, so additions made through it skip the duplicate-id check in
     * addShrine and are still saved.
     */
    public List<Shrine> shrines()
    {
        return shrines;
    }

    /**
     * Linear scan by id; returns the first match, or null when no shrine has that id.
     */
    public @Nullable Shrine shrine(String id)
    {
        for (Shrine shrine : shrines)
        {
            if (shrine.id().equals(id))
            {
                return shrine;
            }
        }
        return null;
    }

    public boolean hasShrine(String id)
    {
        return shrine(id) != null;
    }

    public void addShrine(Shrine shrine)
    {
        // A shrine whose id is already known is ignored, so the first recorded name and position
        // stay.
        if (!hasShrine(shrine.id()))
        {
            shrines.add(shrine);
        }
    }

    public String lastShrine()
    {
        return lastShrine;
    }

    public void setLastShrine(String id)
    {
        this.lastShrine = id;
    }

    public int flaskMax()
    {
        // One extra flask per two tears, capped at MAX_FLASKS: 5 tears gives 3 + 2 = 5, and the
        // cap of 10 is first reached at 14 tears.
        return Math.min(MAX_FLASKS, BASE_FLASKS + tearsAttuned / 2);
    }

    public int flaskPotency()
    {
        return flaskPotency;
    }

    public int flaskCharges()
    {
        return flaskCharges;
    }

    /** Consumes one charge; returns false if none remain. */
    public boolean useFlask()
    {
        // Charges only fall here; refillFlasks is what raises them again.
        if (flaskCharges <= 0)
        {
            return false;
        }
        flaskCharges--;
        return true;
    }

    public void refillFlasks()
    {
        // Sets rather than adds, so charges end at exactly the current cap.
        flaskCharges = flaskMax();
    }

    public int tearsAttuned()
    {
        return tearsAttuned;
    }

    public void attuneTear()
    {
        tearsAttuned++;
        // Potency rises on odd counts and the cap on even ones: after 5 tears, potency is 3 (from
        // tears 1, 3 and 5) and flaskMax is 5.
        if (tearsAttuned % 2 == 1)
        {
            flaskPotency++;
        }
    }

    public void setReturnPoint(ResourceKey<Level> dim, BlockPos pos)
    {
        this.returnDim = dim;
        this.returnPos = pos.m_7949_();
    }

    public @Nullable ResourceKey<Level> returnDim()
    {
        return returnDim;
    }

    public @Nullable BlockPos returnPos()
    {
        return returnPos;
    }

    public boolean flag(String name)
    {
        return flags.contains(name);
    }

    public void setFlag(String name)
    {
        flags.add(name);
    }

    public void clearFlag(String name)
    {
        flags.remove(name);
    }

    /**
     * An empty prefix matches every flag, giving the total flag count.
     */
    public int countFlags(String prefix)
    {
        int n = 0;
        for (String flag : flags)
        {
            if (flag.startsWith(prefix))
            {
                n++;
            }
        }
        return n;
    }

    /** Records that this player has reached a region; returns true on the first visit. */
    public boolean visitRegion(String region)
    {
        // Set.add returns false when the region is already present, which yields the first-visit
        // result.
        return regions.add(region);
    }

    public CompoundTag save()
    {
        CompoundTag tag = new CompoundTag();

        ListTag list = new ListTag();
        for (Shrine shrine : shrines)
        {
            list.add(shrine.save());
        }
        tag.m_128365_("Shrines", list);
        tag.m_128359_("LastShrine", lastShrine);

        tag.m_128405_("FlaskCharges", flaskCharges);
        tag.m_128405_("TearsAttuned", tearsAttuned);
        tag.m_128405_("FlaskPotency", flaskPotency);

        // The return point is written only when both halves are set, so a saved tag holds both
        // keys or neither.
        if (returnDim != null && returnPos != null)
        {
            tag.m_128359_("ReturnDim", returnDim.m_135782_().toString());
            tag.m_128365_("ReturnPos", NbtUtils.m_129224_(returnPos));
        }

        ListTag flagList = new ListTag();
        flags.forEach(flag -> flagList.add(StringTag.m_129297_(flag)));
        tag.m_128365_("Flags", flagList);

        ListTag regionList = new ListTag();
        regions.forEach(region -> regionList.add(StringTag.m_129297_(region)));
        tag.m_128365_("Regions", regionList);

        tag.m_128365_("Story", story.save());
        return tag;
    }

    public void load(CompoundTag tag)
    {
        // Each collection is cleared first, so loading replaces the current state instead of
        // merging into it.
        shrines.clear();
        // The list is requested with the NBT type id for compound tags (8 below is for strings),
        // which is what lets each element be cast to CompoundTag.
        for (Tag element : tag.m_128437_("Shrines", 10))
        {
            shrines.add(Shrine.load((CompoundTag) element));
        }
        lastShrine = tag.m_128461_("LastShrine");

        // Only the charge count has an explicit fallback, so a tag without it starts with
        // BASE_FLASKS charges.
        this.flaskCharges = tag.m_128441_("FlaskCharges") ? tag.m_128451_("FlaskCharges") : BASE_FLASKS;
        this.tearsAttuned = tag.m_128451_("TearsAttuned");
        this.flaskPotency = tag.m_128451_("FlaskPotency");

        if (tag.m_128441_("ReturnDim"))
        {
            this.returnDim = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.parse(tag.m_128461_("ReturnDim")));
            this.returnPos = NbtUtils.m_129239_(tag.m_128469_("ReturnPos"));
        }

        flags.clear();
        for (Tag element : tag.m_128437_("Flags", 8))
        {
            flags.add(element.m_7916_());
        }

        regions.clear();
        for (Tag element : tag.m_128437_("Regions", 8))
        {
            regions.add(element.m_7916_());
        }

        story.load(tag.m_128469_("Story"));
    }

    public void copyFrom(AureliaPlayerData other)
    {
        // Copies by saving other and loading the result into this object, so no collection is
        // shared; any field that save leaves out is not copied.
        load(other.save());
    }

    /** Reduced view of this data for the client. */
    public CompoundTag clientView()
    {
        // Leaves out shrine names and dimensions, potency, the return point, flags, regions and
        // story; FlaskMax is sent already computed from the tear count.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("FlaskCharges", flaskCharges);
        tag.m_128405_("FlaskMax", flaskMax());
        tag.m_128405_("Tears", tearsAttuned);
        ListTag ids = new ListTag();
        for (Shrine shrine : shrines)
        {
            CompoundTag st = new CompoundTag();
            st.m_128359_("Id", shrine.id());
            st.m_128365_("Pos", NbtUtils.m_129224_(shrine.pos()));
            ids.add(st);
        }
        tag.m_128365_("Shrines", ids);
        return tag;
    }
}
