// Stand-in for Minecraft 1.20.1's net.minecraft.util.Mth: only what MelvaDex calls.
package net.minecraft.util;

/** The game's math helpers. Angles in degrees unless said otherwise. */
public final class Mth {
    private Mth() {
    }

    /** sin(radians) */
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    /** cos(radians) */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    /** sqrt(float) */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** atan2(y, x) in radians. */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** floor(double) to int */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** floor(float) to int */
    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    /** ceil(float) to int */
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    /** ceil(double) to int */
    public static int m_14165_(double value) {
        return (int) Math.ceil(value);
    }

    /** clamp(int, min, max) */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float, min, max) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double, min, max) */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(delta, start, end) for floats */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp(delta, start, end) for doubles */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** wrapDegrees(float): the same angle in [-180, 180). */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** wrapDegrees(double): the same angle in [-180, 180). */
    public static double m_14175_(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    /** rotLerp(delta, start, end): lerps two angles the short way round. */
    public static float m_14189_(float delta, float start, float end) {
        return start + delta * m_14177_(end - start);
    }

    /** approach(current, target, step): moves current towards target by at most step. */
    public static float m_14121_(float current, float target, float step) {
        step = Math.abs(step);
        return current < target ? m_14036_(current + step, current, target) : m_14036_(current - step, target, current);
    }

    /** approachDegrees(current, target, step): as approach, for angles, turning the short way. */
    public static float m_14148_(float current, float target, float step) {
        float diff = m_14177_(target - current);
        return m_14121_(current, current + diff, step);
    }

    /** hsvToRgb(hue, saturation, value), each 0..1, as a 0xRRGGBB int. */
    public static int m_14159_(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float f = hue * 6.0F - (float) ((int) (hue * 6.0F));
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - f * saturation);
        float t = value * (1.0F - (1.0F - f) * saturation);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = value; g = t; b = p; }
            case 1 -> { r = q; g = value; b = p; }
            case 2 -> { r = p; g = value; b = t; }
            case 3 -> { r = p; g = q; b = value; }
            case 4 -> { r = t; g = p; b = value; }
            default -> { r = value; g = p; b = q; }
        }
        int ri = m_14045_((int) (r * 255.0F), 0, 255);
        int gi = m_14045_((int) (g * 255.0F), 0, 255);
        int bi = m_14045_((int) (b * 255.0F), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}
