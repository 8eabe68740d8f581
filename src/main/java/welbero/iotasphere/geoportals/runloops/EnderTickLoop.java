/*
 * Locks portals in the End while an ender dragon is alive there and unlocks them once none
 * remains, keeping track of the portals it locked. That set is stored in a file under the
 * manager's root as consecutive big-endian 8-byte portal identifiers, and loadEnderLockedList
 * reads it back and relocks those portals. Each run checks for dragons and either locks every
 * qualifying portal or releases the whole set.
 */
package welbero.iotasphere.geoportals.runloops;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;

import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.EnderDragon;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class EnderTickLoop extends BukkitRunnable {
    private final Portals manager;
    private final JavaPlugin plugin;
    /**
     * Resolved once at construction from the minecraft:the_end key and used by every run.
     */
    private final World ender;

    /**
     * Holds the portals this loop locked; only these are unlocked when the dragon is gone, and
     * since it is a set, relocking on every tick adds no duplicates.
     */
    private final HashSet<PortalStructure> ender_locked = new HashSet<>();

    public EnderTickLoop(@NotNull Portals manager) {
        this.manager = manager;
        this.plugin = this.manager.getPlugin();
        this.ender = this.manager.getPlugin().getServer().getWorld(NamespacedKey.fromString("minecraft:the_end"));
    }

    private void enderLockPortal(@NotNull PortalStructure portal) {
        portal.lock();
        ender_locked.add(portal);
    }

    public boolean loadEnderLockedList() {
        try {

            File file = new File(manager.ROOT + "enderlocked.dat");
            // A missing file is created empty, which then takes the no-data branch and still
            // counts as a successful load.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    plugin.getSLF4JLogger().error("Failed to load Ender-Locked data >> File not found");
                    return false;
                }
            }


            if (file.length() > 0) {
                FileInputStream reader = new FileInputStream(file);

                // Reads 8 bytes at a time until the channel position reaches the file length, and
                // skips identifiers that match no portal.
                while (reader.getChannel().position() < file.length()) {
                    byte[] long_bytes = new byte[8];
                    reader.read(long_bytes);

                    PortalStructure portal = this.manager.getPortalWithID(ByteBuffer.wrap(long_bytes).getLong());

                    if (portal != null) ender_locked.add(portal);
                }

                // Locking happens only after the whole file is read and covers everything now in
                // the set.
                ender_locked.forEach(PortalStructure::lock);

                reader.close();
            }
            else {
                this.plugin.getSLF4JLogger().warn("No data in ender-locked file");
            }

            return true;
        }
        catch (Exception e) {
            plugin.getSLF4JLogger().error(String.format("Failed to load Ender-Locked data >> %s", e.getMessage()));
            return false;
        }
    }

    public boolean saveEnderLockedList() {
        try {
            File file = new File(manager.ROOT + "enderlocked.dat");
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    plugin.getSLF4JLogger().error("Failed to save Portal data >> Couldn't create file");
                    return false;
                }
            }
            else {
                // An existing file is left untouched when the manager has no portals at all.
                if (manager.getPortals().size() == 0) {
                    plugin.getSLF4JLogger().info("No portals to save, skipped");
                    return true;
                }
            }

            FileOutputStream fw = new FileOutputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            // Each identifier becomes exactly 8 bytes, so 3 locked portals produce a 24-byte file
            // that replaces the previous contents.
            for (PortalStructure portal : ender_locked) {
                ByteBuffer b = ByteBuffer.allocate(Long.BYTES);
                b.order(ByteOrder.BIG_ENDIAN);
                b.putLong(portal.getUniqueIdentifier());
                bytes.write(b.array());
            }

            fw.write(bytes.toByteArray());
            fw.close();

            return true;
        }
        catch (Exception e) {
            plugin.getSLF4JLogger().error(String.format("Failed to save Ender-Locked data >> %s", e.getMessage()));
            return false;
        }
    }

    /**
     * Returns a new set so callers cannot change the loop's own set.
     */
    public HashSet<PortalStructure> getEnderLockedPortals() { return new HashSet<>(ender_locked); }

    @Override
    public void run() {
        if(ender.getEntitiesByClass(EnderDragon.class).size() > 0) {
            // Portals in state -1 or 5 are left alone; every other portal located in the End is
            // locked and recorded.
            manager.getPortals().stream().filter(p -> p.getLocation() != null && p.getLocation().getWorld().equals(ender) && p.getState() != -1 && p.getState() != 5).forEach(this::enderLockPortal);
        }
        else {
            ender_locked.forEach(PortalStructure::unlock);
            ender_locked.clear();
        }
    }
}
