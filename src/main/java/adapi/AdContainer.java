package adapi;

/**
 * A banner place on a screen, following its lifecycle.
 */
public interface AdContainer {
    default void onCreate() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    void loadAd();
}
