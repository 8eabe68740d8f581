/*
 * Rotates locations about a center point within one of the three axis planes, by an angle in
 * degrees, and returns new locations. The list versions apply the single-point versions to each
 * point and collect the results into a new list. The coordinate along the rotation axis, the
 * world, yaw and pitch are kept. The two rotated coordinates are rounded to one decimal place.
 */
package welbero.iotasphere.geoportals.util;

import java.util.ArrayList;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

public class PointTranslator {

    private static double round(double value, int precision) {
        // Scales, rounds to a whole number and scales back: 2.46 with precision 1 becomes 24.6,
        // then 25, then 2.5.
        int scale = (int) Math.pow(10, precision);
        return (double) Math.round(value * scale) / scale;
    }

    public static ArrayList<Location> rotateAroundY(@NotNull ArrayList<Location> points, @NotNull Location center, double angle){
        return points.stream()
                .map(point -> rotateAroundY(point, center, angle))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static ArrayList<Location> rotateAroundX(@NotNull ArrayList<Location> points, @NotNull Location center, double angle){
        return points.stream()
                .map(point -> rotateAroundX(point, center, angle))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static ArrayList<Location> rotateAroundZ(@NotNull ArrayList<Location> points, @NotNull Location center, double angle){
        return points.stream()
                .map(point -> rotateAroundZ(point, center, angle))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public static Location rotateAroundY(@NotNull Location point, @NotNull Location center, double angle){
        double rot = angle * (Math.PI / 180);

        double rx = Math.cos(rot);
        double ry = Math.sin(rot);

        double xp = point.getX() - center.getX();
        double zp = point.getZ() - center.getZ();
        // Standard 2D rotation of the offset from center: rotating (1, 0) in x and z by 90 degrees
        // gives cos 90, a tiny nonzero value that rounds to 0.0, and sin 90 = 1, so the point
        // moves from +x to +z.
        double xr = (xp * rx) - (zp * ry);
        double zr = (xp * ry) + (zp * rx);

        return new Location(point.getWorld(), round(xr + center.getX(), 1), point.getY(), round(zr + center.getZ(), 1),
                point.getYaw(), point.getPitch());
    }

    public static Location rotateAroundX(@NotNull Location point, @NotNull Location center, double angle){
        double rot = angle * (Math.PI / 180);

        double ry = Math.cos(rot);
        double rz = Math.sin(rot);

        double yp = point.getY() - center.getY();
        double zp = point.getZ() - center.getZ();
        // Same rotation in the y and z plane; positive angles turn +y toward +z.
        double yr = (yp * ry) - (zp * rz);
        double zr = (yp * rz) + (zp * ry);

        return new Location(point.getWorld(), point.getX(), round(yr + center.getY(), 1), round(zr + center.getZ(), 1),
                point.getYaw(), point.getPitch());
    }

    public static Location rotateAroundZ(@NotNull Location point, @NotNull Location center, double angle){
        double rot = angle * (Math.PI / 180);

        double rx = Math.cos(rot);
        double ry = Math.sin(rot);

        double xp = point.getX() - center.getX();
        double yp = point.getY() - center.getY();
        // Same rotation in the x and y plane; positive angles turn +x toward +y.
        double xr = (xp * rx) - (yp * ry);
        double yr = (xp * ry) + (yp * rx);

        return new Location(point.getWorld(), round(xr + center.getX(), 1), round(yr + center.getY(), 1), point.getZ(),
                point.getYaw(), point.getPitch());
    }
}
