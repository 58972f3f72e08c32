package com.hospital.baitaike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.baitaike.activity.RegisterActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
     * the app logs in. Returns the intent that opens the main screen.
     */
    protected static Intent register(String tel) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.et_phone_number_login)).setText(tel);
        reg.findViewById(R.id.tv_sms_code).performClick();
        until(() -> server.state.smsCode(tel, "1") != null);
        ((EditText) reg.findViewById(R.id.et_sms_code)).setText(server.state.smsCode(tel, "1"));
        ((EditText) reg.findViewById(R.id.et_password_login)).setText("abc123");
        reg.findViewById(R.id.rv_agree_register).performClick();
        reg.findViewById(R.id.tv_login).performClick();
        until(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return shadowOf(reg).getNextStartedActivity();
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
