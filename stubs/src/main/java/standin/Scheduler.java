// Stand-in of the Paper server: the tick-driven task scheduler behind BukkitRunnable.
package standin;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Scheduler {
    private static final Logger LOG = LoggerFactory.getLogger("Scheduler");
    private final List<Task> tasks = new ArrayList<>();
    private int lastId;
    private long tick;

    public static Scheduler of(Plugin plugin) { return ((ServerImpl) plugin.getServer()).scheduler; }

    /** The number of full ticks run so far. */
    public long currentTick() { return tick; }

    /** Runs the task after delay ticks (0 means the next tick), then every period ticks when period > 0. */
    public Task schedule(Plugin owner, Runnable body, long delay, long period) {
        if (!owner.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(++lastId, owner, body, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One full tick: every task due runs once, in the order they were scheduled. */
    void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.next > tick) continue;
            if (t.period > 0) t.next = tick + t.period;
            else tasks.remove(t);
            try {
                t.body.run();
            } catch (Throwable e) {
                LOG.warn("Task #{} for {} generated an exception", t.id, t.owner.getName(), e);
            }
        }
    }

    void cancelTasks(Plugin owner) {
        for (Task t : new ArrayList<>(tasks)) if (t.owner == owner) t.cancel();
    }

    public final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable body;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(int id, Plugin owner, Runnable body, long next, long period) {
            this.id = id;
            this.owner = owner;
            this.body = body;
            this.next = next;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }
}
