/*
 * Coordinates mobs attacking one target. A static registry maps each target UUID to a Squad, which
 * holds up to 16 members' ids, last reported x and z positions and timestamps in parallel arrays.
 * Members stay listed by calling report, and a member not seen within STALE of another member's
 * report is dropped. Two front slots and one volley slot are handed out as time-limited leases,
 * and the cooldown after a release is staggered by how recently each member last took that role.
 * spread and crowd use the stored positions to place members around the target and push them
 * apart.
 */
package com.melvadex.entity.common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;

public final class Squad
{
    public static final int NONE = 0;
    public static final int FRONT = 1;
    public static final int VOLLEY = 2;

    /**
     * Keyed by target UUID. Entries are created by of and removed by leave when the squad is
     * empty, by pruning in of, or by clear.
     */
    private static final Map<UUID, Squad> ALL = new HashMap<>();
    private static final int MAX = 16;
    private static final int STALE = 40;

    private final UUID target;
    private final int[] ids = new int[MAX];
    private final double[] xs = new double[MAX];
    private final double[] zs = new double[MAX];
    /**
     * Parallel arrays indexed from 0 to size-1. seen holds the last report time, and struck and
     * threw hold the last time the member took the front or volley role, with 0 for a new member.
     */
    private final long[] seen = new long[MAX];
    private final long[] struck = new long[MAX];
    private final long[] threw = new long[MAX];
    private int size;

    /**
     * Front slots store member ids rather than array indexes, with -1 meaning free; a slot whose
     * frontUntil has passed counts as free even while it holds an id.
     */
    private final int[] front = {-1, -1};
    private final long[] frontUntil = new long[2];
    private long frontFreeAt;

    private int volley = -1;
    private long volleyUntil;
    private long volleyFreeAt;

    private long touched;

    /**
     * Only cleared here, by the reset inside report.
     */
    public long snareFreeAt;

    private Squad(UUID target)
    {
        this.target = target;
    }

    public static Squad of(UUID target, long now)
    {
        Squad s = ALL.get(target);

        if (s == null)
        {
            // Pruning runs only when a new squad is about to be added past 48 entries; it drops
            // empty squads and squads untouched for more than 600 in either direction of time.
            if (ALL.size() > 48)
            {
                ALL.values().removeIf(q -> q.size == 0
                    || Math.abs(now - q.touched) > 600L);
            }

            s = new Squad(target);
            ALL.put(target, s);
        }

        s.touched = now;

        return s;
    }

    public static void clear()
    {
        ALL.clear();
    }

    public static int squads()
    {
        return ALL.size();
    }

    public int size()
    {
        return this.size;
    }

