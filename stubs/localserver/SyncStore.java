package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sync data of the app's replacement server, kept in memory: every user's books, main and sub
 * categories and entries, each with a version, and for every device (session) the version of each
 * row it has confirmed.
 * <ul>
 * <li>pull: the rows whose version the device has not confirmed: action 1 (new to the device),
 * 2 (changed) or -1 (deleted), with the server version, as one batch named by a sync_uuid;</li>
 * <li>receive_pull_success: the device confirms that batch;</li>
 * <li>push: a row is taken when its last_version equals the server's version (-1 for a row the
 * server does not hold) and then gets last_version + 1, as the device's pushSuccess counts; any
 * other row is refused, named in the fail list and sent to that device again by its next pull;
 * rows with action 0 (nothing to do) are passed over.</li>
 * </ul>
 */
class SyncStore {

    /** Lists of pull/ and push/, by kind: books, main categories, sub categories, entries. */
    static final String[] DATA_KEYS = {"user_accounts_sync_data", "main_category_data", "sub_category_data", "accounts_sync_data"};
    static final String[] FAIL_KEYS = {"user_accounts_sync_fail_list", "main_category_sync_fail_list",
            "sub_category_sync_fail_list", "accounts_sync_fail_list"};

    /** A confirmed version no row has: the device must be sent the row again. */
    private static final int STALE = Integer.MIN_VALUE;

    static class Row {
        int kind;
        int version;
        boolean deleted;
        JsonObject data;
    }

    private final Map<Long, Map<String, Row>> mRowsByUser = new HashMap<>();
    private final Map<String, Map<String, Integer>> mConfirmedByDevice = new HashMap<>();
    private final Map<String, Map<String, Map<String, Integer>>> mBatchesByDevice = new HashMap<>();

    synchronized JsonObject pull(long userId, String device) {
        Map<String, Integer> confirmed = confirmed(device);
        Map<String, Integer> batch = new HashMap<>();
        JsonObject result = new JsonObject();
        JsonArray[] lists = new JsonArray[DATA_KEYS.length];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new JsonArray();
        }
        for (Map.Entry<String, Row> entry : rows(userId).entrySet()) {
            Row row = entry.getValue();
            Integer known = confirmed.get(entry.getKey());
            int action;
            if (known == null) {
                if (row.deleted) continue;
                action = 1;
            } else if (known != row.version) {
                action = row.deleted ? -1 : 2;
            } else {
                continue;
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("action", action);
            meta.addProperty("version", row.version);
            JsonObject item = new JsonObject();
            item.add("meta", meta);
            item.add("data", row.data);
            lists[row.kind].add(item);
            batch.put(entry.getKey(), row.version);
        }
        String syncUuid = UUID.randomUUID().toString();
        Map<String, Map<String, Integer>> batches = batches(device);
        batches.clear();
        batches.put(syncUuid, batch);
        result.addProperty("sync_uuid", syncUuid);
        for (int i = 0; i < lists.length; i++) {
            result.add(DATA_KEYS[i], lists[i]);
        }
        return result;
    }

    synchronized boolean receivePullSuccess(String device, String syncUuid) {
        Map<String, Integer> batch = batches(device).remove(syncUuid);
        if (batch == null) return false;
        confirmed(device).putAll(batch);
        return true;
    }

    synchronized JsonObject push(long userId, String device, JsonObject body) {
        Map<String, Row> rows = rows(userId);
        Map<String, Integer> confirmed = confirmed(device);
        JsonObject result = new JsonObject();
        for (int kind = 0; kind < DATA_KEYS.length; kind++) {
            JsonArray fails = new JsonArray();
            JsonElement list = body.get(DATA_KEYS[kind]);
            if (list != null && list.isJsonArray()) {
                for (JsonElement element : list.getAsJsonArray()) {
                    JsonObject item = element.getAsJsonObject();
                    JsonObject meta = item.getAsJsonObject("meta");
                    JsonObject data = item.getAsJsonObject("data");
                    int lastVersion = meta.get("last_version").getAsInt();
                    int action = meta.get("action").getAsInt();
                    if (action == 0) continue;
                    String key = key(kind, data);
                    Row row = rows.get(key);
                    if (row != null && row.version != lastVersion) {
                        fails.add(failItem(kind, data));
                        confirmed.put(key, STALE);
                        continue;
                    }
                    if (row == null) {
                        row = new Row();
                        row.kind = kind;
                        row.data = data;
                        rows.put(key, row);
                    }
                    if (action == -1) {
                        row.deleted = true;
                    } else {
                        row.deleted = false;
                        row.data = data;
                    }
                    row.version = lastVersion + 1;
                    confirmed.put(key, row.version);
                }
            }
            result.add(FAIL_KEYS[kind], fails);
        }
        return result;
    }

    private static String key(int kind, JsonObject data) {
        String accountsUuid = kind == 0 ? "" : string(data, "accounts_uuid");
        return kind + "|" + accountsUuid + "|" + string(data, "uuid");
    }

    private static JsonObject failItem(int kind, JsonObject data) {
        JsonObject fail = new JsonObject();
        fail.addProperty("uuid", string(data, "uuid"));
        if (kind != 0) {
            fail.addProperty("accounts_uuid", string(data, "accounts_uuid"));
        }
        return fail;
    }

    private static String string(JsonObject data, String name) {
        JsonElement value = data.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private Map<String, Row> rows(long userId) {
        Map<String, Row> rows = mRowsByUser.get(userId);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            mRowsByUser.put(userId, rows);
        }
        return rows;
    }

    private Map<String, Integer> confirmed(String device) {
        Map<String, Integer> confirmed = mConfirmedByDevice.get(device);
        if (confirmed == null) {
            confirmed = new HashMap<>();
            mConfirmedByDevice.put(device, confirmed);
        }
        return confirmed;
    }

    private Map<String, Map<String, Integer>> batches(String device) {
        Map<String, Map<String, Integer>> batches = mBatchesByDevice.get(device);
        if (batches == null) {
            batches = new HashMap<>();
            mBatchesByDevice.put(device, batches);
        }
        return batches;
    }
}
