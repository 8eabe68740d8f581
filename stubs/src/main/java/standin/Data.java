// Stand-in of the Paper server: block data, a material with its state properties.
package standin;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.bukkit.Axis;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Rotatable;
import org.bukkit.block.data.type.Light;

public class Data implements BlockData {
    private static final List<String> FACINGS = List.of("north", "east", "south", "west", "up", "down");
    /** Block faces by the value of the "rotation" property (0 = south, turning clockwise). */
    private static final List<BlockFace> ROTATIONS = List.of(BlockFace.SOUTH, BlockFace.SOUTH_SOUTH_WEST,
            BlockFace.SOUTH_WEST, BlockFace.WEST_SOUTH_WEST, BlockFace.WEST, BlockFace.WEST_NORTH_WEST,
            BlockFace.NORTH_WEST, BlockFace.NORTH_NORTH_WEST, BlockFace.NORTH, BlockFace.NORTH_NORTH_EAST,
            BlockFace.NORTH_EAST, BlockFace.EAST_NORTH_EAST, BlockFace.EAST, BlockFace.EAST_SOUTH_EAST,
            BlockFace.SOUTH_EAST, BlockFace.SOUTH_SOUTH_EAST);

    final Material material;
    final Map<String, String> props;

    private Data(Material material, Map<String, String> props) {
        this.material = material;
        this.props = props;
    }

    /** The default data of a block material. */
    public static BlockData create(Material material) {
        if (!material.isBlock()) throw new IllegalArgumentException("Not a block: " + material);
        // Unlike Paper, whose default data carries every property of the block with its default
        // value, the map starts empty here, so a log's default data is not Orientable and
        // getAsString gives the bare id.
        return of(material, new LinkedHashMap<>());
    }

    /** Reads "minecraft:name", "minecraft:name[]" or "minecraft:name[key=value,...]" ("name" alone too). */
    public static BlockData parse(String text) {
        int open = text.indexOf('[');
        NamespacedKey key = NamespacedKey.fromString(open < 0 ? text.trim() : text.substring(0, open).trim());
        Material material = null;
        if (key != null && key.getNamespace().equals(NamespacedKey.MINECRAFT))
            material = Arrays.stream(Material.values()).filter(m -> m.name().equalsIgnoreCase(key.getKey()))
                    .findFirst().orElse(null);
        if (material == null || !material.isBlock()) throw new IllegalArgumentException("Could not parse data: " + text);
        Map<String, String> props = new LinkedHashMap<>();
        if (open >= 0) {
            if (!text.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + text);
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", -1);
                // Keys and values are checked only against generic patterns, not against the
                // material: stone[facing=north] is accepted here, while Paper rejects a property
                // the block lacks.
                if (kv.length != 2 || !kv[0].trim().matches("[a-z0-9_]+") || !valid(kv[0].trim(), kv[1].trim()))
                    throw new IllegalArgumentException("Could not parse data: " + text);
                props.put(kv[0].trim(), kv[1].trim());
            }
        }
        return of(material, props);
    }

    private static boolean valid(String key, String value) {
        return switch (key) {
            case "facing" -> FACINGS.contains(value);
            case "axis" -> value.matches("[xyz]");
            case "rotation", "level" -> value.matches("[0-9]|1[0-5]");
            default -> value.matches("[a-z0-9_]+");
        };
    }

    private static Data of(Material material, Map<String, String> props) {
        // The subclass follows which property is present, unlike Paper, where the material decides
        // the data's interfaces.
        if (props.containsKey("facing")) return new Dir(material, props);
        if (props.containsKey("axis")) return new Ori(material, props);
        if (props.containsKey("rotation")) return new Rot(material, props);
        if (material == Material.LIGHT) {
            props.putIfAbsent("level", "15");
            return new Lit(material, props);
        }
        return new Data(material, props);
    }

    @Override public Material getMaterial() { return material; }

    @Override public String getAsString() {
        String id = "minecraft:" + material.name().toLowerCase(Locale.ROOT);
        if (props.isEmpty()) return id;
        return id + props.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }

    @Override public BlockData clone() { return of(material, new LinkedHashMap<>(props)); }

    @Override public boolean equals(Object o) { return o instanceof Data d && d.material == material && d.props.equals(props); }
    @Override public int hashCode() { return Objects.hash(material, props); }
    @Override public String toString() { return getAsString(); }

    static final class Dir extends Data implements Directional {
        Dir(Material m, Map<String, String> p) { super(m, p); }

        @Override public BlockFace getFacing() { return BlockFace.valueOf(props.get("facing").toUpperCase(Locale.ROOT)); }

        @Override public void setFacing(BlockFace facing) {
            String name = facing.name().toLowerCase(Locale.ROOT);
            // Any of the six faces passes for every block here, while Paper allows only the faces
            // that block supports.
            if (!FACINGS.contains(name)) throw new IllegalArgumentException("Invalid face, only " + FACINGS + " are allowed");
            props.put("facing", name);
        }
    }

    static final class Ori extends Data implements Orientable {
        Ori(Material m, Map<String, String> p) { super(m, p); }

        @Override public Axis getAxis() { return Axis.valueOf(props.get("axis").toUpperCase(Locale.ROOT)); }
        @Override public void setAxis(Axis axis) { props.put("axis", axis.name().toLowerCase(Locale.ROOT)); }
    }

    static final class Rot extends Data implements Rotatable {
        Rot(Material m, Map<String, String> p) { super(m, p); }

        @Override public BlockFace getRotation() { return ROTATIONS.get(Integer.parseInt(props.get("rotation"))); }

        @Override public void setRotation(BlockFace rotation) {
            int i = ROTATIONS.indexOf(rotation);
            if (i < 0) throw new IllegalArgumentException("Illegal rotation " + rotation);
            props.put("rotation", String.valueOf(i));
        }
    }

    static final class Lit extends Data implements Light {
        Lit(Material m, Map<String, String> p) { super(m, p); }

        @Override public void setLevel(int level) {
            if (level < 0 || level > 15) throw new IllegalArgumentException("Light level must be 0 to 15: " + level);
            props.put("level", String.valueOf(level));
        }
    }
}
