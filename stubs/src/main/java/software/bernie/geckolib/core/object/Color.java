// Stand-in for GeckoLib 4's software.bernie.geckolib.core.object.Color: only what MelvaDex calls.
package software.bernie.geckolib.core.object;

/** An ARGB colour. */
public record Color(int argbInt) {
    public static final Color WHITE = ofARGB(255, 255, 255, 255);

    public static Color ofARGB(int a, int r, int g, int b) {
        return new Color((a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    public static Color ofRGB(int r, int g, int b) {
        return ofARGB(255, r, g, b);
    }

    /** From floats in 0..1. */
    public static Color ofRGBA(float r, float g, float b, float a) {
        return ofARGB((int) (a * 255 + 0.5F), (int) (r * 255 + 0.5F), (int) (g * 255 + 0.5F), (int) (b * 255 + 0.5F));
    }

    public int getAlpha() {
        return argbInt >> 24 & 0xFF;
    }

    public int getRed() {
        return argbInt >> 16 & 0xFF;
    }

    public int getGreen() {
        return argbInt >> 8 & 0xFF;
    }

    public int getBlue() {
        return argbInt & 0xFF;
    }

}
