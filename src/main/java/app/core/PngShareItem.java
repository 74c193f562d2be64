/*
 * Share item whose title is the activity's action-bar title plus ".png" and whose MIME type is
 * image/png; the rest of the ShareItem contract is left to BaseShareItem and subclasses.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PngShareItem extends BaseShareItem {
    private final String fileName;

    public PngShareItem(AppCompatActivity activity) {
        super(activity);
        // The title is captured once at construction, and an activity without a support action bar
        // or title throws here.
        fileName = activity.getSupportActionBar().getTitle().toString() + ".png";
    }

	@Override
	public String getTitle() {
		return fileName;
	}

	@Override
	public String getType() {
		return "image/png";
	}
}
