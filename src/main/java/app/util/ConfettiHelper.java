/*
 * Detaches a KonfettiView from its parent once its particle systems finish. An update listener is
 * registered; on the end callback it unregisters itself, hides the view, resets any systems still
 * active, and then removes the view from a ViewGroup parent after a short delay. start only
 * installs that listener, and launching the particles is left to the caller.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.listeners.OnParticleSystemUpdateListener;

public class ConfettiHelper {
    public static void removeOnFinish(final KonfettiView konfettiView) {
        konfettiView.setOnParticleSystemUpdateListener(new OnParticleSystemUpdateListener() {
            @Override
            public void onParticleSystemStarted(KonfettiView konfettiView, ParticleSystem particleSystem, int i) {

            }

            @Override
            public void onParticleSystemEnded(KonfettiView konfettiView, ParticleSystem particleSystem, int i) {
                // Unregistering first means later end events do not repeat this teardown.
                konfettiView.setOnParticleSystemUpdateListener(null);
                final ViewParent parent = konfettiView.getParent();
                konfettiView.setVisibility(View.INVISIBLE);
                // Systems still running are stopped and cleared.
                if (konfettiView.isActive()) {
                    konfettiView.reset();
                }
                if (parent != null && parent instanceof ViewGroup) {
                    final ViewGroup parentGroup = ((ViewGroup) parent);
                    // Removal is posted 66 ms later rather than done inside the listener callback.
                    // Any exception from removeView is printed and swallowed.
                    parentGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                parentGroup.removeView(konfettiView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 66);
                }
            }
        });
    }

    /** The confetti of the view goes away with it once it has fallen. */
    public static void start(KonfettiView konfettiView) {
        removeOnFinish(konfettiView);
    }
}
