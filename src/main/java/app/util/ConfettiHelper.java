package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.konfetti.KonfettiAnimationListener;
import particles.ConfettiConfig;
import nl.dionsegijn.konfetti.KonfettiView;

/**
 * Detaches a confetti view from its parent once its particle animation has finished.
 */
public class ConfettiHelper {
    public static void removeOnFinish(final KonfettiView konfettiView) {
        konfettiView.setOnParticleSystemUpdateListener(new KonfettiAnimationListener() {
            @Override
            public void onKonfettiStarted(KonfettiView konfettiView, ConfettiConfig confettiConfig, int i) {

            }

            @Override
            public void onKonfettiEnded(KonfettiView konfettiView, ConfettiConfig confettiConfig, int i) {
                // Clearing the listener first keeps a second end callback from queuing another
                // removal.
                konfettiView.setOnParticleSystemUpdateListener(null);
                final ViewParent parent = konfettiView.getParent();
                konfettiView.setVisibility(View.INVISIBLE);
                // b() and d() are called only when b() returns true.
                if (konfettiView.b()) {
                    konfettiView.d();
                }
                if (parent != null && parent instanceof ViewGroup) {
                    final ViewGroup parentGroup = ((ViewGroup) parent);
                    // Removal is posted 66 ms later, not done inside the listener; any failure is
                    // caught and printed.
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
}
