/*
 * Checks that OrderModel.toJSON writes exactly three keys. The pay URI and the package name are
 * each Base64-encoded without line wrapping, and the time stays a plain number.
 */
package vn.weldalia.model;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderModelTest {

    @Test
    public void toJsonEncodesThePayUriAndThePackage() throws Exception {
        JSONObject json = new JSONObject(new OrderModel(2553, "com.merchant", "tok123", 1700000000000L).toJSON());

        // The URI is built from the app id and the token given to the constructor.
        assertEquals("zalopay.api.v2://pay?appid=2553&zptranstoken=tok123",
                new String(Base64.decode(json.getString("uri"), Base64.NO_WRAP), "UTF-8"));
        assertEquals(1700000000000L, json.getLong("time"));
        assertEquals("com.merchant", new String(Base64.decode(json.getString("packageName"), Base64.NO_WRAP), "UTF-8"));
        assertEquals(3, json.length());
    }
}
