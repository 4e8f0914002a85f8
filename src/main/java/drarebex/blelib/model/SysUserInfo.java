/*
 * Carries a scale user slot and its pin between Android components as a Parcelable. writeToParcel
 * writes the int and then the string, and the Parcel constructor reads them back in that same
 * order, so the two must always change together.
 */
package drarebex.blelib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user slot as the scale reports it: the slot number and the user's pin.
 */
public class SysUserInfo implements Parcelable {
    public int sysUser;
    public String pin;

    public SysUserInfo(int sysUser, String pin) {
        this.sysUser = sysUser;
        this.pin = pin;
    }

    protected SysUserInfo(Parcel in) {
        sysUser = in.readInt();
        pin = in.readString();
    }

    public static final Creator<SysUserInfo> CREATOR = new Creator<SysUserInfo>() {
        @Override
        public SysUserInfo createFromParcel(Parcel in) {
            return new SysUserInfo(in);
        }

        @Override
        public SysUserInfo[] newArray(int size) {
            return new SysUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sysUser);
        dest.writeString(pin);
    }

    @Override
    public String toString() {
        return "SysUserInfo{sysUser=" + sysUser + ", pin='" + pin + "'}";
    }
}
