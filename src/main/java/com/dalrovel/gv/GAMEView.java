package com.dalrovel.gv;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.dalrovel.Touch.JTouch;
import com.dalrovel.Touch.JTouchManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface the engine draws on. Touches, text and the engine's requests reach the engine on
 * the GL thread through the renderer.
 */
public class GAMEView extends GLSurfaceView {

	Context			m_kContext		= null;
	Renderer		m_kRenderer		= null;
	JTouchManager	m_kTouchManager	= new JTouchManager();

	public GAMEView(Context _kContext) {
		super(_kContext);
		m_kContext = _kContext;
		m_kRenderer = new Renderer();
		setRenderer(m_kRenderer);
	}

	public class Renderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 _kGL, EGLConfig _kConfig) {
		}

		@Override
		public void onSurfaceChanged(GL10 _kGL, int _nWidth, int _nHeight) {
			// Sent on every surface change, not only the first, so the engine gets the new size
			// each time, for example after a rotation.
			GAMELib.message(GAMELib.MSG_INITIALIZE, _nWidth, _nHeight);
		}

		/**
		 * After each frame the engine may ask for its AP-cook alarms to be set or cancelled.
		 */
		@Override
		public void onDrawFrame(GL10 _kGL) {
			GAMELib.message(GAMELib.MSG_RENDER, 0, 0);
			// At most one request is read per frame, and only after that frame has rendered; both
			// alarm calls run on the GL thread with the view's context.
			switch (GAMELib.getGameRequest()) {
			case GAMELib.RET_APCOOK_ALARM:
				APCookAlarm.SetAlarm(m_kContext);
				break;
			case GAMELib.RET_APCOOK_CANCEL:
				APCookAlarm.CancelAlarm(m_kContext);
				break;
			default:
				break;
			}
		}

		public void OnTextInput(int _nTag, int _nStatus, byte[] _kText) {
			GAMELib.OnTextInput(_nTag, _nStatus, _kText);
		}
	}

	/**
	 * Each pointer id has its own slot in the touch manager, which drops a repeated down, an up
	 * without a down and a move to the same place.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent _kEvent) {
		// The action index is used only for downs and ups; a move carries every pointer, so that
		// case loops over all of them.
		int nIndex = _kEvent.getActionIndex();
		switch (_kEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			QueueTouch(GAMELib.TOUCH_ACTION_DOWN, m_kTouchManager.OnDown(_kEvent.getPointerId(nIndex),
					_kEvent.getX(nIndex), _kEvent.getY(nIndex)), _kEvent.getX(nIndex), _kEvent.getY(nIndex));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			QueueTouch(GAMELib.TOUCH_ACTION_UP, m_kTouchManager.OnUp(_kEvent.getPointerId(nIndex),
					_kEvent.getX(nIndex), _kEvent.getY(nIndex)), _kEvent.getX(nIndex), _kEvent.getY(nIndex));
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < _kEvent.getPointerCount(); i++) {
				QueueTouch(GAMELib.TOUCH_ACTION_MOVE, m_kTouchManager.OnMove(_kEvent.getPointerId(i),
						_kEvent.getX(i), _kEvent.getY(i)), _kEvent.getX(i), _kEvent.getY(i));
			}
			break;
		default:
			break;
		}
		// Always true, even for dropped or ignored events, so the view keeps receiving the rest of
		// each gesture.
		return true;
	}

	/**
	 * A null touch is what the manager returns for an event it drops, and nothing is queued for
	 * it.
	 */
	void QueueTouch(final int _nAction, JTouch _kTouch, final float _fX, final float _fY) {
		if (_kTouch == null) {
			return;
		}
		// The engine gets the manager's id, not the MotionEvent pointer id. Id and coordinates are
		// copied now because the event must not be read once onTouchEvent returns.
		final int nID = _kTouch.GetID();
		// queueEvent runs this on the GL thread, so touches reach the engine in order with
		// rendering and text input.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				GAMELib.OnTouch(_nAction, nID, _fX, _fY);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// super.onPause waits for the GL thread to stop drawing, so MSG_PAUSE goes out from the UI
		// thread with no frame in progress.
		GAMELib.message(GAMELib.MSG_PAUSE, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// MSG_RESUME goes out only after the GL thread has been restarted.
		GAMELib.message(GAMELib.MSG_RESUME, 0, 0);
	}
}
