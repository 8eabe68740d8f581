/*
 * Models one placed portal: its frame blocks, the world positions of its DHD node and event
 * horizon, and a byte state machine running through idle, primed, open, blocked and locked. prime,
 * idlebe, lock, unlock, block and unblock only begin a change: they set the switching state -1,
 * start an animation, and let its callback (onPrime, onUnprime, onLock, onUnlock, onBlock,
 * onUnblock) set the final state. Two portals open as a pair: the dialling side takes state 2 and
 * calls openInbound on the target, which takes state 3, and each keeps the other in connected
 * until reset or __idlebe__ clears it. Portals are saved as a fixed big-endian byte record written
 * by toBinaryAttributeString and read back by the two static loaders, which rebuild, spawn and
 * optionally lock the portal.
 */
package welbero.iotasphere.geoportals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import welbero.iotasphere.geoportals.animations.PortalBlockAnimation;
import welbero.iotasphere.geoportals.animations.PortalBlockedAnimation;
import welbero.iotasphere.geoportals.animations.PortalLockAnimation;
import welbero.iotasphere.geoportals.animations.PortalLockedAnimation;
import welbero.iotasphere.geoportals.animations.PortalOpenedInboundAnimation;
import welbero.iotasphere.geoportals.animations.PortalOpenedOutboundAnimation;
import welbero.iotasphere.geoportals.animations.PortalPrimeAnimation;
import welbero.iotasphere.geoportals.animations.PortalPrimedAnimation;
import welbero.iotasphere.geoportals.animations.PortalSwitchAnimation;
import welbero.iotasphere.geoportals.animations.PortalUnblockAnimation;
import welbero.iotasphere.geoportals.animations.PortalUnlockAnimation;
import welbero.iotasphere.geoportals.animations.PortalUnprimeAnimation;
import welbero.iotasphere.geoportals.runloops.OpenStateAmbientLoop;
import welbero.iotasphere.geoportals.util.DHDInterfaceConsole;
import welbero.iotasphere.geoportals.util.PointTranslator;

import net.kyori.adventure.sound.SoundStop;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Light;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ordered by portal ID through compareTo, so sorted collections list portals by numeric ID and two
 * portals with the same ID compare as equal.
 */
public class PortalStructure implements Comparable<PortalStructure> {
    private final PortalGenerator generator;
    private final Structure struct;
    private final Portals manager;
    /**
     * World positions of the structure's filled blocks, computed once in the constructor; null
     * after despawn.
     */
    private HashSet<Location> frame_points;
    private BlockData dhd_block;  // Only valid when frame is active and spawned.
    /**
     * Centred on its block in x and z with y floored to the block's base; despawn sets it to null,
     * and the getters treat null as the despawned case.
     */
    private Location location;
    /**
     * Codes used throughout: 0 idle, -1 switching while an animation runs, 1 primed, 2 open by
     * dialling out, 3 open by being dialled, 4 blocked, 5 locked.
     */
    private byte state;  // Read-only except from within instance.
    private long uuid;  // Set when portal controller is constructed.
    /**
     * The other half of an open pair, set by open, openForce and openInbound and cleared by reset
     * or __idlebe__.
     */
    private PortalStructure connected;
    /**
     * Set by prime before onPrime reaches state 1, so code running in state 1 can read it; cleared
     * once the portal opens or resets.
     */
    private Player activator;
    /**
     * Player whose dial opened this portal, kept after activator is cleared so onUnprime can still
     * decide whether to drop a soul torch.
     */
    private Player opener;
    /**
     * Created in onPrime; null again once the portal is dialled, dialled into, or reset.
     */
    private DHDInterfaceConsole console;
    /**
     * Armor stand spawned in onPrime whose visible name shows the portal ID; removed on dial or
     * reset.
     */
    private ArmorStand id_name_display;
    /**
     * Zeroed by reset.
     */
    public long transit_count;

