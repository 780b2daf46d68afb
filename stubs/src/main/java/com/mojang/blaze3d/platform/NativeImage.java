// Stand-in for Blaze3D (Minecraft 1.20.1)'s com.mojang.blaze3d.platform.NativeImage: only what MelvaDex calls.
package com.mojang.blaze3d.platform;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/** An image read from a PNG (its size is what callers read). */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    private NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** read: decodes a PNG. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("not an image");
        }
        return new NativeImage(image.getWidth(), image.getHeight());
    }

    /** getHeight. */
    public int m_85084_() {
        return height;
    }

    @Override
    public void close() {
    }
}
