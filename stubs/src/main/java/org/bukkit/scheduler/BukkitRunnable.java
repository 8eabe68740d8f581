// Stand-in of the Paper API: org.bukkit.scheduler.BukkitRunnable, run by the server's tick scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import standin.Scheduler;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /** Runs after delay ticks (0 = next tick), then every period ticks (at least 1). */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return task = Scheduler.of(plugin).schedule(plugin, this, delay, Math.max(1, period));
    }

    /** Runs once after delay ticks (0 = next tick). */
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return task = Scheduler.of(plugin).schedule(plugin, this, delay, 0);
    }

    public synchronized void cancel() {
        checkScheduled();
        task.cancel();
    }

    public synchronized boolean isCancelled() {
        checkScheduled();
        return task.isCancelled();
    }

    private void checkScheduled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
    }

    private void checkNotYetScheduled() {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
    }
}
