/*
 * Immutable result of a request: a value, a status code and an exception, which can travel through
 * an Android Parcel. XKLPresenter builds one to carry a 596 error when the key request cannot be
 * built.
 */
package com.zalnotix.base.http.request.result;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

public class SimpleHttpResponse implements Parcelable {
    private Object result;
    private int statusCode;
    private Exception mException;

    public SimpleHttpResponse(Object result, int statusCode, Exception exception) {
        this.result = result;
        this.statusCode = statusCode;
        this.mException = exception;
    }

    @Nullable
    public Object getResult() {
        return result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "SimpleHttpResponse{" +
                "result=" + result +
                ", statusCode=" + statusCode +
                ", mException=" + mException +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The result is cast to Parcelable, so a non-null result must implement it. The exception
        // goes through Java serialization.
        dest.writeParcelable((Parcelable) this.result, flags);
        dest.writeInt(this.statusCode);
        dest.writeSerializable(this.mException);
    }

    /**
     * Fields are read back in the order writeToParcel wrote them (result, status code, exception).
     * Changing one order without the other misreads the data.
     */
    protected SimpleHttpResponse(Parcel in) {
        this.result = in.readParcelable(Object.class.getClassLoader());
        this.statusCode = in.readInt();
        this.mException = (Exception) in.readSerializable();
    }

    /**
     * The Parcelable contract requires this creator so the framework can rebuild single instances
     * and arrays.
     */
    public static final Parcelable.Creator<SimpleHttpResponse> CREATOR = new Parcelable.Creator<SimpleHttpResponse>() {
        @Override
        public SimpleHttpResponse createFromParcel(Parcel source) {
            return new SimpleHttpResponse(source);
        }

        @Override
        public SimpleHttpResponse[] newArray(int size) {
            return new SimpleHttpResponse[size];
        }
    };
}
