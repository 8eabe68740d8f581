// Stand-in of the Paper API: org.bukkit.util.Vector, a mutable 3D vector with value equality.
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(int x, int y, int z) { this((double) x, y, z); }
    public Vector(float x, float y, float z) { this((double) x, y, z); }
    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    @Override public Vector clone() { return new Vector(x, y, z); }
    /**
     * Compares coordinates exactly; Bukkit's Vector counts them equal within a small epsilon.
     */
    @Override public boolean equals(Object o) { return o instanceof Vector v && v.x == x && v.y == y && v.z == z; }
    // + 0.0 turns -0.0 into 0.0, so values that compare equal hash alike.
    @Override public int hashCode() { return java.util.Objects.hash(x + 0.0, y + 0.0, z + 0.0); }
    @Override public String toString() { return x + "," + y + "," + z; }
}
