package vn.weldalia.sdk.interfaces;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import vn.weldalia.sdk.models.BaseModel;

/**
 * One flow of MerchantServiceImpl: execute starts it, and onResult takes the data URI that the
 * launched app returns. Outcomes go to the listener that the helper was created with.
 */
public interface BusinessHelper {
    void execute(Activity activity, BaseModel model);

    void onResult(@NonNull Uri data);
}
