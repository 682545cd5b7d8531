/*
 * Runs the real app under Robolectric, starting from the launcher intent, and prints each screen
 * it reaches. It keeps a stack of activity controllers: each intent to an activity of the app's
 * own package pauses and stops the current top and pushes a newly set-up activity, while
 * activities that finish are popped and the one below them is restarted and resumed. A screen is
 * printed only when its description, meaning its visible texts plus any shown dialogs, differs
 * from the last one printed. The run stops after a quiet spell, at an overall time limit, or when
 * no activity is left.
 */
package kr.ac.vallavo.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): PotalApp and the manifest's launcher activity under Robolectric.
 * Each activity the app starts is created and shown as Android would; each screen is printed
 * (class and visible texts, with any dialog). It ends when nothing changes for a while.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The run ends after 8 s of wall-clock time with no new activity and no change on screen;
     * LIMIT_MS stops it after 120 s even if screens keep changing.
     */
    private static final long QUIET_MS = 8000;
    private static final long LIMIT_MS = 120000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // On a device the first WebView lets CookieSyncManager.getInstance() work; here the host does.
        CookieSyncManager.createInstance(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(launch(launch));

        String shown = describe(stack.peek().get());
        System.out.println(shown);
        long changed = System.currentTimeMillis();
        long started = changed;
        // Both limits use real time, not the looper's simulated clock.
        while (System.currentTimeMillis() - changed < QUIET_MS && System.currentTimeMillis() - started < LIMIT_MS) {
            // The real sleep gives background threads time to work, and idleFor then runs the main
            // looper's tasks that fall due within 200 ms.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Only one started intent is handled in each pass; any others stay queued for the next
            // passes.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // An intent with no component, or one aimed at another package, is only printed
                // and never launched.
                if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    // The covered activity is paused and stopped, as Android does when a new
                    // activity comes on top.
                    if (stack.peek() != null) stack.peek().pause().stop();
                    stack.push(launch(next));
                    shown = describe(stack.peek().get());
                    System.out.println(shown);
                } else {
                    System.out.println("== leaves the app: " + next.getAction() + " " + next.getData());
                }
                changed = System.currentTimeMillis();
                // Skips the finishing check in this pass, so a new screen gets at least one more
                // pass of idling first.
                continue;
            }
            // Pops every finished activity from the top. A resumed activity that is itself
            // finishing is popped on the next turn of this loop.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
            }
            if (stack.isEmpty()) {
                System.out.println("== the app has no screen left");
                break;
            }
            String screen = describe(stack.peek().get());
            if (!screen.equals(shown)) {
                System.out.println(screen);
                shown = screen;
                changed = System.currentTimeMillis();
            }
        }
        System.out.println("== end");
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible, so the screen can be
        // described right away.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " " + texts);
        // getShownDialogs also returns dialogs that were later dismissed, so isShowing filters
        // them out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            List<String> dialogTexts = new ArrayList<>();
            // The message is added first; if a TextView in the dialog holds the same text, collect
            // skips it as a duplicate.
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
                dialogTexts.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            sb.append("\n   dialog ").append(dialogTexts);
        }
        return sb.toString();
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            // Texts are listed in depth-first order and each one appears only once, even if
            // several views show it.
            if (!texts.contains(text)) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