    /**
     * Reads one saved record from a stream positioned at its start and consumes exactly the bytes
     * of that record.
     */
    public static @Nullable PortalStructure fromBinaryAttributeFile(Portals manager, ByteArrayInputStream buffer) {
        try {
            // Layout: x, y, z as 8-byte longs, yaw as a 2-byte short, generator index as a 4-byte
            // int, portal ID as a long, one locked byte, the 36-character world UUID string, then
            // a 2-byte length and that many bytes of block-data text; 77 bytes come before the
            // block data.
            byte[] x_bytes = new byte[8];
            byte[] y_bytes = new byte[8];
            byte[] z_bytes = new byte[8];
            byte[] yaw_bytes = new byte[2];
            byte[] gindex_bytes = new byte[4];
            byte[] uuid_bytes = new byte[8];
            byte[] locked_bytes = new byte[1];
            byte[] world_bytes = new byte[36];
            byte[] dhd_len_bytes = new byte[2];

            buffer.read(x_bytes);
            buffer.read(y_bytes);
            buffer.read(z_bytes);
            buffer.read(yaw_bytes);
            buffer.read(gindex_bytes);
            buffer.read(uuid_bytes);
            buffer.read(locked_bytes);
            buffer.read(world_bytes);
            buffer.read(dhd_len_bytes);

            // The length prefix read just above sizes the final read, so records of different
            // lengths can follow one another in one stream.
            byte[] dhd_bytes = new byte[decodeShort(dhd_len_bytes)];
            buffer.read(dhd_bytes);

            // Coordinates come back as whole numbers because the writer saved the block location;
            // pitch is always restored as 0.
            Location location = new Location(
                    manager.getPlugin().getServer().getWorld(UUID.fromString(new String(world_bytes, StandardCharsets.UTF_8))),
                    decodeLong(x_bytes), decodeLong(y_bytes), decodeLong(z_bytes), decodeShort(yaw_bytes), 0
            );
            PortalGenerator factory = manager.getFactoryByIndex(decodeInteger(gindex_bytes));
            long portal_id = decodeLong(uuid_bytes);
            boolean locked = decodeBoolean(locked_bytes);
            // The assert only runs with assertions enabled; otherwise a null factory throws when
            // the constructor calls getStructure, and the catch below returns null.
            assert factory != null;
            PortalStructure portal = new PortalStructure(
                    manager, factory, location, portal_id, manager.getPlugin().getServer().createBlockData(new String(dhd_bytes, StandardCharsets.UTF_8))
            );
            // spawn(false) passes force false to the structure, unlike the byte-array loader;
            // spawn then reads the DHD block from the world, replacing the value given to the
            // constructor.
            portal.spawn(false);
            // lock plays an animation, so the portal sits in state -1 until onLock sets 5.
            if (locked) {
                portal.lock();
            }

            manager.getPlugin().getSLF4JLogger().debug(String.format("Loaded portal %s from file", portal.uuid));
            return portal;
        } catch (Exception e) {
            e.printStackTrace();
            manager.getPlugin().getSLF4JLogger().error(String.format("Failed to load portal >> %s", e.getMessage()));
            return null;
        }
    }

    /**
     * Same record as fromBinaryAttributeFile, read through a ByteBuffer whose default big-endian
     * order matches the encoders.
     */
    public static @Nullable PortalStructure fromBinaryAttributeString(Portals manager, byte[] bytes) {

        try {
            // Data shorter than the record makes a get throw BufferUnderflowException, which the
            // catch turns into null.
            ByteBuffer buffer = ByteBuffer.wrap(bytes);

            long x = buffer.getLong();
            long y = buffer.getLong();
            long z = buffer.getLong();
            short yaw = buffer.getShort();
            int gindex = buffer.getInt();
            long uuid = buffer.getLong();
            // Only a byte of exactly 1 counts as locked.
            boolean locked = buffer.get() == 1;

            byte[] world_bytes = new byte[36];
            buffer.get(world_bytes);
            short dhd_len = buffer.getShort();
            // A negative length throws NegativeArraySizeException, also caught below.
            byte[] dhd_bytes = new byte[dhd_len];
            buffer.get(dhd_bytes);

            Location location = new Location(
                    manager.getPlugin().getServer().getWorld(UUID.fromString(new String(world_bytes, StandardCharsets.UTF_8))),
                    x, y, z, yaw, 0
            );
            PortalGenerator factory = manager.getFactoryByIndex(gindex);
            assert factory != null;
            PortalStructure portal = new PortalStructure(
                    manager, factory, location, uuid, manager.getPlugin().getServer().createBlockData(new String(dhd_bytes, StandardCharsets.UTF_8))
            );
            // spawn() spawns with force true.
            portal.spawn();
            if (locked) {
                portal.lock();
            }
            return portal;
        } catch (Exception e) {
            e.printStackTrace();
            manager.getPlugin().getSLF4JLogger().error(String.format("Failed to load portal >> %s", e.getMessage()));
            return null;
        }
    }

    /**
     * Builds the portal in idle state without placing anything; dhd_block stays null until spawn.
     */
    public PortalStructure(@NotNull Portals manager, @NotNull PortalGenerator factory, @NotNull Location location, long uuid) {
        state = 0;  // Idle state.
        this.connected = null;
        this.activator = null;
        this.opener = null;
        this.console = null;
        this.id_name_display = null;
        this.transit_count = 0L;
        this.generator = factory;
        this.struct = factory.getStructure();
        this.uuid = uuid;
        this.manager = manager;
        // Example: an argument at (10.3, 64.7, -5.2) is centred to (10.5, 64.5, -5.5), and the
        // floor below gives (10.5, 64.0, -5.5).
        this.location = location.toCenterLocation();
        this.location.setY(Math.floor(this.location.getY()));
        // Built from the argument location, not the centred copy: a structure offset (1, 2, 0)
        // over a base at (10, 64, 5) becomes (11, 66, 5), which rotateAroundY then turns about the
        // base by the base's yaw.
        this.frame_points = factory.getStructure().getFilledLocations().stream()
                .map(
                        (Vector loc) -> PointTranslator.rotateAroundY(
                                new Location(
                                        location.getWorld(),
                                        loc.getX() + location.getX(),
                                        loc.getY() + location.getY(),
                                        loc.getZ() + location.getZ(),
                                        location.getYaw(),
                                        0
                                ),
                                location,
                                location.getYaw()
                        )
                )
                .collect(Collectors.toCollection(HashSet::new));
     }

