package com.ui.table;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of named columns.
 */
public class DataTable
{
    public static class DataRow
    {
        private final Map<String, Object> values = new HashMap<>();

        public Object getValue(String column)
        {
            return values.get(column);
        }
    }

    private final List<DataRow> rows = new ArrayList<>();

    /** Reads tab-separated text: a line of column names, then one line per row. */
    public static DataTable Load(InputStream in) throws IOException
    {
        DataTable table = new DataTable();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String[] columns = reader.readLine().split("\t");
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            DataRow row = new DataRow();
            for (int i = 0; i < columns.length && i < cells.length; i++) row.values.put(columns[i], cells[i]);
            table.rows.add(row);
        }
        return table;
    }

    /** The rows whose column holds value, as a table. */
    public DataTable Select(String column, String value)
    {
        DataTable table = new DataTable();
        for (DataRow row : rows) {
            if (value.equals(String.valueOf(row.getValue(column)))) table.rows.add(row);
        }
        return table;
    }

    public DataRow GetRow(int i)
    {
        return rows.get(i);
    }
}
