// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, version, main class, commands and permission defaults. */
public class PluginDescriptionFile {
  private final String name;
  private final String version;
  private final String main;
  private final Map<String, Command> commands = new LinkedHashMap<String, Command>();
  private final Map<String, Object> permissionDefaults = new LinkedHashMap<String, Object>();

  @SuppressWarnings("unchecked")
  public PluginDescriptionFile(InputStream yml) {
    Map<String, Object> map = new Yaml().load(yml);
    // A missing key gives the string "null" here, whereas Bukkit throws
    // InvalidDescriptionException for a missing name, version or main.
    name = String.valueOf(map.get("name"));
    version = String.valueOf(map.get("version"));
    main = String.valueOf(map.get("main"));
    Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) map.get("commands");
    if (cmds != null) {
      for (Map.Entry<String, Map<String, Object>> c : cmds.entrySet()) {
        Object aliases = c.getValue().get("aliases");
        commands.put(c.getKey(), new Command(c.getKey(), aliases instanceof List ? (List<String>) aliases
            : aliases == null ? Collections.<String>emptyList() : Collections.singletonList(String.valueOf(aliases)),
            String.valueOf(c.getValue().get("usage"))));
      }
    }
    Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) map.get("permissions");
    if (perms != null) {
      for (Map.Entry<String, Map<String, Object>> p : perms.entrySet()) {
        permissionDefaults.put(p.getKey(), p.getValue().get("default"));
      }
    }
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getMain() {
    return main;
  }

  /**
   * Bukkit returns the raw plugin.yml maps here; this stub builds Command objects instead.
   */
  public Map<String, Command> getCommands() {
    return commands;
  }

  /** The "default" of each permission node: true, false or op. */
  public Map<String, Object> getPermissionDefaults() {
    return permissionDefaults;
  }
}
