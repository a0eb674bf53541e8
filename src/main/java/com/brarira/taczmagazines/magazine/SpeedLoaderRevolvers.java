/*
 * Keeps a static set of gun ids judged to reload with a speed loader and answers membership
 * queries against it, gated by a config switch. scan clears the set, then for each gun either
 * takes a config override or, only for revolver-action guns, follows the gun's display JSON to its
 * animation JSON and tests the bone names of two reload animations against a pattern. Pack files
 * come through PackFiles, which lazily gathers folder and zip roots under the game's tacz
 * directory and closes the opened zip file systems when the scan's try block ends.
 */
package com.brarira.taczmagazines.magazine;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.brarira.taczmagazines.TaCZMagazines;
import com.brarira.taczmagazines.config.MechanicsConfig;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Detects the revolvers that reload with a speed loader, under
 * {@code speed_loader_revolvers.enabled}, so they use the magazine.
 *
 * A revolver-action gun counts as a speed-loader revolver when one of its reload
 * animations moves a bone named like a loader; a config override can force the
 * result either way.
 */
public final class SpeedLoaderRevolvers {

    /** A revolver loader bone: {@code revolver_loader}, {@code speed_loader}, {@code loader_3}. */
    private static final Pattern LOADER_BONE =
            Pattern.compile("(^|_)(speed_?)?loaders?(_|\\d|$)");

    /**
     * Only these two animation keys are searched; any other reload animations in the file are not
     * examined.
     */
    private static final String[] RELOAD_ANIMATIONS = {"reload_empty", "reload_tactical"};

    /**
     * Filled only by scan, which clears it first, so a gun no longer detected or overridden drops
     * out on the next scan.
     */
    private static final Set<ResourceLocation> DETECTED = new HashSet<>();

    private SpeedLoaderRevolvers() {}

    /** Whether this gun reloads with a speed loader. */
    public static boolean isSpeedLoaderRevolver(ResourceLocation gunId) {
        // A null id or the switch being off gives false even for ids in the set; the set is kept,
        // so turning the switch back on restores results without a rescan.
        return gunId != null && enabled() && DETECTED.contains(gunId);
    }

    /** The feature switch. Off, no gun counts as a speed-loader revolver. */
    public static boolean enabled() {
        return MechanicsConfig.SPEED_LOADER_REVOLVERS_USE_MAGAZINE.get();
    }

    public static Set<ResourceLocation> detected() {
        // Read-only view backed by DETECTED, so later scans show through it.
        return Collections.unmodifiableSet(DETECTED);
    }

    /** Rebuild the set from the loaded gun indices. Ids only. */
    static void scan(Iterable<Map.Entry<ResourceLocation, CommonGunIndex>> guns) {
        DETECTED.clear();
        // Read once per scan; an entry decides the gun outright, so true adds even a non-revolver
        // and false excludes a gun whose animation moves a loader.
        Map<ResourceLocation, Boolean> overrides = MechanicsConfig.readSpeedLoaderRevolverOverrides();
        // Closing PackFiles here releases every zip file system opened while reading the packs.
        try (PackFiles packs = new PackFiles()) {
            for (Map.Entry<ResourceLocation, CommonGunIndex> entry : guns) {
                ResourceLocation gunId = entry.getKey();
                CommonGunIndex index = entry.getValue();
                Boolean forced = overrides.get(gunId);
                final boolean speedLoader;
                if (forced != null) {
                    speedLoader = forced;
                } else if (!SplitReloadGuns.isRevolverAction(index)) {
                    continue;
                } else {
                    speedLoader = animatesLoader(packs, index);
                }
                if (!speedLoader) {
                    continue;
                }
                DETECTED.add(gunId);
                TaCZMagazines.LOGGER.info(
                        "[speed-loader] '{}' reloads with a speed loader{} — it will need one to reload",
                        gunId, forced != null ? " (config override)" : "");
            }
        } catch (Exception e) {
            // An exception ends the whole loop, so DETECTED keeps only the guns added before the
            // failure.
            TaCZMagazines.LOGGER.warn("[speed-loader] could not read gun packs: {}", e.toString());
        }
    }

