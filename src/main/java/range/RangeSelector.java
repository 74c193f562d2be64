package range;

/**
 * A chooser of a text range; its listener hears the chosen start and end.
 */
public interface RangeSelector {
    interface Listener {
        void onRangeSelected(int start, int end);
    }
}
