/*
 * Static front end to the native library ATG_L: it keeps one shared Context and data path, and
 * forwards lookups, emulator checks, alerts and re-login requests to native methods. Callers set
 * the Context with setInstance or Presto_Init; otherwise the lookup and alert methods fetch the
 * Application by reflection first. Presto_Init records the app's install path and the device
 * package list, then starts a ThreadScan that runs the native WorkThread. Re-login data comes back
 * either by blocking on ThreadReLogin in getsData, or through the callback stored by getsDataAsync
 * and invoked from setsData.
 */
package com.pelvotec.Presto.SDK;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Presto extends Application{

    public static String SDK_version = "20230911_01";
    private static Presto presto = new Presto();
    static {
        // Runs when the class is first initialized, so every native method below is bound before
        // any call reaches it.
        System.loadLibrary("ATG_L");
    }
    /**
     * Set by getsDataAsync and kept afterwards, so every later setsData call reaches the same
     * callback until another one replaces it.
     */
    static CallBackReLogin callback;

    public static String rootPath = "";
    public static String packageList = "";
    /**
     * Shared by all static methods; it stays null until setInstance, Presto_Init or the reflection
     * fallback fills it.
     */
    private static Context mContext;
    private static String EGdataPath;
    private static String sData="";
    private static int checked_emul=0;

    static boolean scanning = true;

    /**
     * Synchronized on the class, so this and getSy never overlap while resolving the Context and
     * restoring files.
     */
    public static synchronized int getNSy(String txt){
        try {
            if (mContext == null){
                mContext = Utils.getApplicationUsingReflection();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Resolved once and reused, so a Context change later does not update the path.
        if(EGdataPath==null){
            EGdataPath = Utils.getCPUABI(mContext);
        }
        File f = new File(EGdataPath);

        // Missing data is restored before the native lookup, which presumably reads from this
        // location.
        if (!f.exists()) {

            // 파일이 없으면 복구
            Utils.RecoveryFiles(mContext);

        }
        return getNSResx(txt);
    }

    /**
     * Same preparation as getNSy, but the native lookup returns a string instead of an int.
     */
    public static synchronized String getSy(String txt){
        try {
            if (mContext == null){
                mContext = Utils.getApplicationUsingReflection();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(EGdataPath==null){
            EGdataPath = Utils.getCPUABI(mContext);
        }
        File f = new File(EGdataPath);

        if (!f.exists()) {

            // 파일이 없으면 복구
            Utils.RecoveryFiles(mContext);

        }
        return getSResx(txt);
    }

    public static String getsData(){
        String sdata = "";
        try {
            // Blocks the caller for up to 3000 ms; on interruption, failure or timeout the empty
            // string is returned, while a null result from the task passes through as null.
            sdata = new ThreadReLogin(mContext,0).execute().get(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return sdata;
    }

    /**
     * Returns at once; the callback is stored before the task starts so it is in place by the time
     * data arrives.
     */
    public static void getsDataAsync(CallBackReLogin callback_relogin){
        callback = callback_relogin;
        new ThreadReLoginAsync(mContext,0).execute();
    }

    /**
     * Stores the data and passes it straight to the registered callback; with no callback only the
     * field changes.
     */
    public static void setsData(String data){
        sData = data;
        if(callback!=null){
            callback.executeCallBack(data);
        }
    }

    public static int getEmul(){
        return isEmulator(mContext);
    }

    public static void setEmul(int data){
        checked_emul = data;
    }

    public static int getEngine(){
        return Engine_state(mContext);
    }

    /**
     * presto is filled when the class loads, so this normally returns that same instance and
     * creates one only if the field was cleared.
     */
    public static Presto getInstance(){ //Presto 객체를 반환
        if(presto == null){
            presto = new Presto();
        }
        return presto;
    }

    /**
     * Only the first Context is kept; Presto_Init, by contrast, always overwrites it.
     */
    public static void setInstance(Context _context){ //Presto엔진이 동작될 Context 설정
        if(mContext == null)mContext = _context;
    }

    /**
     * Fills the Context by reflection if needed, then passes the flag to the native AlertDetect.
     */
    public static void AlertDetectResult(int _flag){
        try {
            if (mContext == null){
                mContext = Utils.getApplicationUsingReflection();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        AlertDetect(mContext,_flag);
    }

    native static int AlertDetect(Context context, int _flag);
    native static int isEmulator(Context context);
    native static String getSResx(final String key);
    native static int getNSResx(final String key);
    public native static String ReLogin(Context context, int _option);
    public native static String ReLoginAsync(Context context, int _option);
    public native static String WorkThread(Context context, int _option);
    native static int Engine_state(Context context);
    native static int StopWorkThread();

    /**
     * Clears the scan flag and stops the native worker, then ends the whole process through
     * System.exit.
     */
    public void StopScan(){
        scanning = false;
        StopWorkThread();
        System.exit(0);

    }

    /**
     * Called from ThreadProcess.onPostExecute; option 1 is stored by ThreadScan.
     */
    static void Scan_Cheats(){
        new ThreadScan(mContext,1).execute();
    }


    /**
     * Replaces any earlier Context and re-enables scanning before starting the initial scan.
     */
    public void Presto_Init(Context context){
        mContext = context;
        scanning = true;
        if(EGdataPath==null){
            EGdataPath = Utils.getCPUABI(mContext);
        }

        // Strips the "package:" prefix so rootPath holds only the install path reported by pm.
        rootPath = Utils.execByRuntime("pm path " + mContext.getPackageName());
        if(rootPath != null && !rootPath.isEmpty())
            rootPath = rootPath.replace("package:", "");
        packageList = Utils.execByRuntime("pm list package");
        if(packageList != null && !packageList.isEmpty())
            packageList = packageList.replaceAll("\npackage:",",");

        Log.i("Presto","SDK_Ver = "+SDK_version);
        // Option 0 marks the initial scan started from init.
        new ThreadScan(mContext,0).execute();

    }


}
