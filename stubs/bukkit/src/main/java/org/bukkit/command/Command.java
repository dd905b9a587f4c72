// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.command;

import java.util.List;

/** A command from plugin.yml; a null executor means the plug-in that declares it. */
public class Command {
  private final String name;
  private final List<String> aliases;
  private final String usage;
  private CommandExecutor executor;

  public Command(String name, List<String> aliases, String usage) {
    this.name = name;
    this.aliases = aliases;
    this.usage = usage;
  }

  public String getName() {
    return name;
  }

  public String getUsage() {
    return usage;
  }

  /** True when the label is the command's name or one of its aliases. */
  public boolean answers(String label) {
    return name.equalsIgnoreCase(label) || aliases.contains(label.toLowerCase());
  }

  public CommandExecutor getExecutor() {
    return executor;
  }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }
}
