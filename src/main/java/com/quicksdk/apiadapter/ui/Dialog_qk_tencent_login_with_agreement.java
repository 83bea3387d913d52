/*
 * Shows a full-screen login dialog with QQ and WeChat buttons that start YSDK login only after the
 * user has accepted a configurable agreement. onCreate inflates the layout, restores the agreement
 * checkbox from a private preferences file and wires the buttons, then showAgreement builds the
 * agreement text with clickable links. The agreement text and up to ten linked parts with their
 * URLs come from AppConfig, and initAgreement rereads them on each call into two index-aligned
 * lists. The SHP_CHEKED preference flag is the shared state: the checkbox writes it, and each
 * login click reads it through checkUserIsAgreenment.
 */
package com.quicksdk.apiadapter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.UserAdapter;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.ArrayList;
import java.util.List;

public class Dialog_qk_tencent_login_with_agreement extends Dialog {
    private static final String TAG = ActivityAdapter.TAG;

    /**
     * Preference key for whether the agreement was accepted; it lives in the SHP_NAME file, so it
     * outlasts this dialog instance.
     */
    private static final String SHP_CHEKED = "SHP_CHEKED";
    private static final String SHP_NAME = "qk_tencent_shp";

    private View rootView;
    private Context context;
    /**
     * Created lazily by getSharedPreferences; initView's call to that method is what makes this
     * field non-null before the checkbox listener uses it directly.
     */
    private SharedPreferences sharedPreferences;
    private TextView textView;
    private LinearLayout agreementMsgLayout;
    /**
     * Filled by initAgreement; entry i of agreementParts is linked to entry i of agreementUrls.
     */
    private List<String> agreementParts;
    private List<String> agreementUrls;

