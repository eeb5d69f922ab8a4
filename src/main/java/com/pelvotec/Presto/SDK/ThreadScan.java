/*
 * AsyncTask that restores engine files and then runs the native WorkThread in the background,
 * returning its string.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;

public class ThreadScan extends AsyncTask<Integer, String, String> {
    private String result;
    public static String ResultScan="";
    private Context mContext;
    private int option; // 0-init

    public ThreadScan(Context context, int _option) {
        this.mContext = context;
        // Presto_Init passes 0 and Scan_Cheats passes 1.
        this.option = _option;
    }

    @Override
    protected String doInBackground(Integer... params) {
        boolean flag = Utils.RecoveryFiles(mContext);
        int _option;
        // Option 1 means RecoveryFiles returned true and option 2 means it returned false; the
        // stored constructor option is not passed to WorkThread.
        if(flag){
            _option = 1;
        }else{
            _option = 2;
        }
        result = Presto.WorkThread(mContext,_option);
        return result;
    }
}
