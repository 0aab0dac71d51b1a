/*
 * Callbacks that receive the view, config and integer type when a confetti animation starts and
 * ends.
 */
package app.konfetti;

import particles.ConfettiConfig;

import nl.dionsegijn.konfetti.KonfettiView;

public interface KonfettiAnimationListener
{
    void onKonfettiStarted(KonfettiView anchor, ConfettiConfig config, int operaType);
    void onKonfettiEnded(KonfettiView anchor, ConfettiConfig config, int operaType);
}
