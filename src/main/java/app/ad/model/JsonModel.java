/*
 * Models that read and write JSON and report missing data.
 */
package app.ad.model;

import org.json.JSONObject;

public interface JsonModel<T extends JsonModel> {
    T parse(JSONObject data);

    JSONObject toJson();

    boolean isUnavailable();
}
