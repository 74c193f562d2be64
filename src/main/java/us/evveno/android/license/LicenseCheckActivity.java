/*
 * Shows a three-step license screen (checking, offline and success), taking the starting step from
 * the intent extra or, after recreation, from saved state. The checking step starts a background
 * thread that builds a LicenseValidator and passes it a LicenseChecker and a LicenseCallback bound
 * to this activity. showSuccess and showOffline store a no-ads state, set the result code and
 * switch the visible panel. showStep keeps exactly one of the three panels visible and records the
 * current step. Static helpers take the activity as an argument to retry the check, finish it, or
 * pad a view for the navigation bar.
 */
package us.evveno.android.license;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.AppState;
import app.core.LicenseState;
import app.core.SettingsUtil;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;

import license.ui.ActivityActionClickListener;
import license.ui.ActivitySecondActionClickListener;
import license.ui.ActivityThirdActionClickListener;
import license.ui.LicenseInsetsListener;

import us.evveno.android.frac.edu.R;
import licensecheck.LicenseValidator;

public class LicenseCheckActivity extends androidx.appcompat.app.AppCompatActivity {

	private static final String EXTRA_STEP = "us.evveno.android.license.extra.STEP";
	private static final String EXTRA_RESULT = "us.evveno.android.license.extra.RESULT";

	private static final int STEP_CHECKING = 1;
	private static final int STEP_PREVENT_VALIDATION = 2;
	private static final int STEP_SUCCESS = 3;

	private int step;
	private int result;

	private View stepOneView;
	private TextView checkingText;
	private View stepTwoView;
	private TextView offlineText;
	private View stepThreeView;
	private TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowCompat.enableEdgeToEdge(getWindow());
		// Without ready app state the activity relaunches the app and finishes before inflating
		// the layout, so none of the view fields are assigned.
		if (!AppState.ready) {
			AppState.relaunch(this);
			finish();
			return;
		}
		setContentView(R.layout.license_check);
		//noinspection ConstantConditions
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.license_title);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
		}

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content), new LicenseInsetsListener());

		// A missing extra defaults to the success step. Saved state overrides the intent so that
		// recreation keeps the step and result.
		step = getIntent().getIntExtra(EXTRA_STEP, STEP_SUCCESS);
		if (savedInstanceState != null) {
			step = savedInstanceState.getInt(EXTRA_STEP, step);
			result = savedInstanceState.getInt(EXTRA_RESULT, 0);
		}

		stepOneView = findViewById(R.id.stepOne);
		checkingText = findViewById(R.id.checkingText);
		stepTwoView = findViewById(R.id.stepTwo);
		offlineText = findViewById(R.id.offlineText);
		stepThreeView = findViewById(R.id.stepThree);
		messageText = findViewById(R.id.messageText);

		findViewById(R.id.actionButton).setOnClickListener(new ActivityActionClickListener(this));
		findViewById(R.id.secondActionButton).setOnClickListener(new ActivitySecondActionClickListener(this));
		findViewById(R.id.thirdActionButton).setOnClickListener(new ActivityThirdActionClickListener(this));

		// A recreated activity whose saved step was checking starts a new request. Any step value
		// outside the three constants throws.
		if (step == STEP_SUCCESS) {
			showSuccess(null);
		} else if (step == STEP_CHECKING) {
			startCheck();
		} else if (step == STEP_PREVENT_VALIDATION) {
			showStep(step);
		} else {
			throw new NullPointerException();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(EXTRA_STEP, step);
		outState.putInt(EXTRA_RESULT, result);
	}

	/**
	 * Called from onCreate and onRetryClick. Each call starts its own thread, so repeated retries
	 * can run checks side by side.
	 */
	private void startCheck() {
		checkingText.setText(R.string.license_checking);
		showStep(STEP_CHECKING);
		new Thread(new LicenseRequester()).start();
	}

	/**
	 * The parameter shadows the field, which is assigned last so that onSaveInstanceState stores
	 * the panel that is shown.
	 */
	private void showStep(int step) {
		boolean first = step == STEP_CHECKING;
		boolean second = step == STEP_PREVENT_VALIDATION;
		boolean third = step == STEP_SUCCESS;
		stepOneView.setVisibility(first ? View.VISIBLE : View.GONE);
		stepTwoView.setVisibility(second ? View.VISIBLE : View.GONE);
		stepThreeView.setVisibility(third ? View.VISIBLE : View.GONE);
		this.step = step;
	}

	/**
	 * A null message shows the default text; otherwise the message is inserted into the format
	 * string. The result is 0 and "visible" is stored as the no-ads state.
	 */
	void showSuccess(String message) {
		SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(this), "visible");
		result = 0;
		if (message == null) {
			messageText.setText(R.string.license_message);
		} else {
			String text = getResources().getString(R.string.license_message_format, message);
			messageText.setText(text);
		}
		showStep(STEP_SUCCESS);
	}

	/**
	 * The result -1 and the stored "offline" state mark this outcome, and both are kept across
	 * recreation.
	 */
	void showOffline() {
		SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(this), "offline");
		result = -1;
		offlineText.setText(R.string.license_offline);
		showStep(STEP_PREVENT_VALIDATION);
	}

	/**
	 * Runs off the main thread because LicenseValidator.check is called here directly. The
	 * callback is built with notifyOnFailure false, so it records results without starting a
	 * LicenseCheckTask.
	 */
	private final class LicenseRequester implements Runnable {
		@Override
		public void run() {
			String deviceHash = LicenseState.getDeviceHash();
			Context context = getApplicationContext();
			LicenseValidator requester = new LicenseValidator(context, LicenseValidator.deviceParams(deviceHash, context));
			requester.check(new LicenseChecker(LicenseCheckActivity.this), new LicenseCallback(LicenseCheckActivity.this, false));
		}
	}

	public static void onRetryClick(LicenseCheckActivity activity, View view) {
		activity.startCheck();
	}

	/**
	 * Pads only the bottom, by the navigation-bar inset, and returns CONSUMED so the insets are
	 * not passed on to child views.
	 */
	public static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
		v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
		return WindowInsetsCompat.CONSUMED;
	}

	public static void onBackClick(LicenseCheckActivity activity, View view) {
		activity.finish();
	}

	public static void onCloseClick(LicenseCheckActivity activity, View view) {
		activity.finish();
	}
}
