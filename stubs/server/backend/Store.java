// Stand-in for the shop backend: its in-memory store, one list of rows per table. A row's keys are
// the upper-case JSON keys that the app's beans read.
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private long lastId = 0;

	public Store() {
		reset();
	}

	/** Empties the store and seeds what a job needs to begin: company 000, its admin and one shop. */
	public synchronized void reset() {
		tables.clear();
		CoreHandlers.seed(this);
	}

	public synchronized List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/** Adds a row with a fresh ID and returns it. */
	public synchronized Map<String, Object> insert(String table, Object... keyValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("ID", nextId());
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put((String) keyValues[i], keyValues[i + 1]);
		}
		table(table).add(row);
		return row;
	}

	public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : table(table)) {
			if (test.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	public synchronized Map<String, Object> first(String table, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> rows = where(table, test);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized Map<String, Object> byId(String table, Object id) {
		return first(table, r -> String.valueOf(r.get("ID")).equals(String.valueOf(id)));
	}

	/** The key's value in the row with this ID, or orElse when no row has it. */
	public synchronized Object field(String table, Object id, String key, Object orElse) {
		Map<String, Object> r = byId(table, id);
		return r == null ? orElse : r.get(key);
	}
}
