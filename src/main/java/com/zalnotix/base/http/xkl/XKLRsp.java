/*
 * Parcelable model of a key-list response: a list of key entries plus the kId they belong to. Each
 * entry's a is matched against the first four characters of a response body, and its b and c are
 * handed to the decryption codec. XKLPresenter sets kId from the request after the list arrives,
 * and it also stores a list-less instance when a key request fails.
 */
package com.zalnotix.base.http.xkl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public final class XKLRsp implements Parcelable {

    /**
     * May be null, as in the placeholder stored after a failed key request; processResults checks
     * for that before using it.
     */
    public ArrayList<XKL> list;
    /**
     * key list对应的id
     */
    public String kId;

    @Override
    public String toString() {
        return "XKLRsp{" + "list=" + list + ", kId='" + kId + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write and read order must match: list first, then kId. The same holds for a, b and c in
        // XKL.
        dest.writeTypedList(this.list);
        dest.writeString(this.kId);
    }

    public XKLRsp() {
    }

    protected XKLRsp(Parcel in) {
        // A null list written by writeTypedList comes back as null here, so the placeholder
        // survives parceling unchanged.
        this.list = in.createTypedArrayList(XKL.CREATOR);
        this.kId = in.readString();
    }

    public static final Parcelable.Creator<XKLRsp> CREATOR = new Parcelable.Creator<XKLRsp>() {
        @Override
        public XKLRsp createFromParcel(Parcel source) {
            return new XKLRsp(source);
        }

        @Override
        public XKLRsp[] newArray(int size) {
            return new XKLRsp[size];
        }
    };

    /**
     * One key entry. Since a is compared with a four-character prefix, only a four-character a can
     * ever match; b and c are the two values passed to ResponseCodec.decryptWithKeys.
     */
    public static class XKL implements Parcelable {

        // 字段名与接口返回的键一致
        public String a;
        public String b;
        public String c;

        @Override
        public String toString() {
            return "XKL{" + "a='" + a + '\'' + ", b='" + b + '\'' + ", c='" + c + '\'' + '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.a);
            dest.writeString(this.b);
            dest.writeString(this.c);
        }

        public XKL() {
        }

        protected XKL(Parcel in) {
            this.a = in.readString();
            this.b = in.readString();
            this.c = in.readString();
        }

        public static final Parcelable.Creator<XKL> CREATOR = new Parcelable.Creator<XKL>() {
            @Override
            public XKL createFromParcel(Parcel source) {
                return new XKL(source);
            }

            @Override
            public XKL[] newArray(int size) {
                return new XKL[size];
            }
        };
    }

}
