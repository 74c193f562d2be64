/*
 * Base activity for an editor screen with an on-screen keyboard, a bottom sheet and numbered
 * workspaces; subclasses supply the expression, the editor model and the delete and confirm
 * actions. onStart loads the license and calls restoreState, and onPause calls saveState, so the
 * selected workspace and the keyboard state round-trip through the preferences from SettingsUtil.
 * setupKeyboard has to run before restoreState for keyboard state to be restored, because both
 * state methods skip the keyboard while it is null. Workspace switching is offered only with an
 * active license, workspaces not disabled and more than one workspace configured.
 */
package us.evveno.android.frac;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.graphics.Insets;

import app.core.AppState;
import app.core.BuildFlags;
import app.core.LicenseState;
import app.core.SettingsUtil;

import editor.EditorState;

import androidx.core.view.ViewGroupCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import sheet.BottomSheetController;

import ui.ErrorDialogFragment;
import ui.KeyboardStateController;

import us.evveno.android.CommonApplication;
import us.evveno.android.FeedbackActivity;
import us.evveno.android.RateAppActivity;
import us.evveno.android.ads.AdUtils;
import us.evveno.android.frac.edu.R;
import us.evveno.android.kbd.KeyboardView;
import us.evveno.android.reward.RewardActivity;
import us.evveno.android.view.KeyboardSwitchView;
import us.evveno.android.view.WorkspaceSwitchView;

public abstract class WorkspaceActivity extends AppCompatActivity implements ErrorDialogFragment.ConfirmCallback, WorkspaceSwitchView.WorkspaceChangeListener, BottomSheetController.BottomSheetListener {

    /**
     * Stays null when the layout has no keyboard_main view, and saveState and restoreState then
     * skip keyboard state.
     */
    private KeyboardStateController keyboard;
    /**
     * Created only together with the keyboard, so it is null whenever the keyboard is.
     */
    BottomSheetController bottomSheet;

    /**
     * One-based selected workspace, saved under "workspace"; forced to 1 without an active license
     * or when workspaces are disabled.
     */
    int workspace;

    /**
     * Returns 1 when workspaces are unavailable; otherwise parses the "workspaceCount" string
     * preference, defaulting to 3, and an unparsable value is logged and also gives 3.
     */
    private int getWorkspaceCount(SharedPreferences settings) {
        if (!LicenseState.isActive() || AppState.workspacesDisabled) return 1;
        int wsc = 0;
        try {
            wsc = Integer.parseInt(settings.getString("workspaceCount", "3"));
        } catch (Exception e) {
            Log.e("", e.getMessage(), e);
            wsc = 3;
        }
        return wsc;
    }

    private SharedPreferences getPreferences() {
        return SettingsUtil.getPreferences(this);
    }

    void setupKeyboard(EditText defaultView) {
        KeyboardView inputView = findViewById(R.id.keyboard_main);
        if (inputView != null) {
            // AppState.keyboards is filled in onCreate, so this needs onCreate to have run first.
            keyboard = new KeyboardStateController(inputView, AppState.keyboards);
            keyboard.selectKeyboard(0);

            keyboard.attach(this, defaultView, getInputModel());

            View bottomSheetView = findViewById(R.id.bottomSheet);
            KeyboardSwitchView kbdSwitch = findViewById(R.id.keyboardSwitchView);
            bottomSheet = new BottomSheetController(bottomSheetView, kbdSwitch);
            bottomSheet.setKeyboard(keyboard);
            bottomSheet.setListener(this);

            View navBarInset = findViewById(R.id.navBarInset);

            // Installing compat inset dispatch on the root lets the listener below receive insets
            // consistently across API levels.
            ViewGroupCompat.installCompatInsetsDispatch(navBarInset.getRootView());
            // the inset view takes the height of the navigation bar
            ViewCompat.setOnApplyWindowInsetsListener(navBarInset, (view, insets) -> {
                // Example: a 48 px bottom navigation bar inset makes the spacer view 48 px tall;
                // returning CONSUMED stops the insets from reaching its children.
                final Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                mlp.height = bars.bottom;
                view.setLayoutParams(mlp);
                return WindowInsetsCompat.CONSUMED;
            });

            bottomSheet.setNavBarInset(navBarInset);
            // Registered with this activity as lifecycle owner, so the bottom sheet's back
            // handling is removed along with the activity.
            getOnBackPressedDispatcher().addCallback(this, bottomSheet.getBackCallback());
        }
    }

    @Override
    public abstract void onConfirm();

    public abstract void deleteLast();

