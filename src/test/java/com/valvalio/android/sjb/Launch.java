package com.valvalio.android.sjb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command. Runs the app under Robolectric with the stand-in server on 127.0.0.1 as a
 * phone starts it from its launcher, lets its timers run, follows the screens it opens (paging
 * through the first-run tips like a user) and prints each screen that shows: its class, its
 * texts, an open dialog's texts, and a picture (build folder: launch-N.png, the last one also
 * launch.png). -Dsjb.activity=CLASS (a simple name is taken in the app's package) opens that
 * declared screen instead.
 *   mvn -q test -Dtest=Launch [-Dsjb.activity=MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    private final File out = new File(System.getProperty("sjb.build.dir", "target"));
    private int shot;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.bindTrafficService(); // the service MainActivity binds
        String name = System.getProperty("sjb.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(app, launcher.activityInfo.name);
        } else {
            intent = new Intent().setClassName(app,
                    name.contains(".") ? name : app.getPackageName() + "." + name);
            app.getPackageManager().getActivityInfo(intent.getComponent(), 0); // declared, or it throws
        }
        System.out.println("Server stand-in: " + TestEnv.server().getBaseUrl());
        for (int step = 0; intent != null && step < 8; step++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            if (step == 0 && name.isEmpty()) {
                show(activity, "started");
            }
            intent = settle(activity, 4000);
            if (intent == null) {
                ViewPager tips = find(activity.getWindow().getDecorView(), ViewPager.class);
                if (tips != null && tips.isShown() && activity instanceof SplashActivity) {
                    show(activity, "tips page 1 of " + tips.getAdapter().getCount());
                    for (int page = 1; page < tips.getAdapter().getCount() && intent == null; page++) {
                        tips.setCurrentItem(page);
                        intent = settle(activity, 200);
                    }
                    continue;
                }
            }
            show(activity, intent == null ? "showing"
                    : "opens " + intent.getComponent().getShortClassName());
        }
    }

    /** Runs the main looper (and real time, for the app's threads) until a screen is opened. */
    private static Intent settle(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void show(Activity activity, String state) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " (" + state + ")");
        printTexts(decor, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        int w = decor.getWidth(), h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        out.mkdirs();
        File file = new File(out, "launch-" + (++shot) + ".png");
        for (File f : new File[] {file, new File(out, "launch.png")}) {
            FileOutputStream png = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
        }
        System.out.println("   picture: " + file.getPath() + " (" + w + "x" + h + ")");
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println(indent + text.getText());
            } else if (text.getHint() != null) {
                System.out.println(indent + "[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
