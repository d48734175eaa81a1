/*
 * Entry points that build and execute a CheckUpdateTask in dialog or notification mode, passing
 * true or false as its third argument; a null context only logs an error and starts no task.
 */
package com.lib.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {

    public static void checkForDialog(Context context){
        if(context!=null){
            CheckUpdateTask task = new CheckUpdateTask(context,Constants.TYPE_DIALOG,true);
            task.execute();
        }else{
            Log.e(Constants.TAG,"The arg context is null");
        }
    }

    public static void checkForNotification(Context context){
        if(context!=null){
            CheckUpdateTask task = new CheckUpdateTask(context,Constants.TYPE_NOTIFICATION,false);
            task.execute();
        }else{
            Log.e(Constants.TAG,"The arg context is null");
        }
    }

}