    public Dialog_qk_tencent_login_with_agreement(Context activity) {
        // The theme id is looked up by name at runtime; the Context must also be an Activity,
        // since the constructor casts it to one.
        super(activity, activity.getResources().getIdentifier("qk_game_style_loading", "style", activity.getPackageName()));
        context = activity;
        // The agreement links are opened from the owner Activity.
        setOwnerActivity((Activity) activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = this.getLayoutInflater();
        // Window features must be requested before setContentView, which happens further down;
        // requesting them after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(ActivityAdapter.getInstance().getResource("layout", "quick_tencent_login_agreement"), null, false);
        ImageView qqImg = rootView.findViewById(ActivityAdapter.getInstance().getResource("id", "quick_img_qq"));
        // Must run after rootView is inflated, since it looks up the checkbox inside it.
        initView();
        qqImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login only proceeds once the agreement flag is set; otherwise a toast asks the
                // user to accept first.
                if (!checkUserIsAgreenment()) {
                    return;
                }
                Log.d(TAG, "qqImg onClick");
                UserAdapter.getInstance().setQQUser(true);
                YSDKApi.login(ePlatform.QQ);
            }
        });
        ImageView wxImg = rootView.findViewById(ActivityAdapter.getInstance().getResource("id", "quick_img_wx"));
        agreementMsgLayout = rootView.findViewById(ActivityAdapter.getInstance().getResource("id", "qk_ll_agreement_msg"));
        wxImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkUserIsAgreenment()) {
                    return;
                }
                UserAdapter.getInstance().setQQUser(false);
                Log.d(TAG, "wxImg onClick");
                YSDKApi.login(ePlatform.WX);
            }
        });
        // With both flags off, back presses and outside taps don't close the dialog, so the cancel
        // listener below runs only when cancel() is called in code.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(rootView);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The notifier may be unset, so the cancel is only reported when one exists.
                if (QuickSDK.getInstance().getLoginNotifier() != null) {
                    Log.d(TAG, "login cancel");
                    QuickSDK.getInstance().getLoginNotifier().onCancel();
                }
            }
        });
        Log.d(TAG, "showLoginViewWithAgreement: ");
        Window dialogWindow = getWindow();
        WindowManager windowManager = dialogWindow.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point outSize = new Point();
        display.getSize(outSize);
        // Stretches the dialog window to the display size in pixels, for example 1080 by 2340, so
        // it covers the screen.
        lp.width = outSize.x;
        lp.height = outSize.y;
        dialogWindow.setAttributes(lp);
        // textView must be found before showAgreement, which writes the built text into it.
        textView = rootView.findViewById(ActivityAdapter.getInstance().getResource("id", "quick_tv_agreement_msg"));
        showAgreement();
    }

    private void initView() {
        // Restores the last saved choice, defaulting to unchecked on first run.
        boolean checked = getSharedPreferences().getBoolean(SHP_CHEKED, false);
        Log.d(TAG, "initView: checked == " + checked);
        CheckBox checkBox = rootView.findViewById(ActivityAdapter.getInstance().getResource("id", "quick_cb_agreement"));
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once with apply(), which writes asynchronously.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean(SHP_CHEKED, isChecked);
                edit.apply();
            }
        });
    }

    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(SHP_NAME, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private boolean checkUserIsAgreenment() {
        // With no agreementContent configured there is nothing to accept, so the flag is forced to
        // true and committed synchronously, letting the read below pass.
        if (!initAgreement()) {
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            edit.putBoolean(SHP_CHEKED, true);
            edit.commit();
        }
        boolean checked = getSharedPreferences().getBoolean(SHP_CHEKED, false);
        if (!checked) {
            Toast.makeText(context, "请阅读并同意用户协议", Toast.LENGTH_LONG).show();
        }
        return checked;
    }


    /**
     * Rebuilds both lists from scratch on every call, so the repeated calls from button clicks
     * don't pile up duplicate entries.
     */
    private boolean initAgreement() {
        agreementParts = new ArrayList<>();
        agreementUrls = new ArrayList<>();
        String agreementContent = AppConfig.getInstance().getConfigValue("agreementContent");
        // Returns false with both lists left empty.
        if (TextUtils.isEmpty(agreementContent)) {
            return false;
        }

        for (int msgPartNum = 1; msgPartNum <= 10; msgPartNum++) {
            String agreementContentPart = AppConfig.getInstance().getConfigValue("agreementContentPart" + msgPartNum);
            String url = AppConfig.getInstance().getConfigValue("agreementContentPart" + msgPartNum + "_url");
            // A part is kept only when both its text and URL are set, which keeps the lists
            // aligned; for example, if part 2 has no URL, part 3 lands at index 1.
            if (!TextUtils.isEmpty(agreementContentPart) && !TextUtils.isEmpty(url)) {
                agreementParts.add(agreementContentPart);
                agreementUrls.add(url);
            }
        }
        // Returns true whenever agreementContent is set, even if no parts qualified.
        return true;
    }

    private void showAgreement() {
        boolean hasAgreement = initAgreement();
        if (!hasAgreement) {
            // INVISIBLE keeps the layout's space, unlike GONE; the text is still built below.
            agreementMsgLayout.setVisibility(View.INVISIBLE);
        }
        String agreement = AppConfig.getInstance().getConfigValue("agreementContent");
        Log.d(TAG, "showAgreement: " + agreement);
        SpannableString spannableString = new SpannableString(agreement);
        Log.d(TAG, "showAgreement: agreement == " + agreementParts.toString());
        Log.d(TAG, "showAgreement: agreement url == " + agreementUrls.toString());
        try {
            for (int i = 0; i < agreementParts.size(); i++) {
                final String msg = agreementParts.get(i);
                final String url = agreementUrls.get(i);
                // Only the first occurrence of each part in the text is linked and styled; a part
                // that isn't in the text is skipped.
                int start = agreement.indexOf(msg);
                if (start < 0) {
                    continue;
                }
                // For example, text "Read Terms now" with part "Terms" gives start 5 and end 10.
                int end = start + msg.length();
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Log.d(TAG, "onClick: clickableSpan " + msg);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Opens the URL with an ACTION_VIEW intent from the owner Activity set in
                        // the constructor.
                        getOwnerActivity().startActivity(intent);

                    }
                };
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(ActivityAdapter.getResId("qk_login_agreement_color", "color")));
                StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
                // All three spans cover the same range, so the linked part is clickable, colored
                // and italic.
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            // Errors while adding spans are only logged; the text is still set below with the
            // spans added so far.
            Log.e(TAG, "showAgreement: " + e.toString());
        }
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan handlers.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setClickable(false);
        textView.setText(spannableString);
    }
}
