/*
 * Handler that passes each message to a weakly held listener and catches anything the listener
 * throws. The throwable is logged and, when a context is known, reported with the listener's class
 * name and the message code in hex. Messages that arrive after the listener is collected are
 * dropped.
 */
package app.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import app.util.ErrorLogger;
import app.util2.Logger;

public class SafeHandler<T extends SafeHandler.MessageListener> extends
                                                                Handler {

   private WeakReference<T> listenerRef;
   private WeakReference<Context> contextRef;

   /**
    * Uses the constructing thread's looper; the second constructor takes one explicitly.
    */
   public SafeHandler(T listener) {
      listenerRef = new WeakReference<>(listener);
      bindOwner(listener);
   }

   public SafeHandler(T listener, Looper looper) {
      super(looper);
      listenerRef = new WeakReference<>(listener);
      bindOwner(listener);
   }

   /**
    * Binds a Context owner directly, or a Fragment's context as it is at call time. Any other
    * owner, or a fragment with no context yet, leaves the earlier binding, possibly none, so
    * errors are then logged but not reported.
    */
   public void bindOwner(Object owner) {
      if (owner instanceof Context) {
         contextRef = new WeakReference<>((Context) owner);
      } else if (owner instanceof Fragment) {
         Fragment f = (Fragment) owner;
         Context context;
         if ((context = f.getContext()) == null) {
            return;
         }
         contextRef = new WeakReference<>(context);
      }
   }

   @Override
   public void handleMessage(Message msg) {
      T listener = listenerRef.get();
      if (listener == null) {
         return;
      }
      try {
         listener.onMessage(msg);
      } catch (Throwable e) {
         Logger.logThrowable(e);
         e.printStackTrace();
         Context context = contextRef != null ? contextRef.get() : null;
         if (context != null) {
            ErrorLogger.reportException(context,
                        "handleMessage " + listener.getClass().getSimpleName()
                              + " 0x" +
                              Integer.toHexString(msg.what),
                        e, false);
         }
      }
   }

   public interface MessageListener {

      void onMessage(Message msg);
   }
}
