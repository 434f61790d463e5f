/*
 * Holds one experiment entry and its list of variables, reading and writing them as JSON; each
 * ExperimentVariable converts itself, so the nested variables array is handled one element at a
 * time.
 */
package cn.m4399.analy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ExperimentConfig implements JsonSerializable, JsonDeserializable {
    public String expression;
    public String group;
    /**
     * Boxed so that an absent isWhiteList key stays null rather than becoming false.
     */
    public Boolean whiteList;
    public String layer;
    public List<ExperimentVariable> variables;

    @Override
    public final void valueOfJsonObject(JSONObject obj) throws JSONException {
        int schemaVersion = SafeJsonObject.SCHEMA_VERSION;
        expression = obj.has("exp") ? obj.getString("exp") : null;
        group = obj.has("group") ? obj.getString("group") : null;
        whiteList = obj.has("isWhiteList") ? Boolean.valueOf(obj.getBoolean("isWhiteList")) : null;
        layer = obj.has("layer") ? obj.getString("layer") : null;

        // Stays null when variables is missing or not an array, so callers can tell an absent list
        // from an empty one.
        ArrayList<ExperimentVariable> vars = null;
        JSONArray child = obj.optJSONArray("variables");
        if (child != null) {
            vars = new ArrayList<ExperimentVariable>();
            ExperimentVariable _var;
            JSONObject _obj;
            for (int i = 0, size = child.length(); i < size; i++) {
                _obj = child.optJSONObject(i);
                // Non-object elements are skipped; for example [{...}, 5, {...}] yields a list of
                // two variables.
                if (_obj != null) {
                    _var = new ExperimentVariable();
                    _var.valueOfJsonObject(_obj);
                    vars.add(_var);
                }
            }
        }
        variables = vars;
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject root = new SafeJsonObject();
        root.putOpt("exp", expression)
              .putOpt("group", group)
              .putOpt("isWhiteList", whiteList)
              .putOpt("layer", layer);

        // A null list passes null to putOpt, as the other fields may; null list entries are never
        // written.
        JSONArray vars = null;
        if (this.variables != null) {
            vars = new JSONArray();
            for (ExperimentVariable var : this.variables) {
                if (var != null) vars.put(var.toJsonObject());
            }
        }

        root.putOpt("variables", vars);
        return root;
    }
}
