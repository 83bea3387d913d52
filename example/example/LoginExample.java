/*
 * Drives the login dialog once, the way a game would. It hands a started Activity to
 * ActivityAdapter, registers a cancel notifier and configures an agreement text with two linked
 * parts. It then shows the dialog and saves a PNG picture of its window. Last, it launches the
 * WeChat callback activity by name. Each step prints a line so the run can be followed in the test
 * output.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.ui.Dialog_qk_tencent_login_with_agreement;
import com.quicksdk.utility.AppConfig;
import com.tencent.tmgp.com.tencent.tmgp.uefayyb.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The start: plays the game's part under Robolectric, the host here. Run it with
 * mvn -q test -Dtest=LoginExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("game Activity started");
        // ActivityAdapter resolves every resource id through this Activity, so it has to be set
        // before the dialog is built and asks for ids.
        ActivityAdapter.getInstance().onCreate(activity);
        System.out.println("Activity handed to ActivityAdapter");
        QuickSDK.getInstance().setLoginNotifier(() -> System.out.println("login notifier: onCancel"));
        System.out.println("login notifier registered");
        AppConfig.getInstance().setConfig(Map.of(
                "agreementContent", "I have read and agree to the User Agreement and the Privacy Policy",
                "agreementContentPart1", "User Agreement",
                "agreementContentPart1_url", "https://example.com/agreement",
                "agreementContentPart2", "Privacy Policy",
                "agreementContentPart2_url", "https://example.com/privacy"));
        System.out.println("agreement with two linked parts configured");
        Dialog_qk_tencent_login_with_agreement dialog = new Dialog_qk_tencent_login_with_agreement(activity);
        dialog.show();
        // Runs the tasks waiting on the main looper, so work posted while the dialog was shown is
        // done before the decor view is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("login dialog shown: " + dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, and createBitmap throws for a zero width
        // or height, so this relies on the dialog having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under target in the working directory, and that
        // folder must already exist or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/login_dialog.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the dialog written to target/login_dialog.png");
        // Builds the class name from the package name, so this works only if the manifest declares
        // an activity under that exact name.
        Intent callback = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXEntryActivity");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        // Prints whether the entry activity finished itself during setup; LoginAgreementTest
        // expects this to be true.
        System.out.println("WeChat callback handled by WXEntryActivity, finishing: " + entry.isFinishing());
    }
}
