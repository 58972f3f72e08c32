package com.hospital.baitaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovio.sdk.view.ExpandLinearLayout;
import com.obnovio.sdk.view.FetalBasicView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Examples of the SDK's two views that no screen uses: each builds the view with data, draws it as on a phone
 * (xxhdpi) and writes the picture to target/view-examples/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class ViewExamplesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A week of daily fetal heart rates on the 0-160 scale, one red dot per date. */
    @Test
    public void fetalBasicView() throws Exception {
        List<Integer> rates = Arrays.asList(140, 135, 150, 120, 145, 155, 130);
        FetalBasicView view = new FetalBasicView(app);
        view.setDateList(Arrays.asList("12-14", "12-15", "12-16", "12-17", "12-18", "12-19", "12-20"));
        view.setDataList(rates);
        view.setyMax(300);
        view.setPadding(60, 0, 0, 0);
        Bitmap picture = draw(view, 1210, 1000, "FetalBasicView");

        // at xxhdpi the scale's 0 line is at y 900 and its 160 line at y 180; date i sits 165 px after the last, the
        // first on the Y axis. Each dot is looked at 2 px right of and below its centre, clear of the lines drawn over it.
        assertNotEquals(Color.WHITE, picture.getPixel(1100, 900));
        assertNotEquals(Color.WHITE, picture.getPixel(1100, 180));
        for (int i = 0; i < rates.size(); i++) {
            int x = 62 + (i == 0 ? 38 : 20 + 165 * i);
            int y = 902 - rates.get(i) * (900 - 180) / 160;
            assertEquals("dot " + i, Color.RED, picture.getPixel(x, y));
            assertNotEquals("above dot " + i, Color.RED, picture.getPixel(x, y - 45));
            assertNotEquals("below dot " + i, Color.RED, picture.getPixel(x, y + 45));
        }
    }

    /** A panel of three readings that starts collapsed and opens with expand(). */
    @Test
    public void expandLinearLayout() throws Exception {
        ExpandLinearLayout panel = new ExpandLinearLayout(app);
        panel.setOrientation(LinearLayout.VERTICAL);
        String[] readings = {"胎心 140 次/分", "宫缩 20", "胎动 3 次"};
        int[] colours = {Color.parseColor("#2EB872"), Color.parseColor("#FFC107"), Color.parseColor("#42A5F5")};
        for (int i = 0; i < readings.length; i++) {
            TextView row = new TextView(app);
            row.setText(readings[i]);
            row.setBackgroundColor(colours[i]);
            panel.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        }
        FrameLayout screen = new FrameLayout(app);
        screen.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));

        Bitmap collapsed = draw(screen, 600, 400, "ExpandLinearLayout-collapsed");
        panel.expand();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap expanded = draw(screen, 600, 400, "ExpandLinearLayout-expanded");
        for (int i = 0; i < readings.length; i++) {
            assertEquals(Color.WHITE, collapsed.getPixel(590, 50 + 100 * i));
            assertEquals(colours[i], expanded.getPixel(590, 50 + 100 * i));
        }
    }

    /** Lays the view out at the given size, draws it on white and writes it to target/view-examples/name.png. */
    private static Bitmap draw(View view, int width, int height, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        new File("target/view-examples").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/view-examples/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
