// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.Resource: only what MelvaDex calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One file of a resource pack (here: a classpath entry). */
public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }

    /** open: reads the file. */
    public InputStream m_215507_() throws IOException {
        return url.openStream();
    }
}
