package welbero.iotasphere.geoportals;

import java.util.HashSet;

import welbero.iotasphere.geoportals.util.PointTranslator;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Rotatable;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

/**
 * A single placement instruction of a {@link Structure}: a set of relative points and the block data to put there
 */
class StructureCommand {
    private final HashSet<Vector> points;
    private final BlockData blockdata;

    /**
     * Creates a command that places the given block data at a set of locations, using {@link StructureCommand#exec(Location, HashSet, boolean)}
     * @param points The {@link Vector}s relative to the central block
     * @param blockdata The {@link BlockData} to put in the location
     */
    public StructureCommand(HashSet<Vector> points, BlockData blockdata) {
        // The given set is kept without a copy, so changes made to it later reach this command.
        this.points = points;
        this.blockdata = blockdata;
    }

    /**
     * Extracts the {@link Vector} points of this command
     * @return The points this command will attempt to inscribe into the World object, relative to the central block
     */
    public HashSet<Vector> getTargetLocations() {
        // Returns a copy so callers cannot change the points this command places.
        return new HashSet<>(points);
    }

    /**
     * Executes the command at a given center block, rotated by the center's yaw
     * @param center The central block to use
     * @param force If false, locations already set by another command are skipped; if true, they are overwritten
     * @param placed Set of {@code Location} containing locations that have already been set by other {@code StructureCommands}
     */
    public void exec(@NotNull Location center, @NotNull HashSet<Location> placed, boolean force) {
        for (var offset : points) {
            Location target = center.clone();
            target.add(offset);

            // Collisions are checked after rotation, in world coordinates.
            target = PointTranslator.rotateAroundY(target, center, (int) center.getYaw());

            // With force true, a later command overwrites an earlier one at the same location.
            if (!force && placed.contains(target)) {
                continue;
            }

            placed.add(target);
            // Only the first matching type is rotated. The block data is cloned first so the
            // shared instance keeps its original facing for later placements.
            if (blockdata instanceof Directional) {
                var directional = (Directional) blockdata.clone();
                directional.setFacing(BlockStateRotater.getRelativeRotatedBlockFace(directional.getFacing(), (int) center.getYaw()));
                center.getWorld().setBlockData(target, directional);
            }
            else if (blockdata instanceof Orientable) {
                var orientable = (Orientable) blockdata.clone();
                orientable.setAxis(BlockStateRotater.getRelativeRotatedAxis(orientable.getAxis(), (int) center.getYaw()));
                center.getWorld().setBlockData(target, orientable);
            }
            else if (blockdata instanceof Rotatable) {
                var rotatable = (Rotatable) blockdata.clone();
                rotatable.setRotation(BlockStateRotater.getRelativeRotatedBlockFace(rotatable.getRotation(), (int) center.getYaw()));
                center.getWorld().setBlockData(target, rotatable);
            }
            else {
                center.getWorld().setBlockData(target, this.blockdata.clone());
            }
        }
    }
}
