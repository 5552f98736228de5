/*
 * Holds an access token read from a JSON response and is never written back to JSON. parse copies
 * only the keys that are present. It turns the relative expires_in into an absolute expiresAt by
 * adding the startTime given at construction.
 */
package app.ad.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * AccessToken bean
 */
public class AccessToken implements JsonModel<AccessToken> {

    static final String FIELD_ACCESS_TOKEN = "access_token";
    static final String FIELD_TOKEN_TYPE   = "token_type";
    static final String FIELD_EXPIRES_IN   = "expires_in";
    static final String FIELD_SCOPE        = "scope";

    /**
     * token string
     */
    public String accessToken;

    /**
     * token type
     */
    public String tokenType;

    /**
     * expire time
     */
    public long   expiresAt;

    /**
     * scope string
     */
    public String scope;

    /**
     * record the start time
     */
    public long startTime;

    /**
     * startTime must be in the same unit as expires_in, because the two are simply added.
     */
    public AccessToken(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public AccessToken parse(JSONObject json) {

        if (json.has(FIELD_ACCESS_TOKEN)) {
            this.accessToken = json.getString(FIELD_ACCESS_TOKEN);
        }

        if (json.has(FIELD_TOKEN_TYPE)) {
            this.tokenType = json.getString(FIELD_TOKEN_TYPE);
        }

        if (json.has(FIELD_EXPIRES_IN)) {
            // Example: startTime 1000 and expires_in 3600 give an expiresAt of 4600.
            this.expiresAt = json.getLong(FIELD_EXPIRES_IN) + startTime;
        }

        if (json.has(FIELD_SCOPE)) {
            this.scope = json.getString(FIELD_SCOPE);
        }

        return this;
    }

    @Override
    public JSONObject toJson() {
        // not serialized
        return null;
    }

    @Override
    public boolean isUnavailable() {
        // expiresAt is not checked here, so an expired but otherwise complete token still counts
        // as available.
        return TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tokenType)
                || TextUtils.isEmpty(scope);
    }

}
