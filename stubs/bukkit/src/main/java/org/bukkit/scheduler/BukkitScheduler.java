// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/** Sync tasks run on the server's one main thread, a tick being 50 ms; async ones on threads of their own. */
public class BukkitScheduler {
  private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
  private int lastId;

  public int scheduleSyncDelayedTask(final JavaPlugin plugin, final Runnable task, long delay) {
    mainThread.schedule(new Runnable() {
      @Override
      public void run() {
        try {
          task.run();
        } catch (RuntimeException e) {
          Logger.getLogger("Minecraft").log(Level.SEVERE, "Task of " + plugin.getDescription().getName()
              + " failed", e);
        }
      }
    }, delay * 50, TimeUnit.MILLISECONDS);
    return ++lastId;
  }

  /** The thread is a daemon named after the plug-in and the task's class. */
  public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
    Thread thread = new Thread(task, plugin.getDescription().getName() + " " + task.getClass().getSimpleName());
    thread.setDaemon(true);
    thread.start();
  }

  /** Runs the work on the main thread and waits until it is done. */
  public void runOnMainThread(Runnable work) throws InterruptedException, ExecutionException {
    mainThread.submit(work).get();
  }

  public void shutdown() {
    mainThread.shutdownNow();
  }
}