    /**
     * Used by the loaders, which already know the saved DHD block data.
     */
    private PortalStructure(
            @NotNull Portals manager, @NotNull PortalGenerator factory, @NotNull Location location,
            long uuid, BlockData dhd
    ) {
        state = 0;  // Idle state.
        this.connected = null;
        this.activator = null;
        this.opener = null;
        this.console = null;
        this.id_name_display = null;
        this.transit_count = 0L;
        this.generator = factory;
        this.struct = factory.getStructure();
        this.uuid = uuid;
        this.manager = manager;
        this.location = location.toCenterLocation();
        this.location.setY(Math.floor(this.location.getY()));
        this.dhd_block = dhd;
        this.frame_points = factory.getStructure().getFilledLocations().stream()
                .map(
                        (Vector loc) -> PointTranslator.rotateAroundY(
                                new Location(
                                        location.getWorld(),
                                        loc.getX() + location.getX(),
                                        loc.getY() + location.getY(),
                                        loc.getZ() + location.getZ(),
                                        location.getYaw(),
                                        0
                                ),
                                location,
                                location.getYaw()
                        )
                )
                .collect(Collectors.toCollection(HashSet::new));
    }

    public long getUniqueIdentifier() {
        return this.uuid;
    }

    /**
     * Only a primed portal has a name stand, so the label is refreshed only in state 1.
     */
    public void setUniqueIdentifier(long uuid) {
        this.uuid = uuid;
        if (this.state == 1) {  // Reset name on new unique identifier if in Primed state.
            this.id_name_display.customName(
                    Component.text(String.format("Portal %s", this.uuid))
                            .color(NamedTextColor.LIGHT_PURPLE)
            );
        }
    }

    public byte getState() {
        return this.state;
    }

    public boolean isConnected() {
        return this.connected != null;
    }

    /**
     * Returns a copy so callers cannot move the portal by changing the result.
     */
    public @Nullable Location getLocation() {
        if (this.location == null) {
            return null;
        }
        return this.location.clone();
    }

    /**
     * Adds the structure's DHD offset to the centred base and rotates it about the base by the yaw
     * truncated to an int.
     */
    public @Nullable Location getDhdNode() {
        if (this.location == null) {
            return null;
        }
        Location dhd = this.location.clone();
        dhd.add(this.struct.getDhdNode());
        return PointTranslator.rotateAroundY(
                dhd,
                this.location,
                (int) this.location.getYaw()
        );
    }

    /**
     * One block above the DHD node; the assert holds because getDhdNode is non-null whenever
     * location is.
     */
    public @Nullable Location getActivationPoint() {
        if (this.location == null) {  // Check location of portal.
            return null;
        }
        Location ap = getDhdNode();
        assert ap != null;
        ap.add(0, 1, 0);
        return ap;
    }

    /**
     * Derived the same way as the DHD node; open, openForce and openInbound put a level-15 light
     * block here, and __idlebe__ or reset set it back to air.
     */
    public @Nullable Location getEventHorizon() {
        if (this.location == null) {
            return null;
        }
        Location eh = this.location.clone();
        eh.add(this.struct.getEventHorizon());
        return PointTranslator.rotateAroundY(
                eh,
                this.location,
                (int) this.location.getYaw()
        );
    }

    public @Nullable Player getPrimer() {
        return this.activator;
    }

    public @Nullable PortalStructure getConnected() {
        return this.connected;
    }

    public PortalGenerator getPortalFactory() {
        return this.generator;
    }

    public @Nullable BlockData getDhdBlock() {
        return dhd_block;
    }

    /**
     * Returns the set itself, not a copy; null after despawn.
     */
    public @Nullable HashSet<Location> getPortalFramePoints() {
        return frame_points;
    }

