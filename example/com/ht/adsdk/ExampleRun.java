/*
 * Drives the example app end to end in one Robolectric test. ExampleApp starts the server and the
 * SDK, and MainActivity is brought up. Messages 38 and 32 go to the dispatcher, and a login
 * session with a two-entry menu shows the float. Finally an SDK screen is launched through
 * ActionLauncher and its button is tapped. After each step, settle lets the looper work and the
 * server round trips finish. Then report prints the views attached to each window and the server
 * bodies that are new since the previous report, which it tracks in SEEN.
 */
package com.ht.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.ui.ActionLauncher;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseMiLayout;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.dispatch.AdMessageDispatcher;
import session.LoginSession;

/**
 * The start: runs the game's part under Robolectric and prints what each step did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // ExampleApp.onCreate has already run before the test body starts, so this only drains the
        // work it posted.
        settle();
        report("init: Application created");

        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        report("main activity created, started, resumed (coming to the foreground showed the splash unit)", game);

        AdMessageDispatcher.getInstance().sendEmptyMessageDelayed(38, 0);
        settle();
        report("message 38 (float ad)", game);

        AdMessageDispatcher.getInstance().sendEmptyMessageDelayed(32, 0);
        settle();
        report("message 32 (feed ad)", game);

        SdkManager.getInstance().setLoginSession(new LoginSession("10001",
                "{\"menuList\":[{\"title\":\"礼包\"},{\"title\":\"客服\"}]}"));
        settle();
        report("sign-in with a two-entry menu", game);

        ActionTransfor.ActionRequest request = new ActionTransfor.ActionRequest();
        ActionLauncher.startAction(game, ExampleLayout.class.getName(), request,
                finished -> System.out.println("[callback] result=" + finished.result
                        + " resultCode=" + finished.resultCode), false);
        // Robolectric records the launch intent instead of starting the activity, so the test
        // builds MiActivity from that intent itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        MiActivity screen = Robolectric.buildActivity(MiActivity.class, intent).setup().get();
        settle();
        report("SDK screen opened", screen);
        // Child 1 of the activity's rootLayout is the hosted layout, and child 1 of that layout's
        // rootLayout is ExampleLayout's button.
        View done = ((BaseMiLayout) screen.rootLayout.getChildAt(1)).rootLayout.getChildAt(1);
        done.performClick();
        settle();
        System.out.println("== SDK screen's button tapped: the callback above got the action");
        ExampleApp.server.stop();
    }

    /** Lets the posted work and the HTTP round trips finish. */
    private static void settle() throws InterruptedException {
        // The ten rounds advance the paused main looper by 2 s of clock time in total and sleep
        // 0.5 s of real time, so background HTTP threads can answer.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void report(String step, Activity... activity) {
        System.out.println("== " + step);
        for (Activity a : activity) {
            ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
            System.out.println("   attached to the decor view: " + children(decor));
            ViewGroup content = decor.findViewById(android.R.id.content);
            System.out.println("   attached to the content: " + children(content));
        }
        for (String path : new String[] {"/config", "/track/device", "/track/event"}) {
            List<String> bodies = ExampleApp.server.getBodies(path);
            // For example, if /track/event had 2 bodies at the last report and now has 5, bodies 2
            // to 4 are printed and SEEN becomes 5.
            int seen = SEEN.getOrDefault(path, 0);
            SEEN.put(path, bodies.size());
            if (bodies.size() > seen) {
                System.out.println("   server got on " + path + ": " + bodies.subList(seen, bodies.size()));
            }
        }
    }

    /** How many bodies of each path were printed already. */
    private static final Map<String, Integer> SEEN = new HashMap<>();

    private static String children(ViewGroup group) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            names.append(i == 0 ? "" : ", ").append(child.getClass().getSimpleName());
            // NO_ID is -1, so views without an id are skipped; an entry name is added only when
            // the id is an id resource.
            if (child.getId() > 0 && child.getResources().getResourceTypeName(child.getId()).equals("id")) {
                names.append('#').append(child.getResources().getResourceEntryName(child.getId()));
            }
        }
        return "[" + names + "]";
    }
}
