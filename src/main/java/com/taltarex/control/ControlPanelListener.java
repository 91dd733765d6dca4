package com.taltarex.control;

/**
 * Told how the ControlPanel moves. The slide offset runs from 1 (closed) to 0 (open).
 */
public interface ControlPanelListener {

	/** A close has ended; isHide is true for a close. */
	void onPanelAnimated(ControlPanel panel, boolean isHide, boolean needSuccinct);

	void onPanelStateChanged(ControlPanel panel, boolean opened);

	void onPanelSlide(ControlPanel panel, float offset);
}
