// Stand-in of the Paper API: org.bukkit.inventory.ItemStack; name, enchantments and flags live in its meta.
package org.bukkit.inventory;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Does not override equals or hashCode, so stacks compare by identity; Bukkit's ItemStack compares
 * type, amount and meta.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private Meta meta = new Meta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** AIR once the amount has reached 0. */
    public Material getType() { return amount <= 0 ? Material.AIR : type; }
    public int getAmount() { return Math.max(0, amount); }

    public ItemStack subtract(int n) {
        amount = Math.max(0, amount - n);
        return this;
    }

    /** A copy of the meta, null for AIR. */
    public ItemMeta getItemMeta() { return getType() == Material.AIR ? null : meta.copy(); }

    /**
     * Applies any meta and always returns true; Bukkit's returns false when the meta does not suit
     * the item's type.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new Meta() : ((Meta) meta).copy();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { meta.enchants.put(enchantment, level); }

    public void addItemFlags(ItemFlag... flags) { meta.flags.addAll(Set.of(flags)); }

    @Override public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.copy();
        return copy;
    }

    @Override public String toString() { return "ItemStack{" + getType() + " x " + getAmount() + ", " + meta + "}"; }

    private static final class Meta implements ItemMeta {
        private Component name;
        private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

        @Override public Component displayName() { return name; }
        @Override public void displayName(Component name) { this.name = name; }

        Meta copy() {
            Meta m = new Meta();
            m.name = name;
            m.enchants.putAll(enchants);
            m.flags.addAll(flags);
            return m;
        }

        @Override public String toString() {
            return "meta{name=" + (name == null ? null : PlainTextComponentSerializer.plainText().serialize(name))
                    + ", enchants=" + enchants + ", flags=" + flags + "}";
        }
    }
}