    /**
     * Returns true only when priming starts from idle; every other known state gets an action-bar
     * reason and false.
     */
    public boolean prime(@NotNull Player player) {
        if (this.state == 0) {  // Only switch state if in Idle state.
            // Switching first means a second prime during the animation hits the -1 branch instead
            // of starting another.
            this.switchState();
            this.activator = player;
            // onPrime runs when this animation finishes and moves the portal to state 1.
            new PortalPrimeAnimation(manager.getPlugin(), this, this::onPrime)
                    .play(1, 1);
            this.location.getWorld().playSound(
                    Objects.requireNonNull(this.getDhdNode()), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, SoundCategory.BLOCKS, 5, 0
            );
            return true;
        } else if (this.state == -1) {
            player.sendActionBar(
                    (Component.text(String.format("Portal %s is ", this.uuid)).color(NamedTextColor.GRAY))
                            .append(Component.text("SWITCHING").color(NamedTextColor.WHITE))
            );
        } else if (this.state == 1) {
            player.sendActionBar(
                    (Component.text(String.format("Portal %s is already ", this.uuid)).color(NamedTextColor.GRAY))
                            .append(Component.text("PRIMED").color(NamedTextColor.AQUA))
            );
        } else if (this.state == 2 || this.state == 3) {
            player.sendActionBar(
                    (Component.text(String.format("Portal %s is already ", this.uuid)).color(NamedTextColor.GRAY))
                            .append(Component.text("ACTIVE").color(NamedTextColor.GOLD))
            );
        } else if (this.state == 4) {
            player.sendActionBar(
                    (Component.text(String.format("Portal %s is ", this.uuid)).color(NamedTextColor.GRAY))
                            .append(Component.text("BLOCKED").color(NamedTextColor.RED))
            );
        } else if (this.state == 5) {
            player.sendActionBar(
                    (Component.text(String.format("Portal %s is ", this.uuid)).color(NamedTextColor.GRAY))
                            .append(Component.text("LOCKED").color(NamedTextColor.RED))
            );
        }
        return false;
    }

    /**
     * Only a primed portal may dial; any other state returns false with no change.
     */
    public boolean open(@NotNull PortalStructure dest) {
        if (this.state == 1) {
            // connected and state 2 are set before asking the destination, and a refusal from
            // openInbound returns false at that point.
            this.connected = dest;
            this.state = 2;
            if (!dest.openInbound(this)) {  // Make sure destination opens.
                return false;
            }
            World world = this.location.getWorld();
            world.playSound(
                    Objects.requireNonNull(this.getLocation()),
                    Sound.BLOCK_BEACON_ACTIVATE,
                    5, 0.5f
            );
            world.playSound(
                    Objects.requireNonNull(this.getDhdNode()),
                    Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN,
                    5, 0
            );
            world.spawnParticle(
                    Particle.FLAME,
                    Objects.requireNonNull(this.getActivationPoint()),
                    10, 0, 0, 0, 0.05, null, false
            );
            Light light = (Light) Material.LIGHT.createBlockData();
            light.setLevel(15);
            world.setBlockData(this.getEventHorizon(), light);
            new PortalOpenedOutboundAnimation(manager.getPlugin(), this).play(0, 1);
            // Starts the ambient loop for this open portal.
            OpenStateAmbientLoop.createAmbientLoop(manager.getPlugin(), this);
            return true;
        }
        return false;
    }

    /**
     * Opens toward dest from any state except blocked (4) and locked (5), without the primed
     * requirement of open.
     */
    private boolean openForce(@NotNull PortalStructure dest) {
        if (this.state >= 4)  // Exit on Blocked or Locked states.
        { return false; }
        if (this.state == 2 || this.state == 3) {
            this.idlebe();
        }
        this.connected = dest;
        this.state = 2;
        if (!dest.openInbound(this)) {  // Make sure destination opens.
            return false;
        }
        World world = this.location.getWorld();
        world.playSound(
                Objects.requireNonNull(this.getLocation()),
                Sound.BLOCK_BEACON_ACTIVATE,
                5, 0.5f
        );
        world.playSound(
                Objects.requireNonNull(this.getDhdNode()),
                Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN,
                5, 0
        );
        world.spawnParticle(
                Particle.FLAME,
                Objects.requireNonNull(this.getActivationPoint()),
                10, 0, 0, 0, 0.05, null, false
        );
        Light light = (Light) Material.LIGHT.createBlockData();
        light.setLevel(15);
        world.setBlockData(this.getEventHorizon(), light);
        new PortalOpenedOutboundAnimation(manager.getPlugin(), this).play(0, 1);
        OpenStateAmbientLoop.createAmbientLoop(manager.getPlugin(), this);
        return true;
    }

