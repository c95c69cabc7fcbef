/*
 * Opens the main screen as the launcher does and lets a second of main-thread time pass. It then
 * draws the window into a bitmap, saves it as target/main-screen.png and prints, for each visible
 * view, its name with its text, checked state or seek progress.
 */
package com.project.jjan.supersimplefilter;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.jjan.supersimplefilter.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as the launcher does (README: mvn -B test -Dtest=MainScreenRunner), saves the
 * main screen to target/main-screen.png and prints its views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenRunner {

    @Test
    public void startTheApp() throws IOException {
        MainActivity activity = Host.openMain();
        // Advancing one second lets work posted with delays of up to a second run before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes the drawing produce real pixels, and the bitmap takes the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen saved to target/main-screen.png");
        print(screen);
    }

    private static void print(View view) {
        // A hidden or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print with an empty name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Switches and other compound buttons add [on] or [off], and disabled views add
            // (disabled).
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(name + " \"" + ((TextView) view).getText() + "\"" + state + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof SeekBar) {
            System.out.println(name + " " + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
