/*
 * Converts between block faces, axes and compass angles in degrees clockwise from north, in steps
 * of 22.5 for faces and 90 for axes. The relative methods turn a face or axis into its angle, add
 * an offset, fold the sum back below 360 once and look the result up again, so any angle off the
 * table comes back as null.
 */
package welbero.iotasphere.geoportals;

import org.bukkit.Axis;
import org.bukkit.block.BlockFace;

/**
 * Class to get the relative position of BlockFaces.
 */
class BlockStateRotater {

    /**
     * BlockFace -> Rotation plane
     */
    public static float getRotationPlaneFromBlockFace(BlockFace face) {
        return switch (face) {
            case NORTH -> 0;
            case NORTH_NORTH_EAST -> 22.5f;
            case NORTH_EAST -> 45;
            case EAST_NORTH_EAST -> 67.5f;
            case EAST -> 90;
            case EAST_SOUTH_EAST -> 112.5f;
            case SOUTH_EAST -> 135;
            case SOUTH_SOUTH_EAST -> 157.5f;
            case SOUTH -> 180;
            case SOUTH_SOUTH_WEST -> 202.5f;
            case SOUTH_WEST -> 225;
            case WEST_SOUTH_WEST -> 247.5f;
            case WEST -> 270;
            case WEST_NORTH_WEST -> 292.5f;
            case NORTH_WEST -> 315;
            case NORTH_NORTH_WEST -> 337.5f;
            // Faces off the compass circle, such as UP, DOWN or SELF, get -1, which the relative
            // method then adds to its offset.
            default -> -1;
        };
    }

    /**
     * Rotation plane -> BlockFace
     */
    public static BlockFace getRotatedBlockFace(float rot) {

        // Matches use exact float equality, so only the sixteen listed angles resolve; values such
        // as 22.4 or 360 return null.
        if (rot == 0) { return BlockFace.NORTH; }
        if (rot == 22.5f) { return BlockFace.NORTH_NORTH_EAST; }
        if (rot == 45) { return BlockFace.NORTH_EAST; }
        if (rot == 67.5f) { return BlockFace.EAST_NORTH_EAST; }
        if (rot == 90) { return BlockFace.EAST; }
        if (rot == 112.5f) { return BlockFace.EAST_SOUTH_EAST; }
        if (rot == 135) { return BlockFace.SOUTH_EAST; }
        if (rot == 157.5f) { return BlockFace.SOUTH_SOUTH_EAST; }
        if (rot == 180) { return BlockFace.SOUTH; }
        if (rot == 202.5f) { return BlockFace.SOUTH_SOUTH_WEST; }
        if (rot == 225) { return BlockFace.SOUTH_WEST; }
        if (rot == 247.5f) { return BlockFace.WEST_SOUTH_WEST; }
        if (rot == 270) { return BlockFace.WEST; }
        if (rot == 292.5f) { return BlockFace.WEST_NORTH_WEST; }
        if (rot == 315) { return BlockFace.NORTH_WEST; }
        if (rot == 337.5f) { return BlockFace.NORTH_NORTH_WEST; }
        return null;
    }

    /**
     * BlockFace -> Self-relative BlockFace
     */
    public static BlockFace getRelativeRotatedBlockFace(BlockFace originface, int rot) {
        float basis = getRotationPlaneFromBlockFace(originface) + rot;
        // A single subtraction wraps sums up to 719: WEST (270) plus 180 gives 450, then 90, which
        // is EAST; a negative sum is not raised and falls through to null.
        if (basis >= 360) { basis -= 360; }
        return getRotatedBlockFace(basis);
    }

    /**
     * Rot X|Y -> Axis
     */
    public static Axis getRotatedAxis(int rot) {
        // Opposite angles share an axis, so 0 and 180 both give X, and 90 and 270 both give Z.
        if (rot == 0 || rot == 180) { return Axis.X; }
        if (rot == 90 || rot == 270) { return Axis.Z; }
        return null;
    }

    /**
     * Axis -> Rotation plane
     */
    public static int getRotationPlaneFromAxis(Axis a) {
        if (a.equals(Axis.X)) { return 0; }
        if (a.equals(Axis.Z)) { return 90; }
        // Any other axis, Y included, gives -1.
        return -1;
    }

    /**
     * Axis -> Self-relative Axis
     */
    public static Axis getRelativeRotatedAxis(Axis originaxis, int rot) {
        int basis = getRotationPlaneFromAxis(originaxis) + rot;
        if (basis >= 360) { basis -= 360; }
        return getRotatedAxis(basis);
    }
}
