// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager: only what MelvaDex calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * The resource packs' files. Here one pack: the classpath, under {@code assets/} (client) or {@code data/}
 * (server), at {@code <root>/<namespace>/<path>}.
 */
public interface ResourceManager extends ResourceProvider {
    /**
     * listResources: every file under {@code <root>/<namespace>/<directory>/} whose location passes the filter,
     * by location ({@code namespace:directory/...}).
     */
    Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter);

    /** The classpath as one pack rooted at {@code root} ("assets" or "data"). */
    static ResourceManager classpath(ClassLoader loader, String root) {
        return new ResourceManager() {
            @Override
            public Optional<Resource> m_213713_(ResourceLocation location) {
                // Only the classpath is searched, and ClassLoader.getResource gives its first
                // match; the game instead looks through every enabled resource pack, highest
                // priority first.
                URL url = loader.getResource(root + "/" + location.m_135827_() + "/" + location.m_135815_());
                return url == null ? Optional.empty() : Optional.of(new Resource(url));
            }

            @Override
            public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
                Map<ResourceLocation, Resource> found = new TreeMap<>();
                try {
                    Enumeration<URL> roots = loader.getResources(root + "/");
                    while (roots.hasMoreElements()) {
                        scan(roots.nextElement(), directory, filter, found);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return found;
            }

            private void scan(URL base, String directory, Predicate<ResourceLocation> filter,
                    Map<ResourceLocation, Resource> found) throws IOException {
                if ("jar".equals(base.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) base.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            String name = entries.nextElement().getName();
                            add(name, directory, filter, found);
                        }
                    }
                    return;
                }
                Path top;
                try {
                    top = Paths.get(base.toURI());
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
                Path rootDir = top.getParent();
                try (Stream<Path> files = Files.walk(top)) {
                    files.filter(Files::isRegularFile).forEach(file ->
                            add(rootDir.relativize(file).toString().replace('\\', '/'), directory, filter, found));
                }
            }

            private void add(String entry, String directory, Predicate<ResourceLocation> filter,
                    Map<ResourceLocation, Resource> found) {
                String prefix = root + "/";
                if (!entry.startsWith(prefix) || entry.endsWith("/")) {
                    return;
                }
                String rest = entry.substring(prefix.length());
                int slash = rest.indexOf('/');
                if (slash < 0) {
                    return;
                }
                String namespace = rest.substring(0, slash);
                String path = rest.substring(slash + 1);
                if (!path.startsWith(directory + "/")) {
                    return;
                }
                ResourceLocation location = new ResourceLocation(namespace, path);
                if (filter.test(location)) {
                    // The file is fetched again by its name, so the first copy on the classpath is
                    // used whichever root listed it; the game takes each listed file from the
                    // highest-priority pack that has it.
                    URL url = loader.getResource(entry);
                    if (url != null) {
                        found.put(location, new Resource(url));
                    }
                }
            }
        };
    }
}
