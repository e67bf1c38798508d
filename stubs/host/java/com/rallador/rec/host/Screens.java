// Host side: what the launcher (and Android, for a person) does with screens under Robolectric:
// start the activity an intent names, tell which one the app started next, list the texts a
// screen shows and save a picture of it.
package com.rallador.rec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Screens {
    private Screens() {
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the shown TextViews (buttons and fields included), top to bottom. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file (real pixels under GraphicsMode NATIVE). */
    public static File savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 360;
        int height = root.getHeight() > 0 ? root.getHeight() : 640;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
