package adapi;

import android.app.Activity;
import android.content.Context;

public interface AdInterstitial {
    void showAd(Activity activity);

    void recordAction(Context context);
}
