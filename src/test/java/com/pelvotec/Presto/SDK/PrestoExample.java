/*
 * Starts the SDK the way a game would, on a simulated Android device, and prints what each public
 * query returns. It first sets the app's version name and installs a listed cheat package. That
 * gives initialisation and its background scan something to find before the getters are read.
 */
package com.pelvotec.Presto.SDK;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * An example, not a test: starts the SDK as a game does, with Robolectric as the device.
 * Run it with: mvn -B -q test -Dtest=PrestoExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrestoExample {

    @Test
    public void run() throws Exception {
        // Sends the SDK's log lines, including its warnings, to standard output so they appear
        // beside the printed values.
        ShadowLog.stream = System.out;
        Application game = RuntimeEnvironment.getApplication();
        // The device: the game's version, and a cheat tool from the engine's list installed beside it.
        PrestoTest.setVersionName(game, "1.0.3");
        PrestoTest.install(game, "com.example.cheat.speedhack");

        Presto.getInstance().Presto_Init(game);
        // Presto_Init queues its work on background tasks, so without this wait the getters below
        // would read state before the restore and scan had run.
        PrestoTest.finishTasks();

        System.out.println("getEngine() = " + Presto.getEngine());
        System.out.println("getEmul() = " + Presto.getEmul());
        System.out.println("getSy(\"engine\") = " + Presto.getSy("engine"));
        System.out.println("getSy(\"title\") = " + Presto.getSy("title"));
        System.out.println("getNSy(\"scan_interval\") = " + Presto.getNSy("scan_interval"));
        System.out.println("getsData() = " + Presto.getsData());
        CompletableFuture<String> async = new CompletableFuture<>();
        Presto.getsDataAsync(async::complete);
        // Blocks for at most five seconds, and get throws a TimeoutException if the callback never
        // fires.
        System.out.println("getsDataAsync callback got " + async.get(5, TimeUnit.SECONDS));
        Presto.AlertDetectResult(2);
    }
}
