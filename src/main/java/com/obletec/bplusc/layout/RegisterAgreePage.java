/*
 * Shows the registration terms as one scrolling text built from 23 string resources. onCreate
 * joins them into five sections, each made of a heading line and lines indented with two
 * ideographic spaces, with a blank line between sections. Every key event is consumed here, and
 * releasing the back key finishes the screen.
 */
package com.obletec.bplusc.layout;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;

/*****
 * 注册相关的条款说明
 */
public class RegisterAgreePage extends CMActivity {
	private TextView agreeTextView;
	private StringBuilder agreeText;
	/**
	 * Two U+3000 ideographic spaces, the full-width indent placed before every line that is not a
	 * section heading.
	 */
	private String indentation = "\u3000\u3000";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_argee_page);
		
		// 500 is only the starting capacity; the builder grows to fit the joined text.
		agreeText = new StringBuilder(500);
		// Sections begin at texts 1, 7, 12, 18 and 22, and those lines are not indented. The last
		// line of each section ends with two newlines, which leaves a blank line before the next
		// heading. Text 23, the final line, has no trailing newline.
		agreeText.append(getString(R.string.register_argee_text_1)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_2)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_3)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_4)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_5)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_6)).append("\n\n")
		.append(getString(R.string.register_argee_text_7)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_8)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_9)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_10)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_11)).append("\n\n")
		.append(getString(R.string.register_argee_text_12)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_13)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_14)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_15)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_16)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_17)).append("\n\n")
		.append(getString(R.string.register_argee_text_18)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_19)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_20)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_21)).append("\n\n")
		.append(getString(R.string.register_argee_text_22)).append("\n")
		.append(indentation).append(getString(R.string.register_argee_text_23));
		
		setTitleBarText(getString(R.string.register_agree_tittle));
		
		agreeTextView = (TextView)findViewById(R.id.register_argee_textview);
		// ScrollingMovementMethod lets the TextView scroll its own content when the text is taller
		// than the view.
		agreeTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		agreeTextView.setText(agreeText.toString());
	}
	
	@Override
	protected void onDestroy() {
		// Empties the builder before the activity is torn down.
		agreeText.delete(0, agreeText.length());
		super.onDestroy();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true consumes every key event, so none reaches the default handling. Only the
		// release of the back key does anything, finishing the screen; the press on its own is
		// ignored.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
				&& KeyEvent.ACTION_UP == event.getAction()) {
			finish();
		}
		
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
