// Stand-in for Amazon DynamoDB (Query on the history table rcv2_prod; JSON 1.0), written for this
// app's tests and start command. The table is a small in-memory list that tests fill.
package stubs.cloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DynamoDbStandIn {
    static final String TABLE = "rcv2_prod";
    /** The table's key: partition key uniqueDeviceId (S), sort key datetime (S, "yyyy-MM-dd HH:mm:ss"). */
    static final String HASH_KEY = "uniqueDeviceId";
    static final String RANGE_KEY = "datetime";
    /** "<hash> = :v" with an optional "and <range> between :a and :b". */
    private static final Pattern KEY_CONDITION = Pattern.compile(
            "\\s*(\\S+)\\s*=\\s*(:\\w+)(?:\\s+and\\s+(\\S+)\\s+between\\s+(:\\w+)\\s+and\\s+(:\\w+))?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern FILTER_TERM = Pattern.compile(
            "\\s*(attribute_not_exists|attribute_exists)\\s*\\(\\s*([^)\\s]+)\\s*\\)\\s*", Pattern.CASE_INSENSITIVE);

    /** Items in DynamoDB's JSON form: attribute name -> {"S": text} or {"N": number text}. */
    private final List<JSONObject> items = new ArrayList<>();

    /** Adds an item: String values become S attributes, Numbers become N attributes. */
    synchronized void add(Map<String, ?> values) throws JSONException {
        JSONObject item = new JSONObject();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            item.put(entry.getKey(), new JSONObject().put(value instanceof Number ? "N" : "S", value.toString()));
        }
        items.add(item);
    }

    synchronized void clear() {
        items.clear();
    }

    /** The answer to operation (the part of X-Amz-Target after the dot), or null if unknown. */
    JSONObject answer(String operation, JSONObject request) throws Exception {
        if (!operation.equals("Query")) return null;
        if (!TABLE.equals(request.optString("TableName"))) {
            throw new CloudStandIn.Failure(400, "ResourceNotFoundException", "Requested resource not found");
        }
        JSONObject names = request.optJSONObject("ExpressionAttributeNames");
        JSONObject values = request.optJSONObject("ExpressionAttributeValues");
        Matcher key = KEY_CONDITION.matcher(request.optString("KeyConditionExpression"));
        if (!key.matches() || !HASH_KEY.equals(name(key.group(1), names))
                || key.group(3) != null && !RANGE_KEY.equals(name(key.group(3), names))) {
            throw new CloudStandIn.Failure(400, "ValidationException", "Query condition missed key schema element");
        }
        String hash = text(values, key.group(2));
        String from = key.group(3) == null ? null : text(values, key.group(4));
        String to = key.group(3) == null ? null : text(values, key.group(5));

        List<String[]> filter = new ArrayList<>();
        String filterExpression = request.optString("FilterExpression");
        if (!filterExpression.trim().isEmpty()) {
            for (String term : filterExpression.split("(?i)\\s+and\\s+")) {
                Matcher matcher = FILTER_TERM.matcher(term);
                if (!matcher.matches()) {
                    throw new CloudStandIn.Failure(400, "ValidationException", "Unsupported filter: " + term);
                }
                filter.add(new String[] {matcher.group(1).toLowerCase(), name(matcher.group(2), names)});
            }
        }

        List<JSONObject> matching = new ArrayList<>();
        synchronized (this) {
            for (JSONObject item : items) {
                String range = text(item, RANGE_KEY);
                if (hash.equals(text(item, HASH_KEY)) && range != null
                        && (from == null || range.compareTo(from) >= 0 && range.compareTo(to) <= 0)) {
                    matching.add(item);
                }
            }
        }
        matching.sort(Comparator.comparing(item -> text(item, RANGE_KEY)));
        if (!request.optBoolean("ScanIndexForward", true)) Collections.reverse(matching);

        int start = 0;
        JSONObject startKey = request.optJSONObject("ExclusiveStartKey");
        if (startKey != null) {
            String after = text(startKey, RANGE_KEY);
            while (start < matching.size() && !text(matching.get(start), RANGE_KEY).equals(after)) start++;
            start++;
        }
        int end = Math.min(matching.size(), start + request.optInt("Limit", Integer.MAX_VALUE - start));

        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : start < end ? matching.subList(start, end) : List.<JSONObject>of()) {
            boolean keep = true;
            for (String[] term : filter) {
                keep &= item.has(term[1]) == term[0].equals("attribute_exists");
            }
            if (keep) found.add(item);
        }
        JSONObject answer = new JSONObject()
                .put("Items", new JSONArray(found))
                .put("Count", found.size())
                .put("ScannedCount", Math.max(0, end - start));
        if (end < matching.size()) {
            JSONObject last = matching.get(end - 1);
            answer.put("LastEvaluatedKey", new JSONObject()
                    .put(HASH_KEY, last.getJSONObject(HASH_KEY))
                    .put(RANGE_KEY, last.getJSONObject(RANGE_KEY)));
        }
        return answer;
    }

    /** An attribute name, resolving a "#name" placeholder. */
    private static String name(String token, JSONObject names) throws JSONException {
        return token.startsWith("#") && names != null ? names.getString(token) : token;
    }

    /** The S (or N) text of attribute in an item or a value map, or null. */
    private static String text(JSONObject map, String attribute) {
        JSONObject value = map == null ? null : map.optJSONObject(attribute);
        if (value == null) return null;
        return value.has("S") ? value.optString("S") : value.optString("N", null);
    }
}
