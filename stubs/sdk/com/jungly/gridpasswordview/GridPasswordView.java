package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the GridPasswordView library: a row of six password cells fed by one EditText that
 * lies under them (a tap on the row reaches it). Each change calls onChanged with the whole
 * entry, and the sixth character also calls onMaxLength. setLinLayout_line takes a layout whose
 * children are the lines under the cells; hidePassLine(n) hides the lines of the first n cells.
 */
public class GridPasswordView extends FrameLayout {
	private static final int LENGTH = 6;

	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	private final EditText input;
	private final TextView[] cells = new TextView[LENGTH];
	private OnPasswordChangedListener listener;
	private LinearLayout lines;

	public GridPasswordView(Context context) {
		this(context, null);
	}

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		input.setTextColor(Color.TRANSPARENT);
		input.setCursorVisible(false);
		input.setBackground(null);
		addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < LENGTH; i++) {
			cells[i] = new TextView(context);
			cells[i].setGravity(Gravity.CENTER);
			row.addView(cells[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < LENGTH; i++) {
					cells[i].setText(i < psw.length() ? "\u25cf" : "");
				}
				if (listener != null) {
					listener.onChanged(psw);
					if (psw.length() == LENGTH) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	public EditText getInputView() {
		return input;
	}

	public void clearPassword() {
		input.setText("");
	}

	public void setLinLayout_line(LinearLayout lines) {
		this.lines = lines;
	}

	public void hidePassLine(int count) {
		for (int i = 0; i < lines.getChildCount(); i++) {
			lines.getChildAt(i).setVisibility(i < count ? INVISIBLE : VISIBLE);
		}
	}
}
