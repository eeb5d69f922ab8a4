package com.pelvotec.Presto.SDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * An example, not a test: starts the SDK as a game does, with Robolectric as the device.
 * Run it with: mvn -B -q test -Dtest=PrestoExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrestoExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application game = RuntimeEnvironment.getApplication();
        // The device: the game's version, and a cheat tool from the engine's list installed beside it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionName = "1.0.3";
        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.example.cheat.speedhack";
        cheat.applicationInfo = new ApplicationInfo();
        cheat.applicationInfo.sourceDir = "/data/app/com.example.cheat.speedhack-1/base.apk";
        shadowOf(game.getPackageManager()).installPackage(cheat);

        Presto.getInstance().Presto_Init(game);
        FutureTask<Void> scanDone = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(scanDone);
        scanDone.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("getEngine() = " + Presto.getEngine());
        System.out.println("getEmul() = " + Presto.getEmul());
        System.out.println("getSy(\"engine\") = " + Presto.getSy("engine"));
        System.out.println("getSy(\"title\") = " + Presto.getSy("title"));
        System.out.println("getNSy(\"scan_interval\") = " + Presto.getNSy("scan_interval"));
        System.out.println("getsData() = " + Presto.getsData());
        CompletableFuture<String> async = new CompletableFuture<>();
        Presto.getsDataAsync(async::complete);
        System.out.println("getsDataAsync callback got " + async.get(5, TimeUnit.SECONDS));
        Presto.AlertDetectResult(2);
    }
}
