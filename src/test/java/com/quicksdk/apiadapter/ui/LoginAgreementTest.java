/*
 * Robolectric tests of the login dialog with agreement. Each test sets the agreement config and
 * shows a fresh dialog over a new Activity. It then finds the dialog's views by resource name
 * through ActivityAdapter. The tests check the text spans, the stored acceptance, the platform
 * YSDKApi recorded and the cancel notifier. setUp hands over the Activity and clears the recorded
 * platform before each test, because both live in static singletons that would otherwise carry
 * over from the previous test.
 */
package com.quicksdk.apiadapter.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.UserAdapter;
import com.quicksdk.utility.AppConfig;
import com.tencent.tmgp.com.tencent.tmgp.uefayyb.wxapi.WXEntryActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginAgreementTest {
    /**
     * This is the smallest useful config: one part whose text Terms occurs in the content and has
     * a url, giving a single link.
     */
    private static final Map<String, String> AGREEMENT = Map.of("agreementContent", "Read the Terms",
            "agreementContentPart1", "Terms", "agreementContentPart1_url", "https://example.com/terms");

    private Activity activity;
    private Dialog_qk_tencent_login_with_agreement dialog;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAdapter.getInstance().onCreate(activity);
        // The platform is a static field, so a login left over from an earlier test would break
        // the null checks here.
        YSDKApi.lastLoginPlatform = null;
    }

    /**
     * Sets the config before the dialog is built, so the new dialog sees it. Idling then runs the
     * tasks posted during show before any view is looked up.
     */
    private void show(Map<String, String> config) {
        AppConfig.getInstance().setConfig(config);
        dialog = new Dialog_qk_tencent_login_with_agreement(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolves the id by name at run time, so a renamed resource changes what this finds.
     */
    private <T extends View> T view(String name) {
        return dialog.findViewById(ActivityAdapter.getInstance().getResource("id", name));
    }

    private Spanned text() {
        return (Spanned) ((TextView) view("quick_tv_agreement_msg")).getText();
    }

    private <T> T[] spans(Class<T> type) {
        return text().getSpans(0, text().length(), type);
    }

    private void assertLogin(ePlatform platform, boolean qqUser) {
        assertEquals(platform, YSDKApi.lastLoginPlatform);
        assertEquals(qqUser, UserAdapter.getInstance().isQQUser());
    }

    /**
     * Reads the acceptance flag from the preferences the dialog writes; it is false when the flag
     * was never written.
     */
    private boolean accepted() {
        return activity.getSharedPreferences("qk_tencent_shp", Context.MODE_PRIVATE).getBoolean("SHP_CHEKED", false);
    }

    @Test
    public void opensFullScreenUncancellable() {
        show(AGREEMENT);
        // A back press must leave the dialog showing, so it cannot be dismissed this way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // Full screen means the window's width and height equal the display size in pixels.
        assertEquals(size.x, dialog.getWindow().getAttributes().width);
        assertEquals(size.y, dialog.getWindow().getAttributes().height);
        assertNotNull(view("quick_img_wx"));
        assertEquals("Read the Terms", text().toString());
    }

    @Test
    public void linksCompletePartsOneToTenThatAreInTheText() {
        // Only Part10 makes a link. Part1 has an empty url, the text Cookies from Part2 does not
        // occur in the content, and Part11 lies past the tenth part. So exactly one link covers
        // Privacy.
        show(Map.of("agreementContent", "Read the Terms and the Privacy rules",
                "agreementContentPart1", "Read", "agreementContentPart1_url", "",
                "agreementContentPart2", "Cookies", "agreementContentPart2_url", "https://example.com/cookies",
                "agreementContentPart10", "Privacy", "agreementContentPart10_url", "https://example.com/privacy",
                "agreementContentPart11", "rules", "agreementContentPart11_url", "https://example.com/rules"));
        assertEquals(View.VISIBLE, view("qk_ll_agreement_msg").getVisibility());
        assertEquals(1, spans(ClickableSpan.class).length);
        ClickableSpan link = spans(ClickableSpan.class)[0];
        assertEquals("Privacy", text().subSequence(text().getSpanStart(link), text().getSpanEnd(link)).toString());
        int color = activity.getResources().getColor(ActivityAdapter.getResId("qk_login_agreement_color", "color"));
        // The link also carries one color span, taken from the qk_login_agreement_color resource,
        // and one italic style span.
        assertEquals(1, spans(ForegroundColorSpan.class).length);
        assertEquals(color, spans(ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, spans(StyleSpan.class).length);
        assertEquals(Typeface.ITALIC, spans(StyleSpan.class)[0].getStyle());
    }

    @Test
    public void linkOpensItsUrlFromTheOwnerActivity() {
        show(AGREEMENT);
        spans(ClickableSpan.class)[0].onClick(view("quick_tv_agreement_msg"));
        // Clicking the link should start an ACTION_VIEW for the part's url from the owner
        // Activity; the shadow's queue of started activities shows it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/terms", intent.getDataString());
    }

    @Test
    public void acceptanceIsStoredAndStartsTheNextDialog() {
        show(AGREEMENT);
        assertFalse(((CheckBox) view("quick_cb_agreement")).isChecked());
        // Ticking the box stores acceptance. A second dialog then starts ticked, because the
        // preferences outlive the dismissed dialog.
        view("quick_cb_agreement").performClick();
        assertTrue(accepted());
        dialog.dismiss();
        show(AGREEMENT);
        assertTrue(((CheckBox) view("quick_cb_agreement")).isChecked());
    }

    @Test
    public void qqLogsInOnlyOnceAccepted() {
        show(AGREEMENT);
        view("quick_img_qq").performClick();
        // Before acceptance, a click only shows a toast and asks no platform to log in.
        assertEquals("请阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertNull(YSDKApi.lastLoginPlatform);
        view("quick_cb_agreement").performClick();
        view("quick_img_qq").performClick();
        assertLogin(ePlatform.QQ, true);
    }

    @Test
    public void wxLogsInOnlyOnceAccepted() {
        // Setting the QQ flag first shows that a WeChat login really sets it back to false.
        UserAdapter.getInstance().setQQUser(true);
        show(AGREEMENT);
        view("quick_img_wx").performClick();
        assertNull(YSDKApi.lastLoginPlatform);
        view("quick_cb_agreement").performClick();
        view("quick_img_wx").performClick();
        assertLogin(ePlatform.WX, false);
    }

    @Test
    public void withoutAgreementTheRowIsHiddenAndLoginIsAccepted() {
        // With an empty config every key reads as the empty string, so the agreement row is
        // hidden. A login click then counts as acceptance and is stored.
        show(Map.of());
        assertEquals(View.INVISIBLE, view("qk_ll_agreement_msg").getVisibility());
        view("quick_img_qq").performClick();
        assertLogin(ePlatform.QQ, true);
        assertTrue(accepted());
    }

    @Test
    public void cancelTellsTheLoginNotifier() {
        boolean[] cancelled = {false};
        // A one-element array lets the lambda set a flag that the test can read.
        QuickSDK.getInstance().setLoginNotifier(() -> cancelled[0] = true);
        show(AGREEMENT);
        dialog.cancel();
        // Idling lets a cancel notice that is posted, rather than called directly, arrive before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void weChatCallbackStartsWXEntryActivityWhichFinishes() {
        Intent callback = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
        // The callback name must resolve in the manifest, and the activity must finish itself
        // during setup.
        assertNotNull(activity.getPackageManager().resolveActivity(callback, 0));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get().isFinishing());
    }
}
