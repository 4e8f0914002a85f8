package com.drarebex.health.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the app's own broadcasts, an optional bundle under the extra "Bundle".
 */
public class BroadCast {

    public static void Update(Context context, String action) {
        Update(context, action, null);
    }

    public static void Update(Context context, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null) {
            intent.putExtra("Bundle", bundle);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