    /**
     * Accepts a connection only while idle or primed; a primed target gives up its console and its
     * priming.
     */
    public boolean openInbound(@NotNull PortalStructure src) {
        if (this.state == 0 || this.state == 1) {
            if (this.console != null)
            { this.console.release(); }

            // A primed portal always has an activator, since prime sets it before onPrime sets
            // state 1; one soul torch pops up at the activation point unless tile drops are off or
            // that player is in creative mode.
            if (this.state == 1
                    && Boolean.TRUE.equals(
                    this.location.getWorld().getGameRuleValue(GameRule.DO_TILE_DROPS)
                    ) && this.activator.getGameMode() != GameMode.CREATIVE
            ) {
                this.location
                        .getWorld()
                        .dropItem(
                                Objects.requireNonNull(this.getActivationPoint()),
                                new ItemStack(Material.SOUL_TORCH, 1)
                        )
                        .setVelocity(new Vector(0, 0.25, 0));
            }

            // Clearing activator and console leaves the target no longer primed but inbound.
            this.connected = src;
            this.state = 3;
            this.activator = null;
            this.console = null;
            World world = this.location.getWorld();
            Light light = (Light) Material.LIGHT.createBlockData();
            light.setLevel(15);
            world.setBlockData(this.getEventHorizon(), light);
            world.playSound(
                    Objects.requireNonNull(this.getLocation()),
                    Sound.BLOCK_BEACON_ACTIVATE,
                    5, 0.5f
            );
            world.playSound(
                    Objects.requireNonNull(this.getDhdNode()),
                    Sound.BLOCK_RESPAWN_ANCHOR_SET_SPAWN,
                    5, 0
            );
            new PortalOpenedInboundAnimation(manager.getPlugin(), this).play(0, 1);
            OpenStateAmbientLoop.createAmbientLoop(manager.getPlugin(), this);
            return true;
        }
        return false;
    }

    /**
     * Tears down the partner of a closing pair at once, with no animation and no console or
     * name-stand cleanup.
     */
    private void __idlebe__() {
        // A partner already switching (-1) out of its open state still has its light.
        if (this.state == 2 || this.state == 3 || this.state == -1) {
            Location eh = this.getEventHorizon();
            eh.getWorld().setBlockData(
                    eh,
                    Material.AIR.createBlockData()
            );
            this.location.getWorld().playSound(
                    this.location, Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
            );
        }
        this.connected = null;
        this.activator = null;
        this.state = 0;
    }

