/*
 * Carries MathView's scroll offsets and zoom across Android's state saving, writing them after the
 * superclass state and reading them back in the same order.
 */
package app.mathview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** MathView's saved scroll position and zoom. */
public class SavedState extends View.BaseSavedState {
    public int scrollX;
    public int scrollY;
    public float zoom;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in) {
        // Reads must follow the exact order and types of writeToParcel; a mismatch would shift
        // every later field.
        super(in);
        scrollX = in.readInt();
        scrollY = in.readInt();
        zoom = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(scrollX);
        out.writeInt(scrollY);
        out.writeFloat(zoom);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
