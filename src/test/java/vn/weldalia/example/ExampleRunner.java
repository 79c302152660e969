/*
 * Runs MerchantActivity end to end under Robolectric. It registers the sandbox wallet package with
 * an activity for https VIEW links, lets onCreate start the payment and prints the link the SDK
 * started. It then feeds a success result back through onNewIntent. Nothing is asserted, so the
 * run fails only when something throws, such as a null started intent at the print.
 */
package vn.weldalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Runs MerchantActivity under Robolectric, with the sandbox wallet installed and answering. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void payAnOrderWithTheSandboxWallet() throws Exception {
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "vn.com.vng.zalopay.sb1";
        // 4.12.0 is a version for which ZaloPaySDKTest expects the go link rather than the older
        // zalopay link.
        wallet.versionName = "4.12.0";
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(wallet);
        ComponentName linkActivity = new ComponentName(wallet.packageName, "vn.com.vng.zalopay.LinkActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        // Both the activity and its filter are registered, so an implicit https VIEW intent aimed
        // at this package has a handler.
        packageManager.addActivityIfNotPresent(linkActivity);
        packageManager.addIntentFilterForActivity(linkActivity, links);

        // setup runs onCreate, which initialises the SDK and calls payOrder.
        ActivityController<MerchantActivity> merchant = Robolectric.buildActivity(MerchantActivity.class).setup();
        // Takes the intent the SDK started; a null here means nothing was started.
        Intent launched = shadowOf(merchant.get()).getNextStartedActivity();
        System.out.println("The SDK launched: " + launched.getDataString());

        // The wallet returns to the merchant with the payment's result.
        merchant.newIntent(new Intent().setData(Uri.parse("merchant://result?code=1&transactionId=T1&zpTransToken="
                + MerchantActivity.ZP_TRANS_TOKEN + "&appTransID=A1")));
    }
}
