/*
 * Robolectric tests that drive the game view and activity with synthetic touch events and
 * soft-keyboard input, then compare what the engine was sent, read back from log lines tagged
 * gGame. Touch builds multi-pointer MotionEvents from flat id, x, y triples. Keyboard asks GAMELib
 * for an input kind and runs the main looper so the EditText is ready. Calls filters the engine
 * log by call name. Each test launches its own activity through the inherited Launch.
 */
package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import com.dalrovel.GameRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class GameViewTest extends GameRun {

	/**
	 * Takes the pointers as flat triples of id, x and y, so the argument count divided by three
	 * gives the pointer count, and one or two trailing values are dropped by the integer division;
	 * for example 0, 10, 20, 1, 30, 40 gives pointer 0 at (10, 20) and pointer 1 at (30, 40).
	 */
	static void Touch(GAMEView _kView, int _nAction, float... _afIdXY) {
		int nCount = _afIdXY.length / 3;
		MotionEvent.PointerProperties[] akProps = new MotionEvent.PointerProperties[nCount];
		MotionEvent.PointerCoords[] akCoords = new MotionEvent.PointerCoords[nCount];
		for (int i = 0; i < nCount; i++) {
			akProps[i] = new MotionEvent.PointerProperties();
			akProps[i].id = (int) _afIdXY[i * 3];
			akCoords[i] = new MotionEvent.PointerCoords();
			akCoords[i].x = _afIdXY[i * 3 + 1];
			akCoords[i].y = _afIdXY[i * 3 + 2];
		}
		// Times, meta and button state, device, edge flags, source and flags are all zero and both
		// precisions are 1, so only the action and the pointers carry meaning.
		_kView.onTouchEvent(MotionEvent.obtain(0, 0, _nAction, nCount, akProps, akCoords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Keeps, in log order, the engine lines that start with the given name; being a prefix match,
	 * it also keeps names that merely begin with it.
	 */
	static List<String> Calls(String _kName) {
		List<String> kCalls = new ArrayList<String>();
		for (String kLine : Logs("gGame")) {
			if (kLine.startsWith(_kName)) {
				kCalls.add(kLine);
			}
		}
		return kCalls;
	}

	/**
	 * Idling the main looper lets work that StartTextInput left on it run before the EditText is
	 * returned, so its type and visibility can be checked at once.
	 */
	static EditText Keyboard(GAMEActivity _kGame, int _nType) {
		GAMELib.StartTextInput(_nType);
		shadowOf(Looper.getMainLooper()).idle();
		return _kGame.editText;
	}

	/** Two pointers reach the engine by id; a repeated down, an unmoved move and a second up do not. */
	@Test
	public void TouchInput() {
		GAMEView kView = Launch().get().mView;
		Touch(kView, MotionEvent.ACTION_DOWN, 0, 10, 20);
		// Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT, making this a down for the
		// second pointer, id 1, expected as OnTouch 0 1.
		Touch(kView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 10, 20, 1, 30, 40);
		// Pointer 0 is already down, so this repeated down must produce no call.
		Touch(kView, MotionEvent.ACTION_DOWN, 0, 10, 20);
		// Only pointer 0 moved, from (10, 20) to (15, 25), so one move call, OnTouch 2 0, is
		// expected and none for pointer 1.
		Touch(kView, MotionEvent.ACTION_MOVE, 0, 15, 25, 1, 30, 40);
		Touch(kView, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 15, 25, 1, 30, 40);
		Touch(kView, MotionEvent.ACTION_UP, 0, 15, 25);
		// A second up for pointer 0 must add nothing.
		Touch(kView, MotionEvent.ACTION_UP, 0, 15, 25);
		// Waiting on the last expected line before comparing keeps the comparison from running
		// ahead of the engine.
		Await("gGame", "OnTouch 1 0");
		// In the expected lines, OnTouch is followed by the action (0 down, 1 up, 2 move), the
		// pointer id, then x and y.
		assertEquals(List.of("OnTouch 0 0 10.0 20.0", "OnTouch 0 1 30.0 40.0", "OnTouch 2 0 15.0 25.0",
				"OnTouch 1 1 30.0 40.0", "OnTouch 1 0 15.0 25.0"), Calls("OnTouch"));
	}

	/** The engine's keyboard shows with its input kind; text reaches the engine as typed, then done on Enter. */
	@Test
	public void TextInput() {
		GAMEActivity kGame = Launch().get();
		GAMELib.StartTextInput(GAMELib.INPUT_TYPE_TEXT);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, kGame.editText.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT, kGame.editText.getInputType());
		// Text typed without Enter is expected with the second field 0; the accented letter checks
		// the text arrives unchanged.
		kGame.editText.append("héllo");
		Await("gGame", "OnTextInput 0 0 héllo");
		// Enter sends the whole text, newline included, with the second field 1, and the field is
		// expected to hide.
		kGame.editText.append("\n");
		Await("gGame", "OnTextInput 0 1 héllo\n");
		assertEquals(View.GONE, kGame.editText.getVisibility());

		GAMELib.StartTextInput(GAMELib.INPUT_TYPE_NUM);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InputType.TYPE_CLASS_NUMBER, kGame.editText.getInputType());
		GAMELib.EndTextInput();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, kGame.editText.getVisibility());
		// Ending input must only hide the field, never finish the activity.
		assertFalse(kGame.isFinishing());

		// The password may appear only in the engine's own gGame lines; every other log line is
		// searched for it.
		Keyboard(kGame, GAMELib.INPUT_TYPE_PASSWORD).append("pw4secret\n");
		Await("gGame", "OnTextInput 0 1 pw4secret\n");
		for (ShadowLog.LogItem kItem : ShadowLog.getLogs()) {
			assertFalse(kItem.tag + ": " + kItem.msg, !kItem.tag.equals("gGame") && kItem.msg.contains("pw4secret"));
		}
	}

	/** The keyboard types' filters: weighted name limit, digits only, a full id before Enter. */
	@Test
	public void KeyboardFilters() {
		GAMEActivity kGame = Launch().get();
		EditText kEdit = Keyboard(kGame, GAMELib.INPUT_TYPE_TEXT);
		// Twelve ASCII letters and one CJK character reach the weighted name limit, so the
		// trailing x is refused.
		kEdit.append("abcdefghijkl漢x");
		assertEquals("abcdefghijkl漢", kEdit.getText().toString());
		Await("gGame", "OnTextInput 0 0 abcdefghijkl漢");

		kEdit = Keyboard(kGame, GAMELib.INPUT_TYPE_NUM);
		kEdit.append("12a");
		assertEquals("12", kEdit.getText().toString());

		kEdit = Keyboard(kGame, GAMELib.INPUT_TYPE_ID);
		// With only three digits the newline is dropped and the field stays visible, because an id
		// must be full before Enter.
		kEdit.append("123\n");
		assertEquals("123", kEdit.getText().toString());
		assertEquals(View.VISIBLE, kEdit.getVisibility());
		// Eight more digits after 123 would make eleven, but the field keeps ten, 1234567890, so
		// the last 1 is dropped.
		kEdit.append("45678901");
		assertEquals("1234567890", kEdit.getText().toString());
		kEdit.append("\n");
		Await("gGame", "OnTextInput 0 1 1234567890\n");
		assertEquals(View.GONE, kEdit.getVisibility());
		// No call may end with a refused character or text: the x, the a, the early 123 with
		// Enter, or the eleven-digit id; (?s) lets the dot match the newline.
		for (String kCall : Calls("OnTextInput")) {
			assertFalse(kCall, kCall.matches("(?s).*(x|a|123\n|12345678901)$"));
		}
	}
}
