/*
 * Parcelable with no fields: writing puts nothing into the parcel and reading takes nothing out,
 * so any instance round-trips to a fresh empty one. CREATOR is the factory the platform calls when
 * unparcelling it.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用信息, passed to BaseMiActivity under the "app" extra.
 */
public class AppInfo implements Parcelable {

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
