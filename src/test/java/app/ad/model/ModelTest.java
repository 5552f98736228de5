/*
 * Exercises the ad model classes through JSON and Parcel. An Advertisement wraps a VideoAd or
 * NativeAd creative and must survive toJson and parse, and writeToParcel and CREATOR, with the
 * same toString and creative class. parse must overwrite only the fields present in its input and
 * keep expireTime when the new value is not a number. isUnavailable is checked against missing
 * top-level and creative fields, and AccessToken against its expiry arithmetic and required
 * fields.
 */
package app.ad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * expireTime 5000 is long past, yet the round-trip copies are asserted available, so
     * isUnavailable does not look at expiry.
     */
    static final String VIDEO = "{\"url\":\"https://example.com/a\",\"type\":2,\"token\":\"t-1\",\"expireTime\":5000,"
            + "\"creative\":{\"materialType\":2,\"width\":640,\"height\":360,\"url\":\"https://example.com/a.mp4\","
            + "\"coverImage\":\"https://example.com/c.png\",\"duration\":5}}";
    /**
     * Besides its url, a native creative needs username, headImage and bdetail; each is removed in
     * turn below.
     */
    static final String NATIVE = "{\"url\":\"https://example.com/b\",\"type\":1,\"token\":\"t-2\",\"expireTime\":6000,"
            + "\"creative\":{\"materialType\":1,\"url\":\"https://example.com/b.png\",\"username\":\"Shop\","
            + "\"headImage\":\"https://example.com/i.png\",\"bdetail\":\"Body\"}}";

    @Test
    public void advertisementRoundTrips() throws Exception {
        for (Advertisement<?> ad : new Advertisement<?>[] {
                new Advertisement<>(new VideoAd()).parse(new JSONObject(VIDEO)),
                new Advertisement<>(new NativeAd()).parse(new JSONObject(NATIVE))}) {
            // Each JSON copy is parsed into a new wrapper built with the matching creative type.
            Advertisement<?> json = ad.creative instanceof NativeAd
                    ? new Advertisement<>(new NativeAd()).parse(ad.toJson())
                    : new Advertisement<>(new VideoAd()).parse(ad.toJson());
            Parcel parcel = Parcel.obtain();
            ad.writeToParcel(parcel, 0);
            // The read position has to go back to 0 after writing, or CREATOR would start reading
            // at the end of the data.
            parcel.setDataPosition(0);
            // CREATOR gets no type hint, so the getClass check below confirms it rebuilds the
            // right creative class from the parcel alone.
            Advertisement<?> parcelled = Advertisement.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            for (Advertisement<?> copy : new Advertisement<?>[] {json, parcelled}) {
                assertEquals(ad.toString(), copy.toString());
                assertEquals(ad.creative.getClass(), copy.creative.getClass());
                assertFalse(copy.isUnavailable());
            }
        }
    }

    @Test
    public void parseKeepsAbsentFieldsAndANonNumberExpireTime() throws Exception {
        Advertisement<VideoAd> ad = new Advertisement<>(new VideoAd()).parse(new JSONObject(VIDEO));
        // The second parse supplies only token, a string expireTime and a width; every other field
        // must keep its VIDEO value.
        ad.parse(new JSONObject("{\"token\":\"t-3\",\"expireTime\":\"soon\",\"creative\":{\"width\":10}}"));
        assertEquals("t-3", ad.token);
        assertEquals("https://example.com/a", ad.url);
        assertEquals(2, ad.type);
        // "soon" is not a number, so expireTime stays 5000.
        assertEquals(5000, ad.expireTime);
        assertEquals(10, ad.creative.width);
        assertEquals(360, ad.creative.height);
        assertEquals("https://example.com/a.mp4", ad.creative.url);
    }

    @Test
    public void isUnavailableIsTrueForUnusableAds() throws Exception {
        for (String key : new String[] {"url", "token", "creative"}) {
            JSONObject json = new JSONObject(VIDEO);
            json.remove(key);
            Advertisement<VideoAd> ad = new Advertisement<>(new VideoAd()).parse(json);
            // Dropping the creative key is not enough, because the wrapper still holds the VideoAd
            // it was built with; it is set to null here.
            if (key.equals("creative")) ad.creative = null;
            assertTrue(key, ad.isUnavailable());
        }
        // A video creative without its own url is unusable even though the outer url is present.
        JSONObject noMedia = new JSONObject(VIDEO);
        noMedia.getJSONObject("creative").remove("url");
        assertTrue(new Advertisement<>(new VideoAd()).parse(noMedia).isUnavailable());
        for (String key : new String[] {"username", "headImage", "bdetail"}) {
            JSONObject json = new JSONObject(NATIVE);
            json.getJSONObject("creative").remove(key);
            assertTrue(key, new Advertisement<>(new NativeAd()).parse(json).isUnavailable());
        }
    }

    @Test
    public void accessTokenExpiryAndUsability() throws Exception {
        String json = "{\"access_token\":\"a\",\"token_type\":\"bearer\",\"scope\":\"select\",\"expires_in\":3600}";
        // Built with 1000 and given expires_in 3600, so expiresAt is 1000 + 3600 = 4600; the two
        // values are added without unit conversion.
        AccessToken token = new AccessToken(1000).parse(new JSONObject(json));
        assertEquals(4600, token.expiresAt);
        assertFalse(token.isUnavailable());
        // token_type and scope are each required; dropping either one makes the token unusable.
        for (String key : new String[] {"token_type", "scope"}) {
            JSONObject missing = new JSONObject(json);
            missing.remove(key);
            assertTrue(key, new AccessToken(0).parse(missing).isUnavailable());
        }
    }
}