    /**
     * Whether one of the gun's reload animations moves a bone whose name
     * matches {@link #LOADER_BONE}.
     */
    private static boolean animatesLoader(PackFiles packs, CommonGunIndex index) {
        if (index == null || index.getPojo() == null) {
            return false;
        }
        ResourceLocation displayId = index.getPojo().getDisplay();
        if (displayId == null) {
            return false;
        }
        // A display id "ns:path" resolves to "assets/ns/display/guns/path.json", looked up in each
        // pack root.
        JsonObject display = packs.readJson("assets/" + displayId.getNamespace() + "/display/guns/"
                + displayId.getPath() + ".json");
        if (display == null || !display.has("animation")) {
            return false;
        }
        // A non-primitive "animation" value makes getAsString throw, which reaches scan's catch; a
        // malformed id string makes tryParse return null instead.
        ResourceLocation animId = ResourceLocation.tryParse(display.get("animation").getAsString());
        if (animId == null) {
            return false;
        }
        // An animation id "ns:path" resolves to "assets/ns/animations/path.animation.json".
        JsonObject file = packs.readJson("assets/" + animId.getNamespace() + "/animations/"
                + animId.getPath() + ".animation.json");
        if (file == null || !file.has("animations")) {
            return false;
        }
        JsonObject animations = file.getAsJsonObject("animations");
        for (String name : RELOAD_ANIMATIONS) {
            JsonElement anim = animations.get(name);
            if (anim == null || !anim.isJsonObject()) {
                continue;
            }
            JsonElement bones = anim.getAsJsonObject().get("bones");
            if (bones == null || !bones.isJsonObject()) {
                continue;
            }
            for (String bone : bones.getAsJsonObject().keySet()) {
                // Lowercased first, so "Speed_Loader" matches; "revolver_loader", "speedloader"
                // and "loader_3" match, while "reloader" does not, since "loader" must follow the
                // start or an underscore.
                if (LOADER_BONE.matcher(bone.toLowerCase(Locale.ROOT)).find()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads pack-relative paths across every folder and zip pack in the game's
     * {@code tacz} directory.
     */
    private static final class PackFiles implements Closeable {
        private List<Path> roots;
        private final List<FileSystem> zips = new ArrayList<>();

        /**
         * The first root holding the file decides the result; if that copy fails to parse, null is
         * returned without trying later roots.
         */
        JsonObject readJson(String relative) {
            for (Path root : roots()) {
                Path file = root.resolve(relative);
                if (!Files.isRegularFile(file)) {
                    continue;
                }
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    JsonReader json = new JsonReader(reader);
                    // Lenient mode lets pack JSON with relaxed syntax, such as comments, still
                    // parse.
                    json.setLenient(true);
                    JsonElement parsed = JsonParser.parseReader(json);
                    return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
                } catch (Exception e) {
                    TaCZMagazines.LOGGER.debug("[speed-loader] unreadable {} in {}: {}", relative, root, e.toString());
                    return null;
                }
            }
            return null;
        }

        /**
         * Built on the first call and cached even when empty, so the directory is listed at most
         * once per PackFiles instance.
         */
        private List<Path> roots() {
            if (roots != null) {
                return roots;
            }
            roots = new ArrayList<>();
            Path dir = FMLPaths.GAMEDIR.get().resolve("tacz");
            if (!Files.isDirectory(dir)) {
                return roots;
            }
            List<Path> entries;
            try (Stream<Path> list = Files.list(dir)) {
                // Sorting fixes the root order, and so which pack wins when several hold the same
                // path.
                entries = list.sorted().toList();
            } catch (IOException e) {
                return roots;
            }
            for (Path entry : entries) {
                if (Files.isDirectory(entry)) {
                    roots.add(entry);
                    continue;
                }
                if (!entry.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                    continue;
                }
                try {
                    // The zip's root path is treated like a folder root; the file system is kept
                    // in zips so close can release it.
                    FileSystem fs = FileSystems.newFileSystem(entry, (ClassLoader) null);
                    zips.add(fs);
                    roots.add(fs.getPath("/"));
                } catch (Exception e) {
                    TaCZMagazines.LOGGER.debug("[speed-loader] skipped pack {}: {}", entry, e.toString());
                }
            }
            return roots;
        }

        @Override
        public void close() {
            // Failures while closing are ignored so each remaining zip still gets closed.
            for (FileSystem fs : zips) {
                try {
                    fs.close();
                } catch (IOException closed) {
                    // Best effort.
                }
            }
        }
    }
}
