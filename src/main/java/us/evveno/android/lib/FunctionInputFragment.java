/*
 * Lets the user enter argument values for a named function and shows the resulting call text, such
 * as f(12,3), in a math display. onActivityCreated reads the name, parameter list and expression
 * from the fragment arguments and parses the definition. It then inflates one input field for each
 * parameter that parses as a variable. Each field's text watcher rebuilds the call text through
 * refreshDisplay, which also records in argEnds where every argument ends in that text.
 * CursorHighlighter reads argEnds to map a token picked in the display back to its field and
 * caret. Field contents are merged into savedValues on stop and reapplied on a fresh creation,
 * keyed by each field's "argN" tag.
 */
package us.evveno.android.lib;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;

import app.core.PrimaryFallbackPreferences;
import app.core.SettingsUtil;
import app.library.MenuClickForwarder;
import app.config.DisplaySettings;
import app.mathview.Caret;
import app.mathview.BaseLoader;
import model.MathHistory;
import app.mathview.MathLoader;

import calc.CalcException;
import calc.Node;
import calc.Variable;

import db.InputConfig;

import math.engine.ExpressionEvaluator;

import app.eval.EvalState;
import eval.FunctionDef;

import wb.ViewFlags;

import parser.ExpressionParser;

import us.evveno.android.frac.edu.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionInputFragment extends DetailsFragment {
	/*
	 * The function's name.
	 */
	private String functionName;
	/*
	 * A list of EditText objects which have each argument of the function.
	 */
	private List argFields;
	/*
	 * A list corresponding to the list of function parameter EditText objects.
	 * Whenever an argument EditText is updated, its end position will be saved
	 * here.
	 */
	private List argEnds;
	/**
	 * The parsed function definition.
	 */
	private FunctionDef parsedFunction;
	/*
	 * ContentValues containing the last values in the input fields.
	 */
	ContentValues savedValues;
	/**
	 * Set to true only once onActivityCreated has built the fields, created the history and
	 * restored state.
	 */
	private boolean initialized;
	
	/**
	 * Reloads the data through loadData and reports the menu click as handled.
	 */
	public static boolean onHelpClick(FunctionInputFragment fragment, MenuItem item) {
		fragment.loadData();
		return true;
	}
	/**
	 * A listener for function argument changes.
	 */
	private class ArgTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Any edit in any argument field rebuilds the whole call text, which keeps argEnds
			// current for CursorHighlighter.
			refreshDisplay(history);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	private class CursorHighlighter extends MathViewListener {
		@Override
		public void onTokenSelected(String indication, int editingPosition, int selectionEnd) {
			// Only the low 12 bits of each position are kept, so both positions fall in 0 to 4095.
			editingPosition &= 0xfff;
			selectionEnd &= 0xfff;
			// argEnds rises with the field index, so the first end at or past selectionEnd belongs
			// to the argument holding the selection; for "f(12,3)" argEnds is [4, 6], and a
			// selectionEnd of 5 picks the second field.
			for (int i = 0; i < getArgEnds(FunctionInputFragment.this).size();
					i++) {
				int end = (Integer) getArgEnds(FunctionInputFragment.this).get(i);
				if (end >= selectionEnd) {
					EditText arg = (EditText)
						getArgFields(FunctionInputFragment.this).get(i);
					int len = arg.length();
					// The start is valid only while argEnds matches the field text; in the
					// example, end 6 minus length 1 gives start 5, so display offset 5 maps to
					// field offset 0.
					int start = end - len;
					int currentSelectionStart = Math.max(editingPosition -
						start, 0);
					int currentSelectionEnd = Math.max(Math.min(selectionEnd -
						start, len), 0);
					if (!arg.hasFocus()) arg.requestFocus();
					// The caret is collapsed to the selection end; the selection start is used
					// only for scrolling.
					Selection.setSelection(arg.getEditableText(),
						currentSelectionEnd, currentSelectionEnd);
					// Both ends are scrolled into view so that a long argument shows the whole
					// picked range.
					arg.bringPointIntoView(currentSelectionStart);
					arg.bringPointIntoView(currentSelectionEnd);
					break;
				}
			}
		}
	}
	
	private class MenuClickListener implements MenuItem.OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Done pops this fragment immediately and returns whether anything was popped.
			return FunctionInputFragment.this.getParentFragmentManager().popBackStackImmediate();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Done and Help both go into the details group with item id 0 and order 0, so only the
		// listeners tell them apart.
		int group = R.id.details_group;
		menu.setGroupVisible(group, true);
		MenuItem done = menu.add(group, 0, 0, R.string.done);
		MenuItem help = menu.add(group, 0, 0, R.string.help);
		done.setOnMenuItemClickListener(new MenuClickListener());
		help.setOnMenuItemClickListener(new MenuClickForwarder(this));
		done.setShowAsAction(
			MenuItem.SHOW_AS_ACTION_ALWAYS);
		help.setShowAsAction(
			MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no layout is inflated and null is returned.
		if (container == null)
			return null;
		View result = inflater.inflate(R.layout.function_input, container, false);
		return result;
	}
	
	@Override
	protected void setExpressionText(String newText) {
	}
	
	@Override
	protected void refreshDisplay(MathHistory st) {
		// Builds "name(arg1,arg2,...)" and tracks where the focused field's caret lands in it;
		// with the caret after "3" in the second field of "f(12,3)", the length before that
		// argument is 5 and the field offset is 1, so currentSelection is 6.
		StringBuilder sb = new StringBuilder(functionName);
		sb.append("(");
		int currentSelection = -1;
		for (int i = 0; i < argFields.size(); i++) {
			if (i > 0)
				sb.append(",");
			EditText field =
				((List<EditText>) argFields).get(i);
			if (field.isFocused())
				currentSelection = sb.length() +
					Selection.getSelectionEnd(field.getText());
			sb.append(field.getText().toString());
			// Stores the offset just past argument i, which CursorHighlighter reads back.
			argEnds.set(i, sb.length());
		}
		sb.append(")");
		/*
		 * Use an empty text when there is no function name.
		 */
		String text = functionName.length() > 0 ? sb.toString() : "";
		/*
		 * Only update the display when the text has changed.
		 */
		if (!lastText.equals(text) && st != null) {
			// The lastText guard skips resetting the display and caret when nothing changed; since
			// lastText updates only inside this block, a null history leaves it unchanged and a
			// later call retries.
			st.setText(text, false);
			if (currentSelection != -1) {
				Caret caret = st.getCaret();
				caret.setEnd(currentSelection);
				caret.setStart(currentSelection);
			}
			super.refreshDisplay(st);
			lastText = text;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// In single-pane mode Home pops this fragment; when nothing is popped, or in dual-pane
			// mode, the case falls through to the superclass.
			if (!dualPane && getParentFragmentManager().popBackStackImmediate()) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on resume so the display matches any field values restored or applied during
		// creation.
		if (!viewMissing)
			refreshDisplay(history);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// savedValues is not created in this class; when set, the current field contents are
		// merged into it under their tags.
		if (!viewMissing && savedValues != null) {
			savedValues.putAll(buildValues());
		}
	}
	
	@Override
	protected void clearFields() {
		// Each field is emptied and its error removed; placeholder fields are not in argFields and
		// are left alone.
		for (EditText field : ((List<EditText>) argFields)) {
			field.getText().clear();
			field.setError(null);
		}
	}

	@Override
	protected DisplaySettings createEditorController(PrimaryFallbackPreferences prefs) {
		// Starts from the stored preferences, then forces grouped digits, no trailing zeros and
		// shown units.
		DisplaySettings ec = SettingsUtil.buildSettings(prefs);
		ec.setGroupDigits(true);
		ec.setTrailingZeros(false);
		ec.setShowUnits(true);
		ec.setEditStyle(new ViewFlags(true, false, true, false, false));
		return ec;
	}

	@Override
	protected BaseLoader createDisplayAdapter(DisplaySettings ld) {
		return new MathLoader(ld, requireContext()) {
			@Override
			public EvalState createState() {
				// When a definition was parsed, each new evaluation state receives it through
				// onEvent; with no definition the state is returned as built.
				EvalState result = super.createState();
				if (getFunction(FunctionInputFragment.this) != null)
					result.onEvent(getFunction(FunctionInputFragment.this));
				return result;
			}
		};
	}

	@Override
	protected MathViewListener createMathListener() {
		return new CursorHighlighter();
	}
	
	@Override
	protected ContentValues buildValues() {
		// Keys are the field tags "arg0", "arg1" and so on; before the fields are built the result
		// is empty.
		ContentValues result = new ContentValues();
		if (argFields != null) {
			for (EditText field : (List<EditText>) argFields) {
				result.put(field.getTag().toString(), field.getText().toString());
			}
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no view nothing is set up, so argFields stays null and buildValues returns an empty
		// set.
		if (viewMissing)
			return;
		Bundle args = requireArguments();
		functionName = args.getString("name");
		String params = args.getString("params");
		String expression = args.getString("expression");
		List paramVariables = new ArrayList();
		argFields = new ArrayList();
		argEnds = new ArrayList();
		{
			/*
			 * Parse the expression.
			 */
			ExpressionEvaluator engine = 
				new ExpressionEvaluator(new DisplaySettings());
			// Parsed once here and kept for the evaluation states made by createDisplayAdapter.
			parsedFunction = engine.parseExecutor(functionName, params,
				expression);
		}
		if (!dualPane) {
			requireActivity().setTitle(R.string.functionTitle);
		}
		View container = requireView();
		setHasOptionsMenu(true);
		/*
		 * Handle the view when there are parameters to enter.
		 */
		View argPanel = container.findViewById(R.id.argPanel);
		ViewGroup parent =
			(LinearLayout) argPanel.findViewById(R.id.argList);
		LayoutInflater inflater = getLayoutInflater();
		LibraryBaseActivity act = (LibraryBaseActivity) requireActivity();
		// The keyboard controller may be null, in which case no field is bound to it.
		keyboard = act.getKeyboardController();
		/*
		 * Enter the function's parameters. If there are none a disabled
		 * placeholder field is shown.
		 */
		int count = 0;
		// Parameters are split on commas and trimmed. Blank entries, entries that are not a single
		// variable and entries that throw CalcException get no field, and count grows only for
		// fields made, so tags stay consecutive; "x, ,y" yields arg0 and arg1.
		if (params != null && params.length() > 0) {
			String[] pa = params.split(",");
			ExpressionParser ep = new ExpressionParser();
			for (int i = 0; i < pa.length; i++) {
				String p = pa[i].trim();
				if (p.length() > 0) {
					try {
						Node param = ep.parse(p);
						if (param instanceof Variable) {
							paramVariables.add((Variable) param);
							View item = inflater.inflate(R.layout.function_arg, parent,
									false);
							TextInputLayout layout = (TextInputLayout)
								item.findViewById(R.id.argLayout);
							layout.setPrefixText(p + " = ");
							EditText edit = layout.getEditText();
							// The tag is the key used by buildValues and applyValues.
							edit.setTag("arg" + count);
							edit.addTextChangedListener(new ArgTextWatcher());
							parent.addView(item);
							argFields.add(edit);
							// A placeholder end until the first refreshDisplay fills in real
							// offsets.
							argEnds.add(0);
							if (keyboard != null) {
								keyboard.getKeyboardController().bindEditText(act, edit, new InputConfig());
							}
							// Only the first real field asks for focus.
							if (count == 0) {
								edit.requestFocus();
							}
							count++;
						}
					} catch (CalcException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The disabled placeholder is not added to argFields, so it never appears in the call text
		// or in saved values, and the display shows "name()".
		if (count == 0) {
			View item = inflater.inflate(R.layout.function_arg, parent,
				false);
			TextInputLayout layout = (TextInputLayout)
					item.findViewById(R.id.argLayout);
			layout.setPrefixText("x = ");
			layout.setEnabled(false);
			EditText edit = layout.getEditText();
			edit.setTag("arg0");
			edit.setHint(null);
			edit.setEnabled(false);
			parent.addView(item);
		}
		else if (count > 2) {
			/*
			 * Size the parameter view.  The size should be big enough for two entries
			 * plus 5 DIP.
			 */
			int argHeight = args.getInt("argHeight");
			int extra = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, act.getResources().getDisplayMetrics());
			ViewGroup.LayoutParams sizes = argPanel.getLayoutParams();
			sizes.height = argHeight * 2 + extra;
		}
		/*
		 * Set up the history item.
		 */
		history = new MathHistory("");
		/*
		 * Restore the saved state.
		 */
		restoreState(savedInstanceState);
		initialized = true;
		/*
		 * Restore the saved values. 
		 */
		if (savedInstanceState == null && savedValues != null) {
			// Saved values are applied only on a fresh creation; after recreation the field
			// contents come from restoreState.
			applyValues(savedValues);
		}
	}

	@Override
	protected void applyValues(ContentValues values) {
		for (Object item : argFields) {
			EditText field = (EditText) item;
			// A missing key gives an empty string, so fields absent from values are cleared.
			String value = values.getAsString(field.getTag().toString());
			if (value == null)
				value = "";
			setTextSafely(field, value);
			field.setError(null);
		}
	}

	/**
	 * Static accessors that give the inner listener classes access to the private state.
	 */
	static FunctionDef getFunction(FunctionInputFragment f) {
		return f.parsedFunction;
	}
	static List getArgEnds(FunctionInputFragment f) {
		return f.argEnds;
	}
	static List getArgFields(FunctionInputFragment f) {
		return f.argFields;
	}
}
