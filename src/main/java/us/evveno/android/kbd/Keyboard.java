package us.evveno.android.kbd;

/**
 * One loaded keyboard and its toggle layers (primary: shift-like, secondary: second page). Keys: issue 13.
 */
public class Keyboard {
    private int primaryState = -1, secondaryState = -1;

    public boolean hasPrimaryState() {
        return primaryState >= 0;
    }

    public int getPrimaryState() {
        return primaryState;
    }

    public void setPrimaryState(int state) {
        primaryState = state;
    }

    public boolean hasSecondaryState() {
        return secondaryState >= 0;
    }

    public int getSecondaryState() {
        return secondaryState;
    }

    public void setSecondaryState(int state) {
        secondaryState = state;
    }
}
