package com.dalvario.gui;

import com.dalvario.Logger;
import com.dalvario.data.Util;
import com.dalvario.properties.HMProperties;

import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

/**
 * Window listener for the dalvario main window. It listens for closure and
 * iconization of the window in order to manage some actions for each events
 * (save files, save iconized state ...).
 */
public class HMFrameListener implements WindowListener, WindowStateListener, ComponentListener {

    /** The Constant TAG. */
    private final static String TAG = HMFrameListener.class.getSimpleName();

    // To avoid saving many times the window coordinate, the last window state is
    // stored in order to save only normal window state.
    /** The last state window event. */
    private WindowEvent lastStateWindowEvent = null;

    // Surprisingly, the windowStateChanged event is fired many times when we do
    // "unmaximize" instead of the same event/state "maximize". So we mind about
    // the people fooling around coming to the maximized state to put back the
    // window X and Y accurately.
    /** The last width. */
    private int lastWidth = 0;

    /** The last height. */
    private int lastHeight = 0;

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    @Override
    public void windowOpened(final WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosing(final WindowEvent we) {
        // Data is saved when closing is requested, before the window is disposed.
        Util.saveAll(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    @Override
    public void windowClosed(final WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    @Override
    public void windowIconified(final WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    @Override
    public void windowDeiconified(final WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    @Override
    public void windowActivated(final WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent
     * )
     */
    @Override
    public void windowDeactivated(final WindowEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.WindowStateListener#windowStateChanged(java.awt.event.
     * WindowEvent)
     */
    @Override
    public void windowStateChanged(final WindowEvent e) {
        Logger.verbose(TAG, "windowStateChanged: " + e.toString());
        // The raw state is stored for every change, including iconified, before the switch decides
        // what to track.
        HMProperties.putProperty(HMProperties.FRAME_STATE, e.getNewState());
        // getNewState is a bit mask, so a combination such as iconified and maximized at once
        // matches no case and leaves the previous event in place. All listed states are tracked
        // the same way; only the event kept in lastStateWindowEvent matters to the component
        // listeners.
        switch (e.getNewState()) {
        case Frame.ICONIFIED:
        case Frame.MAXIMIZED_HORIZ:
        case Frame.MAXIMIZED_VERT:
        case Frame.MAXIMIZED_BOTH:
            // Prepare to put back coordinates of the main window.
            lastStateWindowEvent = e;
            break;
        case Frame.NORMAL:
            lastStateWindowEvent = e;
            break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent
     * )
     */
    @Override
    public void componentResized(final ComponentEvent e) {
        Logger.verbose(TAG, "componentResized: " + e.toString());
        // Until the first state change lastStateWindowEvent is null, so size and position are
        // saved. After an iconified or maximized state they are not saved, so the stored bounds
        // stay those of the normal window.
        if ((lastStateWindowEvent != null) && ((lastStateWindowEvent.getNewState() == Frame.ICONIFIED)
                || (lastStateWindowEvent.getNewState() == Frame.MAXIMIZED_BOTH)
                || (lastStateWindowEvent.getNewState() == Frame.MAXIMIZED_HORIZ)
                || (lastStateWindowEvent.getNewState() == Frame.MAXIMIZED_VERT))) {
            // We come from an iconified or maximized state of the main window
            // even if this event is fired, do not take into account
            // those events. Certain window managers though fire twice these
            // events
            // when unmaximize (because X, Y and width, height are put in the
            // window).
            // In that case it just says twice "normal size" but it comes
            // from versions of libraries from X window and the way the freaking
            // window manager works. .
            return;
        } else {
            // Only register and save the window coordinates and size when we
            // are sure the window is restored as "normal"
            HMProperties.putProperty(HMProperties.FRAME_LEFT, MainWindow.getFrame().getX());
            HMProperties.putProperty(HMProperties.FRAME_TOP, MainWindow.getFrame().getY());
            // Remembers the size just saved. componentMoved compares against it to tell a plain
            // move from one that comes with a resize.
            HMProperties.putProperty(HMProperties.FRAME_WIDTH, lastWidth = MainWindow.getFrame().getWidth());
            HMProperties.putProperty(HMProperties.FRAME_HEIGHT, lastHeight = MainWindow.getFrame().getHeight());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent
     * )
     */
    @Override
    public void componentMoved(final ComponentEvent e) {
        Logger.verbose(TAG, "componentMoved: " + e.toString());
        // The same state filter applies to moves. In normal state the position is saved only while
        // lastWidth is still 0, before any size was recorded, or when the current size equals the
        // last saved size. Example: after saving 800x600, a move at 800x600 stores the new
        // position, while a move with the frame at 1024x768 is ignored.
        if ((lastStateWindowEvent != null) && ((lastStateWindowEvent.getNewState() == Frame.ICONIFIED)
                || (lastStateWindowEvent.getNewState() == Frame.MAXIMIZED_BOTH)
                || (lastStateWindowEvent.getNewState() == Frame.MAXIMIZED_HORIZ)
                || (lastStateWindowEvent.getNewState() == Frame.MAXIMIZED_VERT))) {
            // We come from an iconified or maximized state of the main window
            // even if this event is fired, do not takw into account
            // that one.
            return;
        } else {
            // Beneath for certain window managers, the window will be put
            // in an "unknown" position with X and Y to 0. (Some kind of bug
            // since we had registered the window coords, but until now I do
            // not understand so far why).
            // The rigth solution is not to record the size and position only
            // if this componentMoved event occurs in 2 cases :
            // * It is preceded by a componentResized event (so for the last
            // backup of last test lastWidth and lastHeight variables
            // equal 0 so we are sure to save the position).
            // * It is preceded by a componentMoved event (since we did not
            // resized in between and if not, we would have save
            // the window size at this point, and then the same
            // value)
            // * We are in another case, we do not have a history that tells
            // that
            // the window was just resized in between the current
            // component moved event and it.
            if (((lastWidth == 0) && (lastHeight == 0)
                    || ((MainWindow.getFrame().getWidth() == lastWidth)
                            && (MainWindow.getFrame().getHeight() == lastHeight)))) {
                // this is saved only if we are in the case of no windows resize
                // in between.
                HMProperties.putProperty(HMProperties.FRAME_LEFT, MainWindow.getFrame().getX());
                HMProperties.putProperty(HMProperties.FRAME_TOP, MainWindow.getFrame().getY());
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent
     * )
     */
    @Override
    public void componentShown(final ComponentEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent
     * )
     */
    @Override
    public void componentHidden(final ComponentEvent e) {
    }
}
