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

import n0.b2_2;
import n0.n1_2;
import n0.u0_2;

import license.ui.ActivityActionClickListener;
import license.ui.ActivitySecondActionClickListener;
import license.ui.ActivityThirdActionClickListener;
import license.ui.LicenseInsetsListener;

import licensecheck.LicenseDrawable;
import licensecheck.LicenseId;
import licensecheck.LicenseLayout;
import licensecheck.LicenseString;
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
		n1_2.a(getWindow());
		if (!AppState.ready) {
			AppState.relaunch(this);
			finish();
			return;
		}
		setContentView(LicenseLayout.activity);
		//noinspection ConstantConditions
		setSupportActionBar((Toolbar) findViewById(LicenseId.toolbar));
		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.v(LicenseString.title);
			ab.s(true);
			ab.t(LicenseDrawable.upIndicator);
		}

		u0_2.o0(findViewById(LicenseId.content), new LicenseInsetsListener());

		step = getIntent().getIntExtra(EXTRA_STEP, STEP_SUCCESS);
		if (savedInstanceState != null) {
			step = savedInstanceState.getInt(EXTRA_STEP, step);
			result = savedInstanceState.getInt(EXTRA_RESULT, 0);
		}

		stepOneView = findViewById(LicenseId.stepOne);
		checkingText = findViewById(LicenseId.checkingText);
		stepTwoView = findViewById(LicenseId.stepTwo);
		offlineText = findViewById(LicenseId.offlineText);
		stepThreeView = findViewById(LicenseId.stepThree);
		messageText = findViewById(LicenseId.messageText);

		findViewById(LicenseId.actionButton).setOnClickListener(new ActivityActionClickListener(this));
		findViewById(LicenseId.secondActionButton).setOnClickListener(new ActivitySecondActionClickListener(this));
		findViewById(LicenseId.thirdActionButton).setOnClickListener(new ActivityThirdActionClickListener(this));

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

	private void startCheck() {
		checkingText.setText(LicenseString.checking);
		showStep(STEP_CHECKING);
		new Thread(new LicenseRequester()).start();
	}

	private void showStep(int step) {
		boolean first = step == STEP_CHECKING;
		boolean second = step == STEP_PREVENT_VALIDATION;
		boolean third = step == STEP_SUCCESS;
		stepOneView.setVisibility(first ? View.VISIBLE : View.GONE);
		stepTwoView.setVisibility(second ? View.VISIBLE : View.GONE);
		stepThreeView.setVisibility(third ? View.VISIBLE : View.GONE);
		this.step = step;
	}

	void showSuccess(String message) {
		SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(this), "visible");
		result = 0;
		if (message == null) {
			messageText.setText(LicenseString.message);
		} else {
			String text = getResources().getString(LicenseString.messageFormat, message);
			messageText.setText(text);
		}
		showStep(STEP_SUCCESS);
	}

	void showOffline() {
		SettingsUtil.saveNoAdsState(SettingsUtil.getPreferences(this), "offline");
		result = -1;
		offlineText.setText(LicenseString.offline);
		showStep(STEP_PREVENT_VALIDATION);
	}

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

	public static b2_2 applyWindowInsets(View v, b2_2 insets) {
		v.setPadding(0, 0, 0, insets.f(b2_2.p_2.e()).d);
		return b2_2.b;
	}

	public static void onBackClick(LicenseCheckActivity activity, View view) {
		activity.finish();
	}

	public static void onCloseClick(LicenseCheckActivity activity, View view) {
		activity.finish();
	}
}
