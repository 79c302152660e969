/*
 * Drives the SDK's public calls under Robolectric and checks which link each call starts and which
 * listener callback each result intent produces. Each test begins with setUp's tearDown, installs
 * the apps it needs through install and starts the SDK with start. It then reads the started
 * intent with nextStarted or the recorded callbacks in mCalls. Listener implements both listener
 * interfaces and turns each callback into one space-joined string, so an empty argument shows up
 * as a doubled or trailing space. Because init keeps its first instance, tests that switch
 * environment go through start, which tears down first.
 */
package vn.weldalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Base64;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import vn.weldalia.sdk.analytic.Analytics;
import vn.weldalia.sdk.interfaces.MerchantService;
import vn.weldalia.sdk.listeners.ConfirmAutoDebitListener;
import vn.weldalia.sdk.listeners.PayOrderListener;

/**
 * The SDK as a merchant app drives it: the wallet, the chat app and the store are registered as
 * installed, and their answers come back as result intents.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaloPaySDKTest {
    /**
     * This app id is expected in every link and JSON payload asserted below.
     */
    private static final int APP_ID = 2553;
    private static final String TOKEN = "tok123";
    /**
     * An https redirect that travels percent-encoded in the auto-debit link and as plain text
     * inside the Base64 JSON of the chat app fallbacks.
     */
    private static final String REDIRECT = "https://merchant.example/return";
    /**
     * The SANDBOX environment looks for this package; after a fresh init with PRODUCTION the SDK
     * looks for WALLET, as the first test shows.
     */
    private static final String SANDBOX_WALLET = "vn.com.vng.zalopay.sb1";
    private static final String WALLET = "vn.com.vng.zalopay";
    /**
     * When only this package is installed, payOrder and confirmAutoDebit fall back to links for
     * it.
     */
    private static final String CHAT_APP = "com.zing.zalo";

    /**
     * Holds callbacks in the order they arrive. JUnit makes a new instance for each test method,
     * so the list starts empty in every test.
     */
    private final List<String> mCalls = new ArrayList<>();
    private final Listener mListener = new Listener();
    /**
     * Robolectric records the intents this activity starts, and nextStarted reads them.
     */
    private Activity mActivity;

    @Before
    public void setUp() {
        // Clears any instance left by an earlier test, so getInstance starts uninitialised.
        ZaloPaySDK.tearDown();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startNeedsInitAndKeepsTheFirstEnvironmentUntilTearDown() throws Exception {
        // Before any init, getInstance throws a NullPointerException with this exact message
        // rather than returning null.
        try {
            ZaloPaySDK.getInstance();
            fail();
        } catch (NullPointerException e) {
            assertEquals("SDK is not initialize.", e.getMessage());
        }
        // init also starts analytics: it sets the service that Analytics.trackEvent hands events to.
        Field service = Analytics.class.getDeclaredField("mService");
        // Clearing the static field first makes the later assertNotNull prove that this init set
        // the service, not an earlier test.
        service.setAccessible(true);
        service.set(null, null);

        ZaloPaySDK.init(APP_ID, Environment.SANDBOX);
        MerchantService first = ZaloPaySDK.getInstance();
        assertNotNull(first);
        assertNotNull(service.get(null));
        // A second init while an instance exists changes nothing: the same object comes back and
        // the package name still follows SANDBOX.
        ZaloPaySDK.init(APP_ID, Environment.PRODUCTION);
        assertSame(first, ZaloPaySDK.getInstance());
        assertEquals(SANDBOX_WALLET, Environment.getZaloPayAppPackageName());

        // Only tearDown lets a later init pick a new environment; here PRODUCTION gives a
        // different instance and the production package.
        ZaloPaySDK.tearDown();
        ZaloPaySDK.init(APP_ID, Environment.PRODUCTION);
        assertNotSame(first, ZaloPaySDK.getInstance());
        assertEquals(WALLET, Environment.getZaloPayAppPackageName());
    }

    @Test
    public void payOrderOpensTheGoLinkInANewWallet() throws Exception {
        // With 4.12.0 the go link is expected, while the next test's 4.9.1 gets the old link;
        // payOrder reads the version from the installed package info.
        install(SANDBOX_WALLET, "4.12.0");

        // Chosen so that its Base64 contains '/', '+' and '=', which the link must carry as %2F,
        // %2B and %3D; the asserted link shows all three.
        String redirect = "merchant://result?order=1&to=~1";
        start(Environment.SANDBOX).payOrder(mActivity, TOKEN, redirect, mListener);

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(SANDBOX_WALLET, intent.getPackage());
        // The flag is tested with a mask because other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // redirecturl is the redirect in Base64, then percent-encoded. STZClickID is the current
        // analytics session id and source is fixed to app.
        assertEquals("https://go.weldalia.vn/f/pay?appid=2553&zptranstoken=tok123&redirecturl="
                + "bWVyY2hhbnQ6Ly9yZXN1bHQ%2Fb3JkZXI9MSZ0bz1%2BMQ%3D%3D&STZClickID="
                + Analytics.getCurrentSessionId() + "&source=app", intent.getDataString());
        // The round trip of getQueryParameter's percent-decoding and then Base64 decoding gives
        // back the exact redirect.
        assertEquals(redirect, new String(Base64.decode(intent.getData().getQueryParameter("redirecturl"),
                Base64.NO_WRAP), "UTF-8"));
        assertEquals(36, Analytics.getCurrentSessionId().length());
    }

    @Test
    public void payOrderOpensTheOldLinkInAWalletBelow4120() throws Exception {
        // Here 4.9.1 counts as lower than 4.12.0, so the comparison has to be numeric part by
        // part. The first parts tie at 4 and 9 < 12 decides, whereas a string comparison would
        // rank "9" above "12".
        install(SANDBOX_WALLET, "4.9.1");

        start(Environment.SANDBOX).payOrder(mActivity, TOKEN, REDIRECT, mListener);

        // The old link carries only appid and the token: no redirect, no session id and no source.
        assertEquals("zalopay://weldalia.vn?appid=2553&zptranstoken=tok123", nextStarted().getDataString());
    }

    @Test
    public void payOrderFallsBackToTheChatAppLinkOfTheEnvironment() throws Exception {
        // Only the chat app is installed, so neither wallet package resolves.
        install(CHAT_APP, "1.0");
        // Each call goes through start, so the second payOrder runs in a freshly initialised
        // PRODUCTION SDK.
        start(Environment.SANDBOX).payOrder(mActivity, TOKEN, REDIRECT, mListener);
        Uri sandbox = nextStarted().getData();

        start(Environment.PRODUCTION).payOrder(mActivity, TOKEN, REDIRECT, mListener);
        Uri production = nextStarted().getData();

        // The fallback link's base differs by environment, and its query holds the order and the
        // tracking fields.
        assertEquals("https://zalo.me/qr/jp/y0kv66k1gs", withoutQuery(sandbox));
        assertEquals("https://zalo.me/qr/jp/nibvlsoj2j", withoutQuery(production));
        // order is the Base64 of a JSON object with appid, zptranstoken and redirecturl; the
        // redirect sits inside the JSON as plain text.
        JSONObject order = decode(production.getQueryParameter("order"));
        assertEquals(APP_ID, order.getInt("appid"));
        assertEquals(TOKEN, order.getString("zptranstoken"));
        assertEquals(REDIRECT, order.getString("redirecturl"));
        assertEquals("app", production.getQueryParameter("source"));
        assertEquals(Analytics.getCurrentSessionId(), production.getQueryParameter("STZClickID"));
        // Falling back is not an error, so no callback fires.
        assertEquals(new ArrayList<String>(), mCalls);
    }

    @Test
    public void payOrderReportsAMissingAppOrAFinishingActivity() {
        // With nothing installed, the SDK reports PAYMENT_APP_NOT_FOUND with the token and an
        // empty appTransID, which Listener shows as the trailing space.
        start(Environment.SANDBOX).payOrder(mActivity, TOKEN, REDIRECT, mListener);
        // Once the activity is finishing, payOrder reports FAIL with both the token and appTransID
        // empty.
        mActivity.finish();
        ZaloPaySDK.getInstance().payOrder(mActivity, TOKEN, REDIRECT, mListener);

        assertEquals(Arrays.asList("paymentError PAYMENT_APP_NOT_FOUND tok123 ", "paymentError FAIL  "), mCalls);
        // Neither call started an activity.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void confirmAutoDebitOpensTheWallet() throws Exception {
        install(SANDBOX_WALLET, "4.12.0");

        // The query's '?', '=' and '&' must come out percent-encoded so that the whole redirect
        // stays one parameter value.
        String redirect = REDIRECT + "?order=1&lang=vi";
        start(Environment.SANDBOX).confirmAutoDebit(mActivity, "bind1", redirect, mListener);

        Intent intent = nextStarted();
        assertEquals(SANDBOX_WALLET, intent.getPackage());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Unlike payOrder, the redirect is percent-encoded directly rather than Base64-encoded,
        // and the source key is s instead of source.
        assertEquals("zalopay://launch/app/731?view=confirm&b=bind1&appid=2553&redirect_url="
                + "https%3A%2F%2Fmerchant.example%2Freturn%3Forder%3D1%26lang%3Dvi&STZClickID="
                + Analytics.getCurrentSessionId() + "&s=app", intent.getDataString());
        assertEquals(redirect, intent.getData().getQueryParameter("redirect_url"));
    }

    @Test
    public void confirmAutoDebitFallsBackToTheChatAppLinkOfTheEnvironment() throws Exception {
        install(CHAT_APP, "1.0");
        start(Environment.PRODUCTION).confirmAutoDebit(mActivity, "bind1", REDIRECT, mListener);
        Uri production = nextStarted().getData();
        // The session id is read before the next start, so each link is checked against the
        // session that was current when it was built.
        String productionSession = Analytics.getCurrentSessionId();

        start(Environment.SANDBOX).confirmAutoDebit(mActivity, "bind1", REDIRECT, mListener);
        Uri sandbox = nextStarted().getData();

        // The production fallback carries binding, a Base64 JSON with appid, token, redirecturl
        // and source, plus v=2 and the session id outside the JSON.
        assertEquals("https://zalo.me/qr/jp/7seo74pfsi", withoutQuery(production));
        JSONObject binding = decode(production.getQueryParameter("binding"));
        assertEquals(APP_ID, binding.getInt("appid"));
        assertEquals("bind1", binding.getString("token"));
        assertEquals(REDIRECT, binding.getString("redirecturl"));
        assertEquals("app", binding.getString("source"));
        assertEquals("2", production.getQueryParameter("v"));
        assertEquals(productionSession, production.getQueryParameter("STZClickID"));

        // The sandbox fallback opens a different base link and nests the sandbox binding page as
        // its redirect_url. That page gets the same binding value as production and the current
        // session id.
        assertEquals("https://zalo.me/zalopay", withoutQuery(sandbox));
        Uri page = Uri.parse(sandbox.getQueryParameter("redirect_url"));
        assertEquals("https://socialsb.weldalia.vn/spa/agreement-pay/binding-info", withoutQuery(page));
        assertEquals(production.getQueryParameter("binding"), page.getQueryParameter("binding"));
        assertEquals(Analytics.getCurrentSessionId(), page.getQueryParameter("STZClickID"));
    }

    @Test
    public void confirmAutoDebitReportsAMissingApp() {

        // With nothing installed, confirmAutoDebit reports PAYMENT_APP_NOT_FOUND with an empty
        // binding id.
        start(Environment.SANDBOX).confirmAutoDebit(mActivity, "bind1", REDIRECT, mListener);

        assertEquals(Arrays.asList("confirmError PAYMENT_APP_NOT_FOUND "), mCalls);
    }

    @Test
    public void paymentResultReachesTheListenerOnce() throws Exception {
        install(SANDBOX_WALLET, "4.12.0");
        MerchantService sdk = start(Environment.SANDBOX);

        sdk.payOrder(mActivity, TOKEN, REDIRECT, mListener);
        // An intent with no data produces no callback.
        sdk.onResult(new Intent());
        // code=1 fires onPaymentSucceeded with transactionId, the token and appTransID.
        sdk.onResult(result("code=1&transactionId=T1&zpTransToken=tok123&appTransID=A1"));
        // The payment has already been reported, so this cancel result is dropped: one payOrder
        // gives at most one callback.
        sdk.onResult(result("code=4&zpTransToken=tok123&appTransID=A1"));

        assertEquals(Arrays.asList("paymentSucceeded T1 tok123 A1"), mCalls);
    }

    @Test
    public void paymentResultCodesOtherThanSuccess() throws Exception {
        install(SANDBOX_WALLET, "4.12.0");
        MerchantService sdk = start(Environment.SANDBOX);

        // Each round calls payOrder again so that a listener is pending. Code 4 maps to canceled,
        // code 0 to FAIL with both ids, and a non-numeric code to FAIL with both ids empty.
        for (String query : new String[] {"code=4", "code=0", "code=x"}) {
            sdk.payOrder(mActivity, TOKEN, REDIRECT, mListener);
            sdk.onResult(result(query + "&zpTransToken=tok123&appTransID=A1"));
        }

        assertEquals(Arrays.asList("paymentCanceled tok123 A1", "paymentError FAIL tok123 A1",
                "paymentError FAIL  "), mCalls);
    }

    @Test
    public void confirmationResultByStatus() throws Exception {
        install(SANDBOX_WALLET, "4.12.0");
        MerchantService sdk = start(Environment.SANDBOX);

        for (String query : new String[] {"status=1", "status=2", ""}) {
            sdk.confirmAutoDebit(mActivity, "bind1", REDIRECT, mListener);
            sdk.onResult(result(query + "&binding_id=B1"));
        }
        // No confirmation is pending any more, so this success result is dropped.
        sdk.onResult(result("status=1&binding_id=B1"));

        assertEquals(Arrays.asList("confirmSucceeded B1", "confirmError FAIL B1", "confirmError FAIL B1"),
                mCalls);
    }

    @Test
    public void webCashierOpensTheGatewayOfTheEnvironment() {
        // The same order value is expected in both environments, and only the gateway host and env
        // change; no app is installed, yet a start is recorded.
        String order = "eyJhcHBpZCI6MjU1MywienB0cmFuc3Rva2VuIjoidG9rMTIzIn0%3D";
        start(Environment.SANDBOX).navigateToH5Cashier(mActivity, TOKEN);
        assertEquals("https://sbgateway.weldalia.vn/pay?order=" + order + "&env=sb", nextStarted().getDataString());

        start(Environment.PRODUCTION).navigateToH5Cashier(mActivity, TOKEN);
        assertEquals("https://gateway.weldalia.vn/pay?order=" + order + "&env=prod", nextStarted().getDataString());
    }

    @Test
    public void webBindingOpensTheBindingPageOfTheEnvironment() {
        // The binding page host follows the environment, and the token goes as binding_token.
        start(Environment.SANDBOX).navigateToH5Binding(mActivity, "bind1");
        assertEquals("https://sb-binding.weldalia.vn?binding_token=bind1", nextStarted().getDataString());

        start(Environment.PRODUCTION).navigateToH5Binding(mActivity, "bind1");
        assertEquals("https://binding.weldalia.vn?binding_token=bind1", nextStarted().getDataString());
    }

    @Test
    public void storePagesUseTheStoreAppWhenOneResolvesIt() throws Exception {
        // No store app is installed yet, so the wallet's store page opens as an https link.
        start(Environment.PRODUCTION).navigateToZaloPayOnStore(mActivity);
        assertEquals("https://play.google.com/store/apps/details?id=vn.com.vng.zalopay", nextStarted().getDataString());

        // Installed under this name, the helper's filter takes the market scheme, so the chat
        // app's store page now goes out as a market link.
        install("com.android.vending", "1.0");
        ZaloPaySDK.getInstance().navigateToZaloOnStore(mActivity);
        Intent market = nextStarted();
        assertEquals("market://details?id=com.zing.zalo", market.getDataString());
        // The flags are compared exactly: CLEAR_TOP and NEW_TASK and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags());
    }

    @Test
    public void storePagesOpenFromTheApplicationContextAndWithoutABrowser() {
        Application application = mActivity.getApplication();
        // The start comes from the Application rather than an Activity; Android requires NEW_TASK
        // for that, which the next assertion checks.
        start(Environment.PRODUCTION).navigateToZaloPayOnStore(application);
        Intent web = shadowOf(application).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=vn.com.vng.zalopay", web.getDataString());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // From here Robolectric throws ActivityNotFoundException for any intent that nothing
        // resolves, and no app here handles https or market links.
        shadowOf(application).checkActivities(true);
        ZaloPaySDK.getInstance().navigateToZaloOnStore(application);
        // The call returned normally and nothing was recorded, so the failed start did not escape
        // the SDK.
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    /** Installs an app whose one activity opens the https, zalopay and market links. */
    private void install(String packageName, String versionName) throws Exception {
        // versionName is what payOrder reads to choose between the two link forms.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        ShadowPackageManager packageManager = shadowOf(mActivity.getPackageManager());
        packageManager.installPackage(info);

        ComponentName component = new ComponentName(packageName, packageName + ".LinkActivity");
        packageManager.addActivityIfNotPresent(component);
        // VIEW in the default category is what an implicit intent passed to startActivity has to
        // match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The store package gets market instead of https, so installing it does not also make
        // https links resolve.
        filter.addDataScheme(packageName.equals("com.android.vending") ? "market" : "https");
        filter.addDataScheme("zalopay");
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Starts the SDK anew in the given environment, as a merchant app's init does. */
    private static MerchantService start(Environment environment) {
        // tearDown comes first because init keeps an existing instance and would ignore the new
        // environment.
        ZaloPaySDK.tearDown();
        ZaloPaySDK.init(APP_ID, environment);
        return ZaloPaySDK.getInstance();
    }

    private Intent nextStarted() {
        // Each call removes one recorded intent, so consecutive calls see consecutive starts.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    private static Intent result(String query) {
        return new Intent().setData(Uri.parse("merchant://result?" + query));
    }

    private static String withoutQuery(Uri uri) {
        // Keeps scheme, host and path, so the base link can be compared apart from
        // session-dependent parameters.
        return uri.buildUpon().clearQuery().build().toString();
    }

    private static JSONObject decode(String base64) throws Exception {
        // Reverses the Base64-of-JSON encoding used by the order and binding parameters.
        return new JSONObject(new String(Base64.decode(base64, Base64.NO_WRAP), "UTF-8"));
    }

    /**
     * Records each callback as its name followed by its space-joined arguments, so a null argument
     * reads "null" and an empty one leaves an extra space.
     */
    private class Listener implements PayOrderListener, ConfirmAutoDebitListener {
        @Override
        public void onPaymentSucceeded(String transactionId, String transToken, String appTransID) {
            mCalls.add("paymentSucceeded " + transactionId + " " + transToken + " " + appTransID);
        }

        @Override
        public void onPaymentCanceled(String zpTranstoken, String appTransID) {
            mCalls.add("paymentCanceled " + zpTranstoken + " " + appTransID);
        }

        @Override
        public void onPaymentError(ZaloPayError error, String zpTranstoken, String appTransID) {
            mCalls.add("paymentError " + error + " " + zpTranstoken + " " + appTransID);
        }

        @Override
        public void onConfirmSucceeded(String bindingId) {
            mCalls.add("confirmSucceeded " + bindingId);
        }

        @Override
        public void onConfirmError(ZaloPayError error, String bindingId) {
            mCalls.add("confirmError " + error + " " + bindingId);
        }
    }
}
