/*
 * Packs order data into a JSON string for the clipboard handoff in ZDKUtils.storeOrderData: a
 * Base64-encoded pay URI, a time value and a Base64-encoded package name.
 */
package vn.weldalia.model;

import android.util.Base64;

import java.util.Locale;

import org.json.JSONObject;

import vn.weldalia.sdk.models.BaseModel;
import vn.weldalia.utils.Logger;

public class OrderModel extends BaseModel {
    public final String zpTransToken;
    /**
     * storeOrderData sets this to System.currentTimeMillis() at the moment of storing, and toJSON
     * writes it unchanged as "time".
     */
    public final long expirationTime;
    public final String packageName;

    public OrderModel(int appId, String pkgName, String zpTransToken, long expireTime) {
        super(appId);
        this.zpTransToken = zpTransToken;
        this.expirationTime = expireTime;
        this.packageName = pkgName;
    }

    public String toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {

            String uriData = String.format(Locale.US, "zalopay.api.v2://pay?appid=%1$d&zptranstoken=%2$s",
                    appId, zpTransToken);

            String uriEncode = Base64.encodeToString(uriData.getBytes("UTF-8"), Base64.NO_WRAP);
            jsonObject.put("uri", uriEncode);

            jsonObject.put("time", expirationTime);

            // NO_WRAP keeps the Base64 text on one line; for example, the package name a.b becomes
            // YS5i.
            String pkgName = Base64.encodeToString(packageName.getBytes("UTF-8"), Base64.NO_WRAP);
            jsonObject.put("packageName", pkgName);
            return jsonObject.toString();
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        // Any exception, such as a null packageName reaching getBytes, gives an empty string, and
        // storeOrderData puts that string on the clipboard as it is.
        return "";
    }


}