    /**
     * Called from onStart. Example: license active, saved workspace 5 and workspaceCount "3" gives
     * workspace 3, and the switch shows three workspaces; the clamp happens only when the switch
     * view exists.
     */
    protected void restoreState(SharedPreferences settings) {

        if (keyboard != null) {
            keyboard.restoreState(this, settings);
        }

        if (!LicenseState.isActive() || AppState.workspacesDisabled) {
            workspace = 1;
        } else {
            workspace = settings.getInt("workspace", 1);
        }

        WorkspaceSwitchView wsSwitch = findViewById(R.id.workspaceSwitchView);
        if (wsSwitch != null) {
            int workspaces = this.getWorkspaceCount(settings);
            if (workspace > workspaces) {
                workspace = workspaces;
            }
            wsSwitch.setMaxWorkspaces(workspaces);
            wsSwitch.setSelected(workspace);
            // set the listener
            if (LicenseState.isActive() && !AppState.workspacesDisabled && workspaces > 1) {
                wsSwitch.setWorkspaceChangeListener(this);
                wsSwitch.setVisibility(View.VISIBLE);
            } else {
                wsSwitch.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Writes everything through one editor; apply() stores the values asynchronously. Called from
     * onPause.
     */
    protected void saveState(SharedPreferences settings) {

        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("version", AppState.version);

        editor.putInt("workspace", workspace);
        editor.putBoolean("openLeftDrawer", AppState.openLeftDrawer);

        if (keyboard != null) {
            keyboard.saveState(this, editor);
        }

        editor.apply();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the shared app state is not initialised, the app is restarted and this activity
        // finishes.
        if (!AppState.ready) {
            AppState.restart(this);
            finish();
        }
        Resources resources = getResources();
        AppState.loadResources(resources);
        // Replaced on every creation; the order here is the order KeyboardStateController
        // receives.
        AppState.keyboards = new int[] {
            R.xml.kbd_frac,
            R.xml.kbd_latin,
            R.xml.kbd_greek
        };

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Items that open an activity only set the intent and share the start code at the end; items
     * handled in place return true directly, and unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = null;
        int itemId = item.getItemId();
        if (itemId == R.id.menuFeedback) {
            intent = new Intent(this, FeedbackActivity.class);
            // Hands the current expression to the feedback screen.
            intent.putExtra("us.evveno.android.feedback.extra.EXPRESSION", getExpression());
            FeedbackActivity.prepare(this);
        } else if (itemId == R.id.menuRate) {
            RateAppActivity.show(this, "menu");
            return true;
        } else if (itemId == R.id.menuSettings) {
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemId == R.id.menuHelp) {
            intent = new Intent(this, HelpActivity.class);
        } else if (itemId == R.id.menuNoAds) {
            CommonApplication.getAppStore().openAppDetailsPage(this, "us.evveno.android.frac.edu",
                    "utm_source=app&utm_medium=menu&utm_campaign=menu_f1");
            CommonApplication.getTracker().trackEvent("upgrade", "buy_pro_click", "click");
            return true;
        } else if (itemId == android.R.id.home) {
            return true;
        } else if (itemId == R.id.menuReward) {
            CommonApplication.getTracker().trackEvent("reward", "reward_menu_click", "click");
            intent = new Intent(this, RewardActivity.class);
        }

        if (null != intent) {
            // CLEAR_TOP finishes any activities above an existing instance of the target in the
            // task, so that instance is reused.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        // Saving before super.onPause keeps workspace and keyboard state current whenever the
        // activity leaves the foreground.
        saveState(getPreferences());
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after onResume, so a prompt asking to exit takes effect at the next
        // onResume, which finishes the activity.
        if (AppState.startPrompt.needsExit() || AppState.secondPrompt.needsExit() || AppState.thirdPrompt.needsExit()) {
            AppState.exitRequested = true;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem remove = menu.findItem(R.id.menuNoAds);

        // The no-ads item is hidden for licensed users and otherwise shown in the action bar with
        // text when there is room.
        if (LicenseState.isActive()) {
            remove.setVisible(false);
            remove.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            remove.setVisible(true);
            remove.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        MenuItem reward = menu.findItem(R.id.menuReward);
        if (reward != null) {
            boolean rewardPromo = AdUtils.isRewardAvailable();
            // The reward item appears only while a reward is available.
            reward.setVisible(rewardPromo);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppState.exitRequested) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        SharedPreferences settings = SettingsUtil.getPreferences(this);
        // The license is loaded before restoreState because restoreState reads
        // LicenseState.isActive.
        LicenseState.loadLicense(settings);
        restoreState(settings);

        super.onStart();

        final AppState.Prompt app = AppState.startPrompt;
        // && binds tighter than ||, so forcePrompt shows the prompt regardless of pending state or
        // premium permission.
        if (app.isPending() && LicenseState.isPremiumAllowed() || BuildFlags.forcePrompt) {
            app.show(this);
        }
    }
    public abstract String getExpression();


    public abstract EditorState getInputModel();

    /**
     * A tap deletes the last element; a long press calls onConfirm and consumes the event.
     */
    void setupDeleteButton() {
        View deleteButton = findViewById(R.id.buttonDelete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(view -> deleteLast());
            deleteButton.setOnLongClickListener(view -> {
                onConfirm();
                return true;
            });
        }
    }

}
