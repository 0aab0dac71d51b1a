package app.map;

import android.os.Bundle;

/**
 * A map view whose life follows its screen: the screen forwards its own lifecycle calls to it.
 */
public interface LocationLifecycle {
    void create(Bundle savedState);

    void start();

    void resume();

    void pause();

    void stop();

    void saveState(Bundle outState);

    void lowMemory();

    void destroy();
}
