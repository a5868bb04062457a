// Stand-in for the outside servers' databases: reads the local data server's tables from stubs/data.
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A table is stubs/data/NAME.csv: a header line, then one row a line, comma separated, no quoting. */
public final class Data {

    private Data() {
    }

    public static List<Map<String, String>> table(String name) {
        Path file = Paths.get(System.getProperty("stubs.data", "stubs/data"), name + ".csv");
        try {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            String[] header = lines.get(0).split(",", -1);
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] cells = line.split(",", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public static double num(Map<String, String> row, String key) {
        return Double.parseDouble(row.get(key));
    }

    public static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
