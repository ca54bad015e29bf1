/*
 * Sends Enter, Delete and Escape key presses from anywhere in the application to one handler at a
 * time. A static list works as a stack: addCurrentListener pushes a listener, and the dispatcher
 * installed by init forwards each matching press to the newest entry. Removing that entry hands
 * the keys back to the one added before it. Nothing is delivered until init has run, and each call
 * to init installs another dispatcher, so calling it twice would deliver every key twice.
 */
package com.dalvario.gui.custom;

import com.dalvario.Logger;
import com.dalvario.gui.IKeyboardListener;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 	Fire Keyboard Event<br>
 *		On Delete / Escape / Enter pressed, the most recently added listener is notified.<br>
 *		The event is not consumed and still reaches the focused component.<br>
 */
public class KeyboardMainListener
{
	private final static String TAG = KeyboardMainListener.class.getSimpleName();
	/** Registered listeners; the last one added receives the key events */ 
	static final List<IKeyboardListener>  keyListeners = new ArrayList<IKeyboardListener>();
	
	public static void addCurrentListener(IKeyboardListener ikl)
	{
		Logger.debug(TAG,"KeyboardMainListener.addCurrentListener: " + ikl.getClass().getSimpleName());
		// Duplicates are allowed; adding the same listener twice needs two removeListener calls
		// before it stops being the newest.
		keyListeners.add(ikl);
	}
	
	public static void removeListener(IKeyboardListener ikl)
	{
		Logger.debug(TAG,"KeyboardMainListener.removeListener: " + ikl.getClass().getSimpleName());
		// List.remove drops only the first equal entry and does nothing if the listener is absent,
		// so an older duplicate can stay active.
		keyListeners.remove(ikl);
	}
	
	public static void init()
	{
		Logger.debug(TAG,"KeyboardMainListener.init()");
		// The dispatcher sees key events before the focused component, whichever window or
		// component holds focus.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher
		(
			new KeyEventDispatcher()
			{
				@Override
				public boolean dispatchKeyEvent(KeyEvent e)
				{
					// Index of the newest listener; with an empty list this is -1 and the event is
					// passed on untouched.
					int l_listenerIndex = keyListeners.size() - 1;
					if (l_listenerIndex < 0)
						return false;
				    // Only KEY_PRESSED is matched, so the KEY_RELEASED and KEY_TYPED events for
				    // the same key never notify the listener a second time.
				    if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ENTER)
				    {
				    	Logger.verbose(TAG,"KeyboardFocusManager.keyPressed: VK_ENTER -> " + keyListeners.get(l_listenerIndex).getClass().getSimpleName());
				    	keyListeners.get(l_listenerIndex).enterKeyTyped();
				    }
					else if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_DELETE)
				    {
				    	Logger.verbose(TAG,"KeyboardFocusManager.keyPressed: KeyEvent.VK_DELETE -> " + keyListeners.get(l_listenerIndex).getClass().getSimpleName());
				    	keyListeners.get(l_listenerIndex).deleteKeyTyped();
				    }
					else if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE)
				    {
				    	Logger.verbose(TAG,"KeyboardFocusManager.keyPressed: KeyEvent.VK_ESCAPE -> " + keyListeners.get(l_listenerIndex).getClass().getSimpleName());
				    	keyListeners.get(l_listenerIndex).escapeKeyTyped();
				    }
					// Returning false lets the focus manager keep dispatching to the focused
					// component, including after a listener was notified.
					return false;
				}
			}
		);
	}
}
