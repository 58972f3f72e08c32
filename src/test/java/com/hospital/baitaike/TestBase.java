package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.hospital.baitaike.activity.RegisterActivity;
import com.obnovio.sdk.db.TutelagePackageData;
import com.obnovio.sdk.model.ResponseBean;
import com.obnovio.sdk.net.GZIP;
import com.obnovio.sdk.net.MyAsyncTask;
import com.obnovio.sdk.net.NetsUtils;
import com.obnovio.sdk.net.ParserNetsData;
import com.obnovio.sdk.net.Urls;
import com.obnovio.sdk.utils.JianhuDataUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** Runs each test on the app under Robolectric with the backend stand-in up and emptied. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /** Lets the app's requests still under way end in the test that sent them, so that no reply reaches the next test. */
    @After
    public void awaitRequests() throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith(MyAsyncTask.class.getName())) {
                    thread.getKey().join(5000);
                    break;
                }
            }
        }
    }

    /** Runs the main looper, letting the app's requests to the stand-in finish, until the condition holds (15 s at most). */
    protected static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * A new user registers the phone on the register screen, with the code the stand-in "sent" and password abc123;
     * the app logs in. Returns the intent that opens MainActivity.
     */
    protected static Intent register(String tel) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(reg, tel);
        ((EditText) reg.findViewById(R.id.et_sms_code)).setText(server.state.smsCode(tel, "1"));
        ((EditText) reg.findViewById(R.id.et_password_login)).setText("abc123");
        reg.findViewById(R.id.rv_agree_register).performClick();
        reg.findViewById(R.id.tv_login).performClick();
        return started(reg, MainActivity.class);
    }

    /** Types the phone and asks the screen for an SMS code; waits for the reply (the button then counts down). */
    protected static void sendCode(Activity a, String tel) {
        ((EditText) a.findViewById(R.id.et_phone_number_login)).setText(tel);
        TextView button = a.findViewById(R.id.tv_sms_code);
        button.performClick();
        until(() -> !"发送验证码".contentEquals(button.getText()));
    }

    /** register(tel), then the main screen it opens, once that has the service state from the server. */
    protected static ActivityController<MainActivity> openMain(String tel) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, register(tel)).setup();
        until(() -> BaiTaiKeApplication.getInstance().getCheckBean() != null);
        return main;
    }

    /** Picks a bottom tab of the main screen (0 Home, 1 Mine). */
    protected static void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one; checks which one. */
    protected static Intent started(Activity from, Class<?> cls) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that from starts next, opened as the user would see it. */
    protected static <T extends Activity> T open(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Sends a request through the app's NetsUtils with a handler; the reply's body, once it came with HTTP 200. */
    protected static String reply(Consumer<Handler> request) {
        String[] out = new String[1];
        request.accept(new Handler(Looper.getMainLooper(), m -> (out[0] = "" + m.obj) != null));
        until(() -> out[0] != null);
        assertTrue(out[0], out[0].startsWith("1@@@"));
        return out[0].substring(4);
    }

    /** A form POST through NetsUtils.requestPost, as the app sends its requests; the reply's body. */
    protected static String post(String url, String... kv) {
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            form.put(kv[i], kv[i + 1]);
        }
        return reply(h -> NetsUtils.requestPost(RuntimeEnvironment.getApplication(), form, url, h, 0));
    }

    /**
     * Uploads a monitoring run of the user (samples 500 ms apart, no movement marks) with the parameters
     * LocationDetailsActivity.uploadData sends; returns the server's jianceId.
     */
    protected static String uploadRun(String userId, String time, List<Integer> fhr, List<Integer> toco) {
        TutelagePackageData p = new TutelagePackageData();
        List<Integer> none = Collections.nCopies(fhr.size(), 0);
        p.setFhr1(fhr);
        p.setToco(toco);
        p.setTaidong(none);
        p.setTaidong_auto(none);
        String reply = post(Urls.POST_UPLOADADVICEDATA, "data", GZIP.compress(JianhuDataUtils.all(p)),
                "tocoData", JianhuDataUtils.toco(p), "intentions", "日常监护", "jianceshichang", fhr.size() * 500 + "",
                "jiancetime", time, "mood", "高兴", "userId", userId, "yunzhou", "孕30周", "isContainToco", "true",
                "superId", "0");
        return ParserNetsData.fromJson(reply, ResponseBean.class).data;
    }

    /** The texts of a view tree, as a user reads them, top to bottom. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
