package welbero.iotasphere.geoportals.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.util.TriConsumer;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps, per command sender, the last yes/no answer and the callbacks waiting for it, each
 * callback under an integer index.
 */
public class ConfirmBooleanManager {

    private static final HashMap<CommandSender, Boolean> confirms = new HashMap<>();
    private static final HashMap<CommandSender, HashMap<Integer, TriConsumer<Integer, CommandSender, Boolean>>> callbacks = new HashMap<>();

    public static void setConfirm(@NotNull CommandSender entity, boolean value){
        confirms.put(entity, value);

        // Every callback of the sender runs with its own index; callbacks stay registered after
        // firing and are removed only by removeAwait or removePlayer. The indices are copied
        // first, since a callback may remove itself or others; a removed one is not run.
        if(callbacks.containsKey(entity))
            for(int i : new ArrayList<>(callbacks.get(entity).keySet()))
                if(callbacks.containsKey(entity) && callbacks.get(entity).containsKey(i))
                    callbacks.get(entity).get(i).accept(i, entity, value);
    }

    /**
     * The answer is stored even when no callback sits at the given index.
     */
    public static void setConfirm(@NotNull CommandSender entity, boolean value, int index){
        confirms.put(entity, value);

        if(callbacks.containsKey(entity)){
            TriConsumer<Integer, CommandSender, Boolean> cb = callbacks.get(entity).get(index);

            if(cb != null){
                cb.accept(index, entity, value);
            }
        }
    }

    public static void awaitConfirm(@NotNull CommandSender entity, TriConsumer<Integer, CommandSender, Boolean> cb){
        if(!callbacks.containsKey(entity)){
            callbacks.put(entity, new HashMap<>());
        }

        // The new index is the current number of callbacks, so the first gets 0 and the second 1,
        // or the next one above it that no callback holds.
        int index = callbacks.get(entity).size();
        while(callbacks.get(entity).containsKey(index)) ++index;
        callbacks.get(entity).put(index, cb);
    }

    public static void awaitConfirm(@NotNull CommandSender entity, TriConsumer<Integer, CommandSender, Boolean> cb, int index){
        if(!callbacks.containsKey(entity)){
            callbacks.put(entity, new HashMap<>());
        }

        callbacks.get(entity).put(index, cb);
    }

    public static void removeConfirm(@NotNull CommandSender entity){
        confirms.remove(entity);
    }

    public static void removeAwait(@NotNull CommandSender entity, int index){
        callbacks.get(entity).remove(index);
    }

    public static void removeAwait(@NotNull CommandSender entity){
        callbacks.get(entity).clear();
    }

    /**
     * Drops both the stored answer and every callback, so isTracking and isAwaiting then return
     * false.
     */
    public static void removePlayer(@NotNull CommandSender entity){
        confirms.remove(entity);
        callbacks.remove(entity);
    }

    public static boolean isTracking(@NotNull CommandSender entity){
        return confirms.containsKey(entity);
    }

    public static boolean isAwaiting(@NotNull CommandSender entity){
        return callbacks.containsKey(entity);
    }
}
