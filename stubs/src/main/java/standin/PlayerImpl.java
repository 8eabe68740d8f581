// Stand-in of the Paper server: an online player (op flag, game mode, inventory, messages, death and respawn).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class PlayerImpl extends LivingImpl implements Player, Printer {
    final String name;
    final Inv inventory = new Inv();
    boolean op, online = true;
    GameMode mode = GameMode.SURVIVAL;

    PlayerImpl(String name, boolean op, Location at) {
        super(EntityType.PLAYER, at, 0.6, 1.8, 20, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOp() { return op; }
    @Override public GameMode getGameMode() { return mode; }
    public void setGameMode(GameMode mode) { this.mode = mode; }
    @Override public Inv getInventory() { return inventory; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isValid() { return online && super.isValid(); }
    @Override public boolean hasPermission(String permission) { return world.server.permission(permission, op); }
    @Override public ServerImpl server() { return world.server; }
    @Override public String label() { return name; }
    @Override double eyeHeight() { return 1.62; }

    /** Creative and spectator players take no damage. */
    @Override public void damage(double amount) {
        if (mode == GameMode.SURVIVAL) super.damage(amount);
    }

    /** Players leave through the server (quit), they are never removed like other entities. */
    @Override public void remove() { throw new UnsupportedOperationException("Cannot remove a player"); }

    /** Dead until the next tick, when the server respawns the player (as if Respawn were clicked). */
    @Override void die() {
        if (Boolean.TRUE.equals(world.getGameRuleValue(GameRule.SHOW_DEATH_MESSAGES))) server().print(name + " died");
        server().respawns.add(this);
    }

    void respawn() {
        health = maxHealth;
        absorption = 0;
        teleport(server().worlds.get(0).getSpawnLocation());
    }

    @Override public String toString() { return "Player{" + name + "}"; }

    /** 36 slots, 0-8 being the hotbar; a stack of amount 0 counts as empty. */
    public final class Inv implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[36];
        private int held;

        static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR; }

        @Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
        @Override public ItemStack getItem(int slot) { return empty(slots[slot]) ? null : slots[slot]; }

        @Override public ItemStack getItem(EquipmentSlot hand) {
            ItemStack s = slots[held];
            return empty(s) ? new ItemStack(Material.AIR) : s;
        }

        public void setItem(int slot, ItemStack item) { slots[slot] = item; }
        public int getHeldItemSlot() { return held; }

        public void setHeldItemSlot(int slot) {
            if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
            held = slot;
        }

        /** The first empty slot, -1 when full. */
        public int firstEmpty() {
            for (int i = 0; i < slots.length; i++) if (empty(slots[i])) return i;
            return -1;
        }
    }
}
