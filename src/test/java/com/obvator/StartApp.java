/*
 * Runs the app under Robolectric from its launch intent, or from the activity named by the
 * `activity` system property. It then follows up to ten activities, each one started by the
 * previous. Each activity is created and resumed, and the main looper is drained. The visible
 * texts of its view tree are printed, followed by only the Unity messages logged since the
 * previous screen. `Unity.messages()` rereads the whole log on every call, so the running count
 * `sent` is what keeps a message from being printed twice.
 */
package com.obvator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -q test -Dtest=StartApp [-Dactivity=SupportActivity]` runs the app in the
 * Android host from the manifest's launcher (or the named activity), follows each activity it
 * starts, and prints each screen's texts and every message sent to Unity.
 */
@RunWith(AppTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        // A name without a dot is taken as a simple class name in com.obvator.androidsupport, so
        // "SupportActivity" becomes com.obvator.androidsupport.SupportActivity. The launch intent
        // may be null, and then the loop below never runs.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.contains(".") ? name : "com.obvator.androidsupport." + name);
        int sent = 0;
        // The limit of ten ends a chain of activities that keep starting one another.
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs tasks posted during create and resume, so views and messages they produce are
            // in place before printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== screen: " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView());
            for (String m : Unity.messages().subList(sent, Unity.messages().size())) System.out.println("Unity <- " + m);
            sent = Unity.messages().size();
            do intent = shadowOf(app).getNextStartedActivity(); // skips system screens such as the permission prompt
            while (intent != null && intent.getComponent() == null);
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE returns before its children are
     * visited, so its whole subtree is left out. TextViews with empty text print nothing, but
     * their children are still walked if they are groups.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