    private int indexOf(int id)
    {
        for (int i = 0; i < this.size; i++)
        {
            if (this.ids[i] == id)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Swap-removes: the last entry moves into slot i, so order is not kept. Role claims are keyed
     * by id, so the departing member's claims are cleared.
     */
    private void removeAt(int i)
    {
        int id = this.ids[i];
        int last = --this.size;

        this.ids[i] = this.ids[last];
        this.xs[i] = this.xs[last];
        this.zs[i] = this.zs[last];
        this.seen[i] = this.seen[last];
        this.struck[i] = this.struck[last];
        this.threw[i] = this.threw[last];

        for (int k = 0; k < 2; k++)
        {
            if (this.front[k] == id)
            {
                this.front[k] = -1;
            }
        }

        if (this.volley == id)
        {
            this.volley = -1;
        }
    }

    public void report(int id, double x, double z, long now)
    {
        this.touched = now;

        // A cooldown lying far beyond now (over 400 for front and volley, over 1200 for snare) is
        // treated as a clock that went back, so all cooldowns and claims are reset.
        if (this.frontFreeAt > now + 400L
            || this.volleyFreeAt > now + 400L
            || this.snareFreeAt > now + 1200L)
        {
            this.frontFreeAt = 0L;
            this.volleyFreeAt = 0L;
            this.snareFreeAt = 0L;
            this.front[0] = -1;
            this.front[1] = -1;
            this.volley = -1;
        }

        // Walks backwards because removeAt fills slot i from the end, and that entry has already
        // been checked; the reporter itself is never dropped.
        for (int i = this.size - 1; i >= 0; i--)
        {
            if (this.ids[i] != id && Math.abs(now - this.seen[i]) > STALE)
            {
                removeAt(i);
            }
        }

        int i = indexOf(id);

        if (i < 0)
        {
            // A full squad silently ignores new members.
            if (this.size >= MAX)
            {
                return;
            }

            i = this.size++;
            this.ids[i] = id;
            // Zero stamps count as the oldest, so a newcomer has few members ahead of it for
            // either role.
            this.struck[i] = 0L;
            this.threw[i] = 0L;
        }

        this.xs[i] = x;
        this.zs[i] = z;
        this.seen[i] = now;
    }

    public void leave(int id)
    {
        int i = indexOf(id);

        if (i >= 0)
        {
            removeAt(i);
        }

        // Runs even when id was absent, so an empty squad is removed from the registry here.
        if (this.size == 0)
        {
            ALL.remove(this.target);
        }
    }

    /**
     * Counts members whose stamp is strictly earlier than that of id; an unknown id gets size, the
     * longest wait.
     */
    private int ahead(long[] times, int id)
    {
        int me = indexOf(id);

        if (me < 0)
        {
            return this.size;
        }

        int n = 0;

        for (int i = 0; i < this.size; i++)
        {
            if (i != me && times[i] < times[me])
            {
                n++;
            }
        }

        return n;
    }

    private void stamp(long[] times, int id, long now)
    {
        int me = indexOf(id);

        if (me >= 0)
        {
            times[me] = now;
        }
    }

    public boolean holdsFront(int id, long now)
    {
        return this.front[0] == id && this.frontUntil[0] > now
            || this.front[1] == id && this.frontUntil[1] > now;
    }

    public int frontHeld(long now)
    {
        return (this.front[0] >= 0 && this.frontUntil[0] > now ? 1 : 0)
            + (this.front[1] >= 0 && this.frontUntil[1] > now ? 1 : 0);
    }

    /**
     * A live lease held by id is extended but never shortened. Otherwise one slot is open below 4
     * members and two from 4 up, and after frontFreeAt each member waits 12 more for each member
     * ahead of it; for example, frontFreeAt 100 with two members ahead allows the take at 124.
     */
    public boolean takeFront(int id, long now, int ticks)
    {
        for (int k = 0; k < 2; k++)
        {
            if (this.front[k] == id && this.frontUntil[k] > now)
            {
                this.frontUntil[k] = Math.max(this.frontUntil[k], now + ticks);

                return true;
            }
        }

        int room = this.size >= 4 ? 2 : 1;

        if (frontHeld(now) >= room)
        {
            return false;
        }

        // The stagger applies only when other members are listed.
        if (this.size > 1 && now < this.frontFreeAt + ahead(this.struck, id) * 12L)
        {
            return false;
        }

        // Takes the first empty or expired slot and stamps struck, so this member queues behind
        // the others next time.
        for (int k = 0; k < 2; k++)
        {
            if (this.front[k] < 0 || this.frontUntil[k] <= now)
            {
                this.front[k] = id;
                this.frontUntil[k] = now + ticks;
                stamp(this.struck, id, now);

                return true;
            }
        }

        return false;
    }

    /**
     * Frees every slot held by id, even an expired one, and only ever pushes frontFreeAt later.
     */
    public void releaseFront(int id, long now, int gap)
    {
        for (int k = 0; k < 2; k++)
        {
            if (this.front[k] == id)
            {
                this.front[k] = -1;
                this.frontFreeAt = Math.max(this.frontFreeAt, now + gap);
            }
        }
    }

    /**
     * The holder of a live volley lease may continue and any other live holder blocks; otherwise
     * the same 12-per-member stagger as the front applies, skipped when the member is alone.
     */
    public boolean volleyFree(int id, long now)
    {
        if (this.volley == id && this.volleyUntil > now)
        {
            return true;
        }

        if (this.volley >= 0 && this.volleyUntil > now)
        {
            return false;
        }

        return this.size <= 1 || now >= this.volleyFreeAt + ahead(this.threw, id) * 12L;
    }

    /**
     * Takes or renews the volley and sets the lease end outright, so a renewal can shorten it.
     */
    public boolean takeVolley(int id, long now, int ticks)
    {
        if (!volleyFree(id, now))
        {
            return false;
        }

        this.volley = id;
        this.volleyUntil = now + ticks;
        stamp(this.threw, id, now);

        return true;
    }

    public void releaseVolley(int id, long now, int gap)
    {
        if (this.volley == id)
        {
            this.volley = -1;
            this.volleyFreeAt = Math.max(this.volleyFreeAt, now + gap);
        }
    }

    /**
     * Returns the sign of the distance from id's value to its assigned place, with a dead zone of
     * 9. Returns 0 when id is unknown or alone, or when the summed directions nearly cancel.
     */
    public int spread(int id, double tx, double tz)
    {
        int me = indexOf(id);

        if (me < 0 || this.size < 2)
        {
            return 0;
        }

        // Sums unit vectors from the target to each member, skipping members within 0.001 of the
        // target, to get the squad's middle direction.
        double sx = 0.0;
        double sz = 0.0;

        for (int i = 0; i < this.size; i++)
        {
            double dx = this.xs[i] - tx;
            double dz = this.zs[i] - tz;
            double d = Math.sqrt(dx * dx + dz * dz);

            if (d > 0.001)
            {
                sx += dx / d;
                sz += dz / d;
            }
        }

        if (sx * sx + sz * sz < 0.01)
        {
            return 0;
        }

        float middle = (float) (Mth.m_14136_(sz, sx) * 57.2957763671875);

        float mine = Mth.m_14177_((float) (Mth.m_14136_(this.zs[me] - tz, this.xs[me] - tx)
            * 57.2957763671875) - middle);

        // Counts the members ordered before id by their value relative to middle, breaking ties by
        // lower id, which gives id a rank from 0 to size-1.
        int before = 0;

        for (int i = 0; i < this.size; i++)
        {
            if (i == me)
            {
                continue;
            }

            float other = Mth.m_14177_((float) (Mth.m_14136_(this.zs[i] - tz, this.xs[i] - tx)
                * 57.2957763671875) - middle);

            if (other < mine || other == mine && this.ids[i] < id)
            {
                before++;
            }
        }

        // Sets the spacing between neighbours: 100 for two members, otherwise 288/size clamped to
        // at least 50 and at most 330/(size-1). For example, 3 members give 96, 6 give 50 and 8
        // give about 47.1.
        float gap = this.size == 2 ? 100.0F
            : Math.min(Math.max(50.0F, 288.0F / this.size), 330.0F / (this.size - 1));

        // Places are centred on zero; with 3 members and a gap of 96, the ranks map to -96, 0 and
        // 96.
        float place = (before - (this.size - 1) / 2.0F) * gap;
        float off = place - mine;

        return off > 9.0F ? 1 : off < -9.0F ? -1 : 0;
    }

    /**
     * Fills out with a push away from each other member closer than room, weighted by (room - d) /
     * room; for example, room 2 and a neighbour 1 unit in +x add -0.5 to out[0]. Members at the
     * same spot are skipped, and the caller's array is reused and returned.
     */
    public double[] crowd(int id, double room, double[] out)
    {
        out[0] = 0.0;
        out[1] = 0.0;

        int me = indexOf(id);

        if (me < 0)
        {
            return out;
        }

        for (int i = 0; i < this.size; i++)
        {
            if (i == me)
            {
                continue;
            }

            double dx = this.xs[me] - this.xs[i];
            double dz = this.zs[me] - this.zs[i];
            double d2 = dx * dx + dz * dz;

            if (!(d2 < room * room && d2 > 0.0001))
            {
                continue;
            }

            double d = Math.sqrt(d2);
            double push = (room - d) / room;

            out[0] += dx / d * push;
            out[1] += dz / d * push;
        }

        return out;
    }
}
