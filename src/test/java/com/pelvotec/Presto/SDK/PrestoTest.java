/*
 * Tests the Presto SDK against a simulated Android device. setUp clears Presto's static context,
 * data path and callback and stops its worker, because those outlive a single test. Each test
 * installs fake packages or sets a version name, calls the SDK, and drains its background tasks
 * with finishTasks. It then checks restored files, getter results or warnings logged under the
 * Presto tag. PrestoExample reuses the install, setVersionName and finishTasks helpers.
 */
package com.pelvotec.Presto.SDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrestoTest {
    /**
     * Installed as the cheat package the scan is expected to report.
     */
    private static final String CHEAT = "com.example.cheat.memoryeditor";
    /**
     * Files that initialisation must leave in the parent of the app's files folder.
     */
    private static final String[] ENGINE_FILES = {"ATG_E.sec", "libData.so", "ATG_E_x64.sec", "ATG_E_x86.sec", "ATG_E_x86_64.sec"};

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Presto keeps these for the life of the process; each test has a new data folder.
        ReflectionHelpers.setStaticField(Presto.class, "mContext", null);
        ReflectionHelpers.setStaticField(Presto.class, "EGdataPath", null);
        ReflectionHelpers.setStaticField(Presto.class, "callback", null);
        // Also stops any scan left running by an earlier test, so getEngine starts from 0.
        Presto.StopWorkThread();
    }

    @Test
    public void initRestoresFilesAndScanFindsInstalledCheat() throws Exception {
        install(context, CHEAT);
        install(context, "com.example.game.friend");
        Presto.getInstance().Presto_Init(context);
        finishTasks();

        for (String name : ENGINE_FILES) {
            assertTrue(name, new File(context.getFilesDir().getParent(), name).exists());
        }
        // 1 means the scan has run and its worker is active, as getEngineFollowsScanAndStop
        // confirms.
        assertEquals(1, Presto.getEngine());
        String warnings = warnings();
        assertTrue(warnings, warnings.contains(CHEAT) && warnings.contains("flag 1"));
        // The friend package is installed but unlisted, and speedhack is not installed here, so
        // neither name may appear.
        assertTrue(warnings, !warnings.contains("friend") && !warnings.contains("speedhack"));
    }

    @Test
    public void threadProcessStartsScanAfterRestore() throws Exception {
        install(context, CHEAT);
        Presto.setInstance(context);
        new ThreadProcess(context, 0).execute();
        // Two drains are needed: the first runs the restore, and the second runs the scan task
        // that was queued after the restore.
        finishTasks();
        finishTasks();

        assertEquals(1, Presto.getEngine());
        assertTrue(warnings().contains(CHEAT));
    }

    @Test
    public void getSyReadsFileOfDeviceAbiAndRestoresIt() {
        Presto.setInstance(context);
        // CPU_ABI chooses which engine file getSy reads, so x86 maps to the _x86 file.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        assertEquals("ATG_E_x86.sec", Presto.getSy("engine"));

        // Presto caches the data path, so the cache is cleared before switching the ABI, which
        // here maps to the _x64 file.
        ReflectionHelpers.setStaticField(Presto.class, "EGdataPath", null);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        assertEquals("ATG_E_x64.sec", Presto.getSy("engine"));

        // Deletes the file just read, yet the next getSy still answers, so the file is put back
        // before it is read.
        assertTrue(new File(context.getFilesDir().getParent(), "ATG_E_x64.sec").delete());
        assertEquals("Presto guard", Presto.getSy("title"));
        // An unknown key gives an empty string rather than null.
        assertEquals("", Presto.getSy("no_such_key"));
    }

    @Test
    public void getNSyReadsNumbers() {
        Presto.setInstance(context);
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
        assertEquals(120, Presto.getNSy("scan_interval"));
        // A key whose value is not a number gives -1.
        assertEquals(-1, Presto.getNSy("title"));
    }

    @Test
    public void getsDataGivesPackageAndVersion() {
        setVersionName(context, "2.4.1");
        Presto.setInstance(context);
        // The fields are package name, version name, then two zeros, separated by commas.
        assertEquals("com.pelvotec.Presto.SDK,2.4.1,0,0", Presto.getsData());
    }

    @Test
    public void getsDataAsyncHandsDataToCallback() throws Exception {
        setVersionName(context, "2.4.1");
        Presto.setInstance(context);
        CompletableFuture<String> received = new CompletableFuture<>();
        Presto.getsDataAsync(received::complete);
        assertEquals(Presto.getsData(), received.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void getEmulTellsEmulatorFromBuild() {
        Presto.setInstance(context);
        assertEquals(0, Presto.getEmul());
        // With a generic emulator fingerprint, getEmul changes from 0 to 1.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:15/AP3A/1:userdebug/dev-keys");
        assertEquals(1, Presto.getEmul());
    }

    @Test
    public void getEngineFollowsScanAndStop() throws Exception {
        Presto.setInstance(context);
        assertEquals(0, Presto.getEngine());
        Presto.Scan_Cheats();
        finishTasks();
        assertEquals(1, Presto.getEngine());
        Presto.StopWorkThread();
        // StopWorkThread returns the engine state to 0 at once, without any drain.
        assertEquals(0, Presto.getEngine());
    }

    @Test
    public void alertDetectResultRaisesEngineAlert() {
        Presto.setInstance(context);
        Presto.AlertDetectResult(7);
        assertTrue(warnings().contains("flag 7"));
    }

    @Test
    public void stopScanStopsWorkerAndEndsProcess() throws Exception {
        Presto.setInstance(context);
        Presto.Scan_Cheats();
        finishTasks();
        SecurityManager previous = System.getSecurityManager();
        // StopScan ends the process through System.exit. This manager turns that exit into a
        // SecurityException carrying the status, so the test survives to check it. checkPermission
        // is left empty so that installing and later restoring the manager is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            Presto.getInstance().StopScan();
            fail("StopScan returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests run without the exit trap.
            System.setSecurityManager(previous);
        }
        assertEquals(0, Presto.getEngine());
    }

    @Test
    public void execByRuntimeGivesOutputOrNull() {
        // Output comes back with its trailing newline, and a command that cannot start gives null.
        assertEquals("hello\n", Utils.execByRuntime("echo hello"));
        assertNull(Utils.execByRuntime("no-such-program-presto"));
    }

    @Test
    public void encryptTextGivesNoPlaintextWhenCipherFails() {
        // A valid 8-byte salt yields text ending in a newline.
        assertTrue(Utils.encrypt_Text("secret", new byte[8], "pass", 10).endsWith("\n"));
        // PBE with DES takes an 8-byte salt only.
        assertNull(Utils.encrypt_Text("secret", new byte[4], "pass", 10));
    }

    @Test
    public void md5HashKeepsLeadingZerosAndHashesAllBytes() {
        // The hash of "a" begins with 0, which the hex formatting must keep. The second input is
        // one non-ASCII character that takes several bytes, and all of those bytes must be hashed.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.getMD5Hash("a"));
        assertEquals("c0c6e70680bf5a0abf36c4a5b1f3a1b2", Utils.getMD5Hash("\uac00"));
    }

    /**
     * Registers a fake package with the shadow package manager so that the SDK's installed-package
     * scan sees it, with an APK path in sourceDir.
     */
    static void install(Application context, String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.sourceDir = "/data/app/" + name + "-1/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    static void setVersionName(Application context, String versionName) {
        // Edits the package manager's own record for this app in place, and getsData reports this
        // as the version.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
    }

    /** Waits for the SDK's tasks on AsyncTask's serial executor, then runs what they posted to the main looper. */
    static void finishTasks() throws Exception {
        // A no-op task queued behind the SDK's tasks. The serial executor runs tasks one at a time
        // in order, so its completion means everything queued earlier is done. Tasks queued after
        // it need another call.
        FutureTask<Void> barrier = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        barrier.get(10, TimeUnit.SECONDS);
        // Runs the callbacks those tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String warnings() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Presto")) {
            // Only WARN entries are collected, because the SDK's alerts use that level.
            if (item.type == Log.WARN) text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
