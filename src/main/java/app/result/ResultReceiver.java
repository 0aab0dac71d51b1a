/*
 * Implements a Parcelable result callback. writeToParcel sends a binder, creating a
 * ResultCallbackBinder on first use, and the parcel constructor rebuilds the receiver from the
 * binder it reads. Results arriving on that binder reach onReceiveResult directly, or as a
 * ResultDelivery posted to the handler when one is set. Subclasses override onReceiveResult to act
 * on results.
 */
package app.result;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultReceiver implements Parcelable {
    ResultListener receiver;
    final boolean cancelled;
    final Handler handler;

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    ResultReceiver(Parcel in) {
        this.cancelled = false;
        this.handler = null;
        // A receiver read from a parcel wraps the sender's binder and has no handler.
        this.receiver = ResultListener.ListenerStub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes share one callback binder rather than each creating its
        // own.
        synchronized(this) {
            if (this.receiver == null) {
                // A callback binder is created only when no receiver exists yet. A parcelled-in
                // instance passes on the binder it read.
                this.receiver = new ResultCallbackBinder();
            }

            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class ResultCallbackBinder extends ResultListener.ListenerStub {

        ResultCallbackBinder() {
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // With a handler, delivery is queued to run on that handler's thread. Otherwise
            // onReceiveResult runs on whichever thread invoked this method.
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new ResultDelivery(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }

        }
    }

    class ResultDelivery implements Runnable {

        final int resultCode;
        final Bundle resultData;

        ResultDelivery(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
}
