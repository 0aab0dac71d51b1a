/*
 * Broadcast receiver that passes each intent with a non-null action to a listener it holds only
 * weakly, so registering it does not keep the listener alive. Once the listener is collected,
 * broadcasts are dropped without error.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class ActionReceiver<T extends ActionReceiver.ActionListener> extends BroadcastReceiver {

   private WeakReference<T> listenerRef;

   public ActionReceiver(T listener) {
      listenerRef = new WeakReference<>(listener);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      T listener = listenerRef.get();
      if (action != null && listener != null) {
         listener.onLocalBroadcast(context, action, intent);
      }
   }

   public interface ActionListener {

      void onLocalBroadcast(Context context, String action, Intent intent);
   }
}
