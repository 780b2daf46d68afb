// Stand-in helper (no Forge counterpart): walks the classpath's directories and jars for classes and data.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

/** Lists the entries (by '/'-separated name) of every classpath root, and reads them. */
public final class ClasspathScan {
    /** One file found on the classpath: its name inside its root, and its bytes. */
    public interface Entry {
        String name();

        byte[] read();
    }

    private ClasspathScan() {
    }

    /** The classpath roots: the loader's URLs when it has them, else java.class.path; manifest Class-Paths followed. */
    public static List<Path> roots(ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        for (ClassLoader l = loader; l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) {
                    try {
                        add(roots, Paths.get(url.toURI()));
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        // not a file: skip
                    }
                }
            }
        }
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!part.isEmpty()) {
                add(roots, Paths.get(part));
            }
        }
        return new ArrayList<>(roots);
    }

    private static void add(Set<Path> roots, Path path) {
        Path p = path.toAbsolutePath().normalize();
        if (!Files.exists(p) || !roots.add(p) || Files.isDirectory(p)) {
            return;
        }
        try (JarFile jar = new JarFile(p.toFile())) {
            Manifest mf = jar.getManifest();
            String cp = mf == null ? null : mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (cp != null) {
                for (String ref : cp.trim().split("\\s+")) {
                    try {
                        URL url = new URL(p.toUri().toURL(), ref);
                        add(roots, Paths.get(url.toURI()));
                    } catch (IOException | URISyntaxException | IllegalArgumentException e) {
                        // unreadable reference: skip
                    }
                }
            }
        } catch (IOException e) {
            // not a jar: skip
        }
    }

    /** Every entry whose name passes the filter, from every root, in classpath order. */
    public static List<Entry> entries(ClassLoader loader, Predicate<String> names) {
        List<Entry> out = new ArrayList<>();
        for (Path root : roots(loader)) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile).forEach(f -> {
                        String name = root.relativize(f).toString().replace(File.separatorChar, '/');
                        if (names.test(name)) {
                            out.add(new FileEntry(name, f));
                        }
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> all = jar.entries();
                    while (all.hasMoreElements()) {
                        JarEntry e = all.nextElement();
                        if (!e.isDirectory() && names.test(e.getName())) {
                            try (InputStream in = jar.getInputStream(e)) {
                                out.add(new BytesEntry(e.getName(), in.readAllBytes()));
                            }
                        }
                    }
                } catch (IOException e) {
                    // unreadable jar: skip
                }
            }
        }
        return out;
    }

    private record FileEntry(String name, Path file) implements Entry {
        @Override
        public byte[] read() {
            try {
                return Files.readAllBytes(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private record BytesEntry(String name, byte[] bytes) implements Entry {
        @Override
        public byte[] read() {
            return bytes;
        }
    }
}
