// Stand-in of the Paper API: org.bukkit.Particle.
package org.bukkit;

public enum Particle {
    FLAME(Void.class),
    SOUL_FIRE_FLAME(Void.class),
    DUST_COLOR_TRANSITION(DustTransition.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) { this.dataType = dataType; }

    /** The class of the data the particle needs, Void when it takes none. */
    public Class<?> getDataType() { return dataType; }

    public static class DustTransition {
        private final Color from, to;
        private final float size;

        public DustTransition(Color from, Color to, float size) {
            if (from == null || to == null) throw new IllegalArgumentException("Colours must not be null");
            this.from = from;
            this.to = to;
            this.size = size;
        }

        @Override public String toString() { return "DustTransition{" + from + " -> " + to + ", size " + size + "}"; }
    }
}
