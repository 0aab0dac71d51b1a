/*
 * Callbacks that receive the view, config and integer type when a confetti animation starts and
 * ends.
 */
package app.konfetti;

import nl.dionsegijn.konfetti.ParticleSystem;

import nl.dionsegijn.konfetti.KonfettiView;

public interface KonfettiAnimationListener
{
    void onKonfettiStarted(KonfettiView anchor, ParticleSystem config, int operaType);
    void onKonfettiEnded(KonfettiView anchor, ParticleSystem config, int operaType);
}
