/*
 * AsyncTask that calls the native ReLogin with option 1 off the UI thread; Presto.getsData waits
 * on its string result.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;

public class ThreadReLogin extends AsyncTask<Integer, String, String> {
    private String result;
    public static String ResultScan="";
    private Context mContext;

    public ThreadReLogin(Context context, int _option) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(Integer... params) {
        try{
            result = Presto.ReLogin(mContext,1);
        }catch (Exception e){
        }
        return result;
    }
}
