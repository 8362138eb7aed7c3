/*
 * Types that hand a screen's outcome back to its launcher: an ActionRequest parcel with a key, a
 * result and an int code, and the ActionCallback that receives the finished request.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * What a screen started through ActionLauncher hands back to its caller.
 */
public class ActionTransfor {

    /**
     * 结果类型
     */
    public enum ActionResult {
        ACTION_NONE,
        ACTION_SUCCESS,
        ACTION_FAIL,
        ACTION_CANCEL
    }

    /**
     * 请求: key ties the request to the callback ActionLauncher registered for it.
     */
    public static class ActionRequest implements Parcelable {
        public String key;
        public ActionResult result = ActionResult.ACTION_NONE;
        public int resultCode;

        public ActionRequest() {
            // A random UUID per request keeps the keys of overlapping launches apart.
            key = UUID.randomUUID().toString();
        }

        /**
         * Reads in the same order that writeToParcel writes: key, result name, code. Changing one
         * side alone breaks unparceling, and valueOf throws for a name that is not an
         * ActionResult.
         */
        protected ActionRequest(Parcel in) {
            key = in.readString();
            result = ActionResult.valueOf(in.readString());
            resultCode = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(key);
            // The result travels by name, so reordering ActionResult does not change what is read
            // back.
            dest.writeString(result.name());
            dest.writeInt(resultCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActionRequest> CREATOR = new Creator<ActionRequest>() {
            @Override
            public ActionRequest createFromParcel(Parcel in) {
                return new ActionRequest(in);
            }

            @Override
            public ActionRequest[] newArray(int size) {
                return new ActionRequest[size];
            }
        };
    }

    /**
     * 回调
     */
    public interface ActionCallback {
        void onActionFinished(ActionRequest request);
    }
}
