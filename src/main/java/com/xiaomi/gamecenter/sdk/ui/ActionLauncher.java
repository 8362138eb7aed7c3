/*
 * Starts activities and keeps a static registry that links each request key to the callback
 * waiting for it. startAction packs the target class name, a dialog flag and the request parcel
 * into an intent for MiActivity, stores the callback under the request's key and then starts the
 * activity. finishAction later looks up that key, passes the finished request to the callback and
 * drops the entry.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import constants.IntentKeys;

public class ActionLauncher {

    /**
     * Shared by every launch. A second startAction with the same key replaces the earlier
     * callback.
     */
    public static HashMap<String, ActionTransfor.ActionCallback> pendingActions = new HashMap<String, ActionTransfor.ActionCallback>();

    /**
     * 拉起其他Activity
     */
    public static void launchIntent(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * 拉起miactivity/midialog
     *
     * @param context
     * @param cls             miactivity/midialog class name
     * @param dataRequest
     * @param actionCallback  回调
     * @param isDialog        是否是diaog
     */
    public static void startAction(Context context, String cls,
                                   ActionTransfor.ActionRequest dataRequest, ActionTransfor.ActionCallback actionCallback, boolean isDialog) {
        Intent intent = new Intent(context, MiActivity.class);
        intent.putExtra(IntentKeys.CLASS_KEY, cls);
        intent.putExtra("isDialog", isDialog);

        Bundle bundle = new Bundle();
        // Unparceling the request on the receiving side uses the class loader of ActionRequest.
        bundle.setClassLoader(ActionTransfor.ActionRequest.class.getClassLoader());
        bundle.putParcelable("action_request", dataRequest);
        intent.putExtra("action_bundle", bundle);

        // A non-Activity context has no task to join, so Android requires FLAG_ACTIVITY_NEW_TASK
        // when starting from one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The callback is registered before the launch, so the entry already exists when the
        // started screen finishes.
        pendingActions.put(dataRequest.key, actionCallback);
        context.startActivity(intent);
    }

    public static void finishAction(ActionTransfor.ActionRequest dataRequest) {
        ActionTransfor.ActionCallback actionCallback = pendingActions.get(dataRequest.key);
        if (actionCallback != null) {
            actionCallback.onActionFinished(dataRequest);
        }
        // The entry is removed even when no callback was found, so a key is handled at most once.
        pendingActions.remove(dataRequest.key);
    }
}
