/*
 * Keeps one DHDInterfaceConsole per player in a static map and routes keypad actions to it. Digit,
 * backspace, close and activate calls throw ArrayIndexOutOfBoundsException when the player has no
 * console stored. Close and activate both drop the entry afterwards, so the player needs a new
 * console to dial again.
 */
package welbero.iotasphere.geoportals.util;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class DialedDigitManager {

    private static final HashMap<Player, DHDInterfaceConsole> dialed_digits = new HashMap<>();

    public static void addDialedDigit(@NotNull Player player, byte digit) throws ArrayIndexOutOfBoundsException {
        if(dialed_digits.containsKey(player)){
            dialed_digits.get(player).addDialedDigit(digit);
        }
        else{
            throw new ArrayIndexOutOfBoundsException(String.format("Player %s is not stored", player.getName()));
        }
    }

    public static void removeDialedDigit(@NotNull Player player) throws ArrayIndexOutOfBoundsException {
        if(dialed_digits.containsKey(player)){
            dialed_digits.get(player).removeDialedDigit();
        }
        else{
            throw new ArrayIndexOutOfBoundsException(String.format("Player %s is not stored", player.getName()));
        }
    }

    public static void closeConsoleInterface(@NotNull Player player) throws ArrayIndexOutOfBoundsException {
        if(dialed_digits.containsKey(player)){
            dialed_digits.get(player).cancelPortalActivation();
            dialed_digits.remove(player);
        }
        else{
            throw new ArrayIndexOutOfBoundsException(String.format("Player %s is not stored", player.getName()));
        }
    }

    public static void activateConsoleInterfacePortal(@NotNull Player player) throws ArrayIndexOutOfBoundsException {
        if(dialed_digits.containsKey(player)){
            dialed_digits.get(player).activatePortal();
            dialed_digits.remove(player);
        }
        else{
            throw new ArrayIndexOutOfBoundsException(String.format("Player %s is not stored", player.getName()));
        }
    }

    public static void storePlayer(@NotNull DHDInterfaceConsole console){
        // A console it replaces stops its refresh loop.
        DHDInterfaceConsole old = dialed_digits.put(console.getPlayer(), console);
        // old.release finds the player still tracked, but its releasePlayer only removes the entry
        // when it maps to old, so the new console stays stored.
        if(old != null) old.release();
    }

    /**
     * Removes the player's entry only while it is this console, not a newer one.
     */
    public static void releasePlayer(@NotNull DHDInterfaceConsole console){
        dialed_digits.remove(console.getPlayer(), console);
    }

    public static boolean isTracking(@NotNull Player player){
        // True while any console is stored for the player, whichever console it is.
        return dialed_digits.containsKey(player);
    }
}