    /**
     * Returns false when already switching; no caller in this class uses the result.
     */
    private boolean switchState() {
        if (this.state != -1) {
            this.state = -1;
            new PortalSwitchAnimation(manager.getPlugin(), this).play(1, 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the return to idle from any state other than 0 and -1, blocked and locked included;
     * returns false when already idle or switching.
     */
    public boolean idlebe() {
        if (this.state != 0 && this.state != -1) {
            if (this.state == 2 || this.state == 3) {
                this.location.getWorld().playSound(
                        this.location, Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
                );
            }
            // The depletion sound at the DHD plays only for primed and outbound portals.
            if (this.state >= 1 && this.state <= 2) {
                this.location.getWorld().playSound(
                        Objects.requireNonNull(this.getDhdNode()),
                        Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE,
                        SoundCategory.BLOCKS,
                        5, 0
                );
            }
            this.switchState();
            // onUnprime, called at the end of this animation, may drop the soul torch and then
            // resets the portal to idle.
            new PortalUnprimeAnimation(manager.getPlugin(), this, this::onUnprime).play(1, 1);
            this.getLocation().getWorld().stopSound(SoundStop.named(Sound.BLOCK_BEACON_AMBIENT));
            return true;
        }
        return false;
    }

    void reset() {  // Returns this portal to Idle, tearing down any connection and primed console.
        if (this.connected != null) {
            // The own light is cleared here, and the partner is idled directly rather than through
            // its own animation.
            Location eh = this.getEventHorizon();
            eh.getWorld().setBlockData(eh, Material.AIR.createBlockData());
            this.connected.__idlebe__();
            this.connected = null;
        }
        // The console exists from onPrime until it is dialled; idlebe has already switched the
        // state by the time it lands here.
        if (this.console != null) {
            this.console.release();
            this.console = null;
        }
        if (this.id_name_display != null) {
            this.id_name_display.remove();
            this.id_name_display = null;
        }
        // When reached from onUnprime the state is already -1, so this sound is not repeated;
        // direct calls from lock or block in states 1 or 2 do play it.
        if (this.state >= 1 && this.state <= 2) {
            this.location.getWorld().playSound(
                    Objects.requireNonNull(this.getDhdNode()),
                    Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE,
                    SoundCategory.BLOCKS,
                    5, 0
            );
        }
        this.state = 0;
        this.transit_count = 0L;
        this.activator = null;
        this.opener = null;
    }

    /**
     * Locks from any state other than 5, closing an open pair first.
     */
    public boolean lock() {
        if (this.state != 5) {
            // As the outbound side, the partner is idled at once without animation.
            if (this.state == 2) {
                this.location.getWorld().playSound(
                        this.location, Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
                );
                this.connected.__idlebe__();
            } else if (this.state == 3) {
                // As the inbound side, the partner runs its full idle animation; reset below then
                // finds that partner at -1, and __idlebe__ clears its light.
                this.connected.idlebe();
            }
            // Resetting to 0 first ensures switchState can move to -1, and onLock later sets 5.
            this.reset();
            this.switchState();
            this.location.getWorld().playSound(
                    this.location, Sound.BLOCK_CONDUIT_DEACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
            );
            new PortalLockAnimation(manager.getPlugin(), this, this::onLock).play(0, 1);
            return true;
        }
        return false;
    }

    /**
     * Only a locked portal unlocks; onUnlock resets it to idle when the animation ends.
     */
    public boolean unlock() {
        if (this.state == 5) {
            this.switchState();
            this.location.getWorld().playSound(
                    this.location, Sound.BLOCK_CONDUIT_ACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
            );
            new PortalUnlockAnimation(manager.getPlugin(), this, this::onUnlock).play(0, 1);
            return true;
        }
        return false;
    }

    /**
     * Mirrors lock, with onBlock setting state 4.
     */
    public boolean block() {
        if (this.state != 4) {
            if (this.state == 2) {
                this.location.getWorld().playSound(
                        this.location, Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
                );
                this.connected.__idlebe__();
            } else if (this.state == 3) {
                this.connected.idlebe();
            }
            this.reset();
            this.switchState();
            this.location.getWorld().playSound(
                    this.location, Sound.BLOCK_BEACON_DEACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
            );
            new PortalBlockAnimation(manager.getPlugin(), this, this::onBlock).play(0, 1);
            return true;
        }
        return false;
    }

    /**
     * Only a blocked portal unblocks; onUnblock resets it to idle.
     */
    public boolean unblock() {
        if (this.state == 4) {
            this.switchState();
            this.location.getWorld().playSound(
                    this.location, Sound.BLOCK_BEACON_ACTIVATE, SoundCategory.AMBIENT, 5, 0.5f
            );
            new PortalUnblockAnimation(manager.getPlugin(), this, this::onUnblock).play(0, 1);
            return true;
        }
        return false;
    }

    public void spawn() {
        this.spawn(true);
    }

    /**
     * Places the structure at the block location, then records the DHD block as placed.
     */
    public void spawn(boolean force) {
        this.struct.spawn(this.location.toBlockLocation(), force);
        this.dhd_block = Objects.requireNonNull(this.getLocation()).getWorld().getBlockData(
                Objects.requireNonNull(this.getDhdNode())
        );
        // Keeps the event horizon's chunk loaded for as long as the portal exists; despawn
        // releases it.
        Objects.requireNonNull(this.getEventHorizon()).getChunk().setForceLoaded(true);
        this.location.getWorld().playSound(
                this.location, Sound.BLOCK_BEACON_POWER_SELECT, SoundCategory.AMBIENT, 5, 0.5f
        );
    }

    /**
     * A second call does nothing because location is already null.
     */
    public void despawn() {
        if (this.location != null) {
            this.reset();
            // The event horizon is computed before location is cleared, since it depends on it.
            Objects.requireNonNull(this.getEventHorizon()).getChunk().setForceLoaded(false);
            if (!this.manager.config.keep_portal_frames)
            { this.struct.despawn(this.location.toBlockLocation()); }
            this.location = null;
            // An ID of -1 marks the object as despawned.
            this.uuid = -1;
            this.dhd_block = null;
            this.frame_points = null;
        }
    }

    /**
     * Dials by ID from the primed state; every refusal with a known reason messages the activator
     * and idles this portal.
     */
    public boolean connect(long target_id) {
        // Collects every portal with the ID, so duplicates can be seen: with IDs 7, 12 and 12
        // registered, dialling 12 finds two matches and logs a warning.
        ArrayList<PortalStructure> targets = this.manager.getPortals().stream()
                .filter(
                        (PortalStructure p) -> p.uuid == target_id
                )
                .collect(Collectors.toCollection(ArrayList::new));
        if (this.state != 1) {
            this.activator.sendActionBar(Component.text("Current portal is ").color(NamedTextColor.GRAY)
                    .append(Component.text("BUSY").color(NamedTextColor.RED)));
            this.idlebe();
            return false;
        } else if (target_id == this.uuid) {  // Cannot connect to itself.
            this.activator.sendActionBar(Component.text("Cannot dial self").color(NamedTextColor.RED));
            this.idlebe();
            return false;
        } else if (targets.size() == 0) {
            this.activator.sendActionBar(
                    Component.text(String.format("No portal with ID: %s", target_id)).color(NamedTextColor.RED)
            );
            this.idlebe();
            return false;
        } else if (targets.size() > 1) {
            this.activator.sendActionBar(
                    Component.text(String.format("Failed to dial portal: %s", target_id)).color(NamedTextColor.RED)
            );
            manager.getPlugin().getSLF4JLogger().warn(String.format("Duplicate portal IDs found: %s", target_id));
            this.idlebe();
            return false;
        }

        PortalStructure target = targets.get(0);
        // Idle or primed targets are opened through open, which turns a primed target inbound.
        if (target.state == 0 || target.state == 1) {
            this.open(target);
        } else if (target.state == -1 || target.state == 2 || target.state == 3) {
            this.activator.sendActionBar(Component.text("Target portal is ").color(NamedTextColor.GRAY)
                    .append(Component.text("BUSY").color(NamedTextColor.RED)));
            this.idlebe();
            return false;
        } else if (target.state == 4) {
            this.activator.sendActionBar(Component.text("Target portal is ").color(NamedTextColor.GRAY)
                    .append(Component.text("BLOCKED").color(NamedTextColor.RED)));
            this.idlebe();
            return false;
        } else if (target.state == 5) {
            this.activator.sendActionBar(Component.text("Target portal is ").color(NamedTextColor.GRAY)
                    .append(Component.text("LOCKED").color(NamedTextColor.RED)));
            this.idlebe();
            return false;
        } else {  // Unknown state.
            return false;
        }
        // A primed portal always has its name stand from onPrime, so it is removed here.
        this.id_name_display.remove();
        this.id_name_display = null;
        // The dialler becomes the opener so a later unprime can still pay back the soul torch.
        this.opener = this.activator;
        this.activator = null;
        this.console = null;
        return true;
    }
    /*
     * Forces a connection from this portal to the given one, closing any open connection
     * of either portal first. A blocked or locked portal is left as it is.
     */
    public boolean connect(@NotNull PortalStructure portal, @Nullable Player activator) {
        // Falls back to the primer for messages; with no player known, refusals are silent.
        activator = activator == null ? this.activator : activator;
        if (this.state == 4) {
            if (activator != null) {
                activator.sendActionBar(Component.text("Current portal is ").color(NamedTextColor.GRAY)
                        .append(Component.text("BLOCKED").color(NamedTextColor.RED)));
            }
            return false;
        } else if (this.state == 5) {
            if (activator != null) {
                activator.sendActionBar(Component.text("Current portal is ").color(NamedTextColor.GRAY)
                        .append(Component.text("LOCKED").color(NamedTextColor.RED)));
            }
            return false;
        } else if (this.uuid == portal.uuid) {  // Cannot connect to itself.
            if (activator != null) {
                activator.sendActionBar(Component.text("Cannot dial self").color(NamedTextColor.RED));
            }
            this.idlebe();
            return false;
        } else if (portal.getLocation() == null) {
            if (activator != null) {
                activator.sendActionBar(
                        Component.text(String.format("No portal with ID: %s", portal.uuid)).color(NamedTextColor.RED)
                );
            }
            this.idlebe();
            return false;
        }

        // This portal's own open connection is closed at once, before the target is checked, and
        // its old open time goes with it.
        if (this.state == 2 || this.state == 3) { this.reset(); manager.getPortalTimer().stopTiming(this); }
        // Target checks run after this portal's own pair was closed, so a refusal here leaves this
        // portal idling.
        if (portal.state == -1) {
            if (activator != null) {
                activator.sendActionBar(Component.text("Target portal is ").color(NamedTextColor.GRAY)
                        .append(Component.text("SWITCHING").color(NamedTextColor.RED)));
            }
            this.idlebe();
            return false;
        } else if (portal.state == 4) {
            if (activator != null) {
                activator.sendActionBar(Component.text("Target portal is ").color(NamedTextColor.GRAY)
                        .append(Component.text("BLOCKED").color(NamedTextColor.RED)));
            }
            this.idlebe();
            return false;
        } else if (portal.state == 5) {
            if (activator != null) {
                activator.sendActionBar(Component.text("Target portal is ").color(NamedTextColor.GRAY)
                        .append(Component.text("LOCKED").color(NamedTextColor.RED)));
            }
            this.idlebe();
            return false;
        } else if (portal.state == 2 || portal.state == 3) {
            portal.reset();
        }
        this.openForce(portal);

        // The name stand and console exist only if this portal was primed, hence the null checks.
        if (this.id_name_display != null) { this.id_name_display.remove(); }
        this.id_name_display = null;
        this.activator = null;
        if (this.console != null) { this.console.release(); }
        this.console = null;
        return true;
    }

    /**
     * Long.compare orders IDs without the overflow a subtraction of two longs could give.
     */
    @Override
    public int compareTo(@NotNull PortalStructure o) {
        return Long.compare(this.uuid, o.uuid);
    }

    /**
     * Example: 300 encodes as the bytes 0x01, 0x2C, high byte first.
     */
    private static byte[] encodeShort(short s) {
        ByteBuffer b = ByteBuffer.allocate(2);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putShort(s);
        return b.array();
    }

    /**
     * ByteBuffer.wrap reads big-endian by default, matching the encoders.
     */
    private static short decodeShort(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes);
        return b.getShort();
    }

    private static byte[] encodeInteger(int i) {
        ByteBuffer b = ByteBuffer.allocate(4);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putInt(i);
        return b.array();
    }

    private static int decodeInteger(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes);
        return b.getInt();
    }

    private static byte[] encodeLong(long l) {
        ByteBuffer b = ByteBuffer.allocate(8);
        b.order(ByteOrder.BIG_ENDIAN);
        b.putLong(l);
        return b.array();
    }

    private static long decodeLong(byte[] bytes) {
        ByteBuffer b = ByteBuffer.wrap(bytes);
        return b.getLong();
    }

    private static byte[] encodeBoolean(boolean b) {
        byte[] result = new byte[1];
        result[0] = (byte) (b ? 1 : 0);
        return result;
    }

    /**
     * Only a byte of exactly 1 is true; any other value reads as false.
     */
    private static boolean decodeBoolean(byte[] bytes) {
        return bytes[0] == 1;
    }

    /**
     * Writes the record the loaders read; returns an empty array for a despawned portal or on a
     * write error.
     */
    public byte[] toBinaryAttributeString() {
        if (this.location != null) {
            // The block location gives whole coordinates, so the centring offsets are dropped and
            // restored by the constructor on load.
            Location loc = this.location.toBlockLocation();
            byte[] world = loc.getWorld().getUID().toString().getBytes(StandardCharsets.UTF_8);
            byte[] x = encodeLong((long) loc.getX());
            byte[] y = encodeLong((long) loc.getY());
            byte[] z = encodeLong((long) loc.getZ());
            // The yaw keeps only its whole part, for example -45.7 is saved as -45.
            byte[] yaw = encodeShort((short) loc.getYaw());
            byte[] gindex = encodeInteger(this.generator.getIndex());
            byte[] uuid = encodeLong(this.uuid);
            // Only state 5 is saved; every other state, blocked included, is saved as not locked.
            byte[] locked = encodeBoolean(this.state == 5);
            // dhd_block is only set once the portal has spawned.
            byte[] dhd = this.dhd_block.getAsString().getBytes(StandardCharsets.UTF_8);

            try {
                ByteArrayOutputStream payload = new ByteArrayOutputStream();
                payload.write(x);
                payload.write(y);
                payload.write(z);
                payload.write(yaw);
                payload.write(gindex);
                payload.write(uuid);
                payload.write(locked);
                payload.write(world);
                // The length prefix is a signed short, so the record holds block-data text of up
                // to 32767 bytes.
                payload.write(encodeShort((short) dhd.length));
                payload.write(dhd);
                return payload.toByteArray();
            } catch (IOException ignored) {
            }
        }
        return new byte[0];
    }

    /**
     * Runs when the prime animation ends: sets state 1, shows the dial console and spawns the ID
     * label.
     */
    private void onPrime() {
        this.state = 1;
        this.activator.sendActionBar(Component.text("Primed"));
        this.console = new DHDInterfaceConsole(manager.getPlugin(), this);
        this.console.display();
        Location loc = this.getDhdNode();
        assert loc != null;
        // The label stand stands half a block below the DHD node; gravity off and invulnerable
        // keep it in place, and invisibility leaves only its name showing.
        loc.subtract(0, 0.5, 0);
        this.id_name_display = (ArmorStand) location.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
        this.id_name_display.setGravity(false); this.id_name_display.setInvulnerable(true);
        this.id_name_display.customName(
                Component.text(String.format("Portal %s", this.uuid)).color(NamedTextColor.LIGHT_PURPLE)
        );
        this.id_name_display.setCustomNameVisible(true);
        this.id_name_display.setInvisible(true);
        new PortalPrimedAnimation(manager.getPlugin(), this).play(1, 5);
    }

    /**
     * Drops at most one soul torch: to the primer if still set, otherwise to the opener, and only
     * when tile drops are on and that player is not in creative mode.
     */
    private void onUnprime() {
        if (this.activator != null
                && Boolean.TRUE.equals(location.getWorld().getGameRuleValue(GameRule.DO_TILE_DROPS))
                && this.activator.getGameMode() != GameMode.CREATIVE
        ) {
            location
                    .getWorld()
                    .dropItem(
                            Objects.requireNonNull(this.getActivationPoint()),
                            new ItemStack(Material.SOUL_TORCH, 1)
                    )
                    .setVelocity(new Vector(0, 0.25, 0));
        } else if (this.opener != null
                && Boolean.TRUE.equals(location.getWorld().getGameRuleValue(GameRule.DO_TILE_DROPS))
                && this.opener.getGameMode() != GameMode.CREATIVE
        ) {
            location
                    .getWorld()
                    .dropItem(
                            Objects.requireNonNull(this.getActivationPoint()),
                            new ItemStack(Material.SOUL_TORCH, 1)
                    )
                    .setVelocity(new Vector(0, 0.25, 0));
        }
        this.reset();
    }

    /**
     * The height comes from the lock animation and is passed on to the locked animation.
     */
    private void onLock(double height) {
        this.state = 5;
        new PortalLockedAnimation(manager.getPlugin(), this, height).play(0, 5);
    }

    /**
     * Unlocking ends in idle with every link and label cleared.
     */
    private void onUnlock() {
        this.reset();
    }

    private void onBlock(double height) {
        this.state = 4;
        new PortalBlockedAnimation(manager.getPlugin(), this, height).play(0, 5);
    }

    private void onUnblock() {
        this.reset();
    }
}
