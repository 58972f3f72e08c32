package com.hospital.baitaike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
