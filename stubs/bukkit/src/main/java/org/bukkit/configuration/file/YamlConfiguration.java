// Stand-in for the Bukkit API: a configuration read from and saved to a YAML file, through
// snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration() {
        super(new LinkedHashMap<>());
    }

    /** Writes the configuration, creating the file's folder when it is missing. */
    public void save(File file) throws IOException {
        File folder = file.getAbsoluteFile().getParentFile();
        Files.createDirectories(folder.toPath());
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(map, out);
        }
    }

    /** Reads a saved file; a file that is no YAML mapping throws. */
    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException {
        Object data;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            data = new Yaml().load(in);
        }
        if (data != null && !(data instanceof Map)) {
            // Bukkit throws InvalidConfigurationException for bad YAML, but this stub throws
            // IOException.
            throw new IOException(file + " is not a YAML mapping");
        }
        map = data == null ? new LinkedHashMap<>() : (Map<String, Object>) data;
    }
}
