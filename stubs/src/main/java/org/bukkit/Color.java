// Stand-in of the Paper API: org.bukkit.Color, an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color AQUA = fromRGB(0, 255, 255);
    public static final Color BLUE = fromRGB(0, 0, 255);
    public static final Color RED = fromRGB(255, 0, 0);
    public static final Color ORANGE = fromRGB(255, 165, 0);
    public static final Color GREEN = fromRGB(0, 128, 0);
    public static final Color LIME = fromRGB(0, 255, 0);

    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    public static Color fromRGB(int red, int green, int blue) {
        for (int c : new int[]{red, green, blue})
            if (c < 0 || c > 255) throw new IllegalArgumentException("Colour component out of range: " + c);
        return new Color(red << 16 | green << 8 | blue);
    }

    /**
     * Prints Color:#RRGGBB here, unlike Bukkit, whose text is a bracketed 0x hex form.
     */
    @Override public String toString() { return String.format("Color:#%06X", rgb); }
}
