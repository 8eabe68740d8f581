// Stand-in of the Paper API: org.bukkit.enchantments.Enchantment.
package org.bukkit.enchantments;

public final class Enchantment {
    /**
     * Only MENDING exists here; Paper defines every vanilla enchantment.
     */
    public static final Enchantment MENDING = new Enchantment("minecraft:mending");

    private final String key;

    private Enchantment(String key) { this.key = key; }

    @Override public String toString() { return key; }
}
