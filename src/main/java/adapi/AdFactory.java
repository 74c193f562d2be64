package adapi;

import android.content.Context;
import android.view.View;

public interface AdFactory {
    View makeAdView(Context context);
}
