/*
 * AsyncTask that calls the native ReLoginAsync with option 1 off the UI thread and is started by
 * Presto.getsDataAsync.
 */
package com.pelvotec.Presto.SDK;

import android.content.Context;
import android.os.AsyncTask;

public class ThreadReLoginAsync extends AsyncTask<Integer, String, String> {
    private String result;
    private Context mContext;

    public ThreadReLoginAsync(Context context, int _option) {
        this.mContext = context;
    }

    @Override
    protected String doInBackground(Integer... params) {
        try{
            Presto.ReLoginAsync(mContext,1);
        }catch (Exception e){
            e.printStackTrace();
        }
        // result is never assigned here, so the task always returns null and the string returned
        // by ReLoginAsync is not passed on.
        return result;
    }
}
