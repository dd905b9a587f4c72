// Stand-in for the Bukkit server API (Minecraft): only what the plug-ins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A plug-in's config.yml with the jar's config.yml as defaults: a key missing from the file is read
 * from the defaults, and with copyDefaults on, saving writes them too.
 */
public class FileConfiguration {
  private final File file;
  private final Map<String, Object> values = new LinkedHashMap<String, Object>();
  private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
  private boolean copyDefaults;

  public FileConfiguration(File file, URL defaultsUrl) throws IOException {
    this.file = file;
    try {
      load(defaultsUrl.openStream(), defaults);
    } catch (FileNotFoundException e) {
      // the plug-in ships no config.yml
    }
    if (file.exists()) {
      load(new FileInputStream(file), values);
    }
  }

  private static void load(InputStream in, Map<String, Object> into) throws IOException {
    try {
      Map<String, Object> map = new Yaml().load(in);
      if (map != null) {
        into.putAll(map);
      }
    } finally {
      in.close();
    }
  }

  public FileConfiguration options() {
    return this;
  }

  public FileConfiguration copyDefaults(boolean value) {
    copyDefaults = value;
    return this;
  }

  private Object get(String path) {
    return values.containsKey(path) ? values.get(path) : defaults.get(path);
  }

  /** Any value's text. */
  public String getString(String path, String def) {
    Object value = get(path);
    return value == null ? def : String.valueOf(value);
  }

  public int getInt(String path) {
    return getInt(path, 0);
  }

  public int getInt(String path, int def) {
    Object value = get(path);
    return value instanceof Number ? ((Number) value).intValue() : def;
  }

  public boolean getBoolean(String path, boolean def) {
    Object value = get(path);
    return value instanceof Boolean ? (Boolean) value : def;
  }

  /** The list's numbers and number texts; anything else is left out, and no list gives an empty one. */
  public List<Integer> getIntegerList(String path) {
    List<Integer> list = new ArrayList<Integer>();
    Object value = get(path);
    if (value instanceof List) {
      for (Object item : (List<?>) value) {
        try {
          list.add(item instanceof Number ? ((Number) item).intValue() : Integer.valueOf(String.valueOf(item)));
        } catch (NumberFormatException e) {
          // not a number
        }
      }
    }
    return list;
  }

  public void save() throws IOException {
    Map<String, Object> out = new LinkedHashMap<String, Object>();
    if (copyDefaults) {
      out.putAll(defaults);
    }
    out.putAll(values);
    file.getParentFile().mkdirs();
    DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
    try {
      new Yaml(options).dump(out, writer);
    } finally {
      writer.close();
    }
  }
}
