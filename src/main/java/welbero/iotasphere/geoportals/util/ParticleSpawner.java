/*
 * Draws particle shapes with one spawnParticle call per point: straight lines with even steps,
 * rings of points around a vertical axis, filled rings built from several radii, and closed
 * polygons made of lines between consecutive points. Every call passes count, offsets, speed,
 * options and force through unchanged.
 */
package welbero.iotasphere.geoportals.util;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;

public class ParticleSpawner {

    public static <T> void spawnParticleLine(Particle particle, Location start, Location end, double spacing,
                                         double offsetX, double offsetY, double offsetZ,
                                         double speed, T options, int count, boolean force)
    {
        // Worlds are compared by reference, and a spacing of zero would mean dividing by zero, so
        // both cases draw nothing.
        if(start.getWorld() != end.getWorld()) return;
        if(spacing == 0) return;

        // work on a copy so the caller's location is not moved
        start = start.clone();

        spacing = spacing < 0 ? spacing * -1 : spacing;

        World world = start.getWorld();
        // The distance is split into whole steps, rounding down, and each step is then stretched
        // to land exactly on end: distance 5 and spacing 2 give dot_count 2, steps of 2.5 and
        // particles at start, middle and end. When distance is under spacing, dot_count is 0 and
        // only the start particle is drawn, because the loop does not run.
        int dot_count = (int)(start.distance(end) / spacing);

        double x_diff = (end.getX() - start.getX()) / dot_count;
        double y_diff = (end.getY() - start.getY()) / dot_count;
        double z_diff = (end.getZ() - start.getZ()) / dot_count;

        world.spawnParticle(particle, start, count, offsetX, offsetY, offsetZ, speed, options, force);

        for(int i = 0; i < dot_count; i++){
            start.add(x_diff, y_diff, z_diff);
            world.spawnParticle(particle, start, count, offsetX, offsetY, offsetZ, speed, options, force);
        }
    }

    public static <T> void spawnParticleCircle(Particle particle, Location center, double radius, double angle_spacing,
                                           double angle_offset,
                                           double offsetX, double offsetY, double offsetZ,
                                           double speed, T options, int count, boolean force)
    {
        if(angle_spacing <= 0) return;

        World world = center.getWorld();

        // Angles run in degrees from 0 up to but not including 360, so angle_spacing 90 gives four
        // points, and angle_offset turns the whole set; points lie flat at the center's height.
        for(double angle = 0; angle < 360; angle += angle_spacing){
            double radian = (angle + angle_offset) * (Math.PI / 180);

            double x = center.getX() + (radius * Math.cos(radian));
            double z = center.getZ() + (radius * Math.sin(radian));

            world.spawnParticle(particle, new Location(world, x, center.getY(), z), count, offsetX, offsetY, offsetZ, speed, options, force);
        }
    }

    public static <T> void spawnParticleCircle(Particle particle, Location center, double inner_radius, double outer_radius, double spacing,
                                           double angle_spacing, double angle_offset,
                                           double offsetX, double offsetY, double offsetZ,
                                           double speed, T options, int count, boolean force)
    {
        if(angle_spacing <= 0) return;
        if(inner_radius > outer_radius) return;

        World world = center.getWorld();

        for(double angle = 0; angle < 360; angle += angle_spacing){
            double radian = (angle + angle_offset) * (Math.PI / 180);

            // Each angle gets one point per radius from inner to outer inclusive, so radii 1 to 2
            // with spacing 0.5 give points at 1, 1.5 and 2; equal radii make a single ring.
            for(double radius = inner_radius; radius <= outer_radius; radius += spacing){
                double x = center.getX() + (radius * Math.cos(radian));
                double z = center.getZ() + (radius * Math.sin(radian));

                world.spawnParticle(particle, new Location(world, x, center.getY(), z), count, offsetX, offsetY, offsetZ, speed, options, force);
            }
        }
    }

    public static <T> void spawnParticlePolygon(Particle particle, ArrayList<Location> points, double spacing,
                                            double offsetX, double offsetY, double offsetZ,
                                            double speed, T options, int count, boolean force)
    {
        // The last point joins back to the first, closing the shape; a single point yields one
        // particle and an empty list none.
        for(int i = 0; i < points.size(); i++){
            spawnParticleLine(particle, points.get(i), i + 1 < points.size() ? points.get(i + 1) : points.get(0),
                    spacing,
                    offsetX, offsetY, offsetZ,
                    speed, options, count, force);
        }
    }
}
