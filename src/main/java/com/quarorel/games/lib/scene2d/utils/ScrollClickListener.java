/*
 * Keeps a tap-to-click listener from firing when the touch actually scrolled an enclosing
 * ScrollPane. touchDown records where the press started and whether a fling was already running.
 * touchDragged sets the shared scrolled flag once the pointer leaves the tap square. touchUp
 * cancels the click if that flag is set or a pane is still moving, then clears the flag. Every
 * step acts only on the pointer the superclass holds as pressed, so other fingers never change
 * this state.
 */
package com.quarorel.games.lib.scene2d.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A ClickListener for actors inside a ScrollPane: clicked() runs on a tap, but not when the
 * touch scrolled the pane. A touch counts as a scroll when the pointer moved farther than the tap
 * square from where it went down (measured in stage coordinates, since the actor moves with the
 * pane), when an enclosing ScrollPane is dragging, panning or flinging at touch up, or when one was
 * already flinging at touch down (that tap only stops the fling).
 */
public class ScrollClickListener extends ClickListener {

	/**
	 * Stage position of the press, kept for touchDragged to measure the drag distance against.
	 */
	private float downStageX, downStageY;
	/**
	 * Set by touchDown or touchDragged for the pressed pointer and cleared at its touchUp.
	 */
	private boolean scrolled;

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		boolean handled = super.touchDown(event, x, y, pointer, button);
		if (handled && pointer == getPressedPointer()) {
			downStageX = event.getStageX();
			downStageY = event.getStageY();
			// With flingOnly true, a pane that is only dragging or panning does not count, while
			// one still flinging does, so a tap that merely stops a fling is marked scrolled from
			// the start.
			scrolled = isPaneMoving(event.getListenerActor(), true);
		}
		return handled;
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		if (pointer == getPressedPointer() && !scrolled) {
			// Example: with a tap square of 14 and a press at stage (100, 200), a drag to (100,
			// 215) is 15 away on y and marks the touch scrolled, while (110, 210) stays a tap.
			float limit = getTapSquareSize();
			if (Math.abs(event.getStageX() - downStageX) > limit
					|| Math.abs(event.getStageY() - downStageY) > limit) {
				scrolled = true;
			}
		}
		super.touchDragged(event, x, y, pointer);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		if (pointer == getPressedPointer()) {
			// cancel() makes the super call skip clicked() and reset the pressed state.
			if (scrolled || isPaneMoving(event.getListenerActor(), false)) cancel();
			// Cleared only for the pressed pointer, so the next press starts unscrolled.
			scrolled = false;
		}
		super.touchUp(event, x, y, pointer, button);
	}

	/**
	 * @param flingOnly true to look only for a running fling
	 * @return true when any ScrollPane enclosing the actor is being scrolled
	 */
	private static boolean isPaneMoving(Actor actor, boolean flingOnly) {
		if (actor == null) return false;
		// Every ancestor is checked, so a pane nested inside another pane also counts.
		for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ScrollPane) {
				ScrollPane pane = (ScrollPane) parent;
				if (pane.isFlinging()) return true;
				if (!flingOnly && (pane.isDragging() || pane.isPanning())) return true;
			}
		}
		return false;
	}
}
