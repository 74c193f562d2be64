package app.core;

import androidx.appcompat.app.c_2;

public abstract class PngShareItem extends BaseShareItem {
    private final String fileName;

    public PngShareItem(c_2 activity) {
        super(activity);
        fileName = activity.f0().k().toString() + ".png";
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
