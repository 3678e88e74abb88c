/*
 * Shows three stacked text reels, each filled from a resource-bundle key of the form
 * "roulette.<reel>.<index>", with a slot button underneath. The constructor either shows a fixed
 * result, from a given CompletedQuest or from today's values in Settings, or starts a looping spin
 * animation on every label. The spin loops until stop() ends it, which lets each label play its
 * slowing stop phase. stop() also records in Settings that today's roulette has been stopped, so
 * later instances start at rest with the button disabled.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.scene2d.actions.RouletteSpinAction;

public class Roulette extends Table {

	/**
	 * Top to bottom reels, which stop() reaches into through their first action.
	 */
	private final Label labelRoulette1;
	private final Label labelRoulette2;
	private final Label labelRoulette3;
	
	/**
	 * Pooled spin action for the looping phase (random on); index 1 to 3 names the reel it serves.
	 */
	private static RouletteSpinAction rouletteSpin(int index, Actor target) {
		RouletteSpinAction rouletteSpin = Actions.action(RouletteSpinAction.class);
		rouletteSpin.setIndex(index);
		rouletteSpin.setTarget(target);
		rouletteSpin.setRandom(true);
		return rouletteSpin;
	}
	
	/**
	 * Same as rouletteSpin but with random off; used once per reel, at the start of the stop
	 * phase.
	 */
	private static RouletteSpinAction rouletteStop(int index, Actor target) {
		RouletteSpinAction rouletteStop = Actions.action(RouletteSpinAction.class);
		rouletteStop.setIndex(index);
		rouletteStop.setTarget(target);
		rouletteStop.setRandom(false);
		return rouletteStop;
	}
	
	public Roulette() {
		this(null);
	}
	
	public Roulette(CompletedQuest prevQuest) {
		// Clipping keeps the labels from drawing outside the table while they are pushed 800 units
		// sideways.
		setClip(true);
		
		String title0 = getFinal1();
		String title1 = getFinal2();
		String title2 = getFinal3();
		// A previous quest replaces today's stored indices, so its own result is shown instead.
		if (prevQuest != null) {
			title0 = Assets.bundle().get("roulette.0."+prevQuest.getRoulette0());
			title1 = Assets.bundle().get("roulette.1."+prevQuest.getRoulette1());
			title2 = Assets.bundle().get("roulette.2."+prevQuest.getRoulette2());
		}

		labelRoulette1 = new Label(title0, Assets.skin(), "roulette");
		labelRoulette1.setAlignment(Align.center);
		add(labelRoulette1).expandX().fillX();
		row();

		labelRoulette2 = new Label(title1, Assets.skin(), "roulette");
		labelRoulette2.setAlignment(Align.center);
		add(labelRoulette2).expandX().fillX();
		row();
		
		labelRoulette3 = new Label(title2, Assets.skin(), "roulette");
		labelRoulette3.setAlignment(Align.center);
		add(labelRoulette3).expandX().fillX().padBottom(25);
		row();
		
		final Button buttonStop = new Button(Assets.skin(), "slot");
		add(buttonStop).expandX().center();
		buttonStop.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Listeners added to a Button still get clicks while it is disabled, so this check
				// keeps stop() to a single call.
				if (buttonStop.isDisabled()) return;
				buttonStop.setDisabled(true);
				Assets.buttonDown();
				stop();
			}
		});
		row();
		
		// With a quest given, or today's spin already stopped, no actions are added and the labels
		// stay in place.
		if (prevQuest != null || Settings.getInstance().todayRouletteStopped) {
			buttonStop.setDisabled(true);
		} else {
			// spin
			labelRoulette1.moveBy(-800, 0);
			// The outer sequence holds the endless loop first and the stop phase second; the stop
			// phase only runs once stop() finishes the loop. Its passes take 0.4, 0.5, 0.6 and 0.8
			// s, then a 1 s pow2Out ease. Its moves net to zero: -800 + 4×(1600 - 1600) + 800 = 0.
			labelRoulette1.addAction(Actions.sequence(
					Actions.forever(Actions.sequence(Actions.moveBy(1600, 0, 0.3f), Actions.alpha(0), rouletteSpin(1, labelRoulette1), Actions.moveBy(-800, 0), Actions.alpha(1))),
					Actions.sequence(Actions.alpha(0), rouletteStop(1, labelRoulette1), Actions.moveBy(-800, 0), Actions.alpha(1), Actions.moveBy(1600, 0, 0.4f), Actions.moveBy(-1600, 0), Actions.moveBy(1600, 0, 0.5f), Actions.moveBy(-1600, 0), Actions.moveBy(1600, 0, 0.6f), Actions.moveBy(-1600, 0), Actions.moveBy(1600, 0, 0.8f), Actions.moveBy(-1600, 0),  Actions.moveBy(800, 0, 1f, Interpolation.pow2Out))
			));

			// Middle reel mirrors the other two, sliding the opposite way.
			labelRoulette2.moveBy(800, 0);
			labelRoulette2.addAction(Actions.sequence(
					Actions.forever(Actions.sequence(Actions.moveBy(-1600, 0, 0.3f), Actions.alpha(0), rouletteSpin(2, labelRoulette2), Actions.moveBy(800, 0), Actions.alpha(1))),
					Actions.sequence(Actions.alpha(0), rouletteStop(2, labelRoulette2), Actions.moveBy(800, 0), Actions.alpha(1), Actions.moveBy(-1600, 0, 0.4f), Actions.moveBy(1600, 0), Actions.moveBy(-1600, 0, 0.5f), Actions.moveBy(1600, 0), Actions.moveBy(-1600, 0, 0.6f), Actions.moveBy(1600, 0), Actions.moveBy(-1600, 0, 0.8f), Actions.moveBy(1600, 0),  Actions.moveBy(-800, 0, 1f, Interpolation.pow2Out))
			));

			labelRoulette3.moveBy(-800, 0);
			labelRoulette3.addAction(Actions.sequence(
					Actions.forever(Actions.sequence(Actions.moveBy(1600, 0, 0.3f), Actions.alpha(0), rouletteSpin(3, labelRoulette3), Actions.moveBy(-800, 0), Actions.alpha(1))),
					Actions.sequence(Actions.alpha(0), rouletteStop(3, labelRoulette3), Actions.moveBy(-800, 0), Actions.alpha(1), Actions.moveBy(1600, 0, 0.4f), Actions.moveBy(-1600, 0), Actions.moveBy(1600, 0, 0.5f), Actions.moveBy(-1600, 0), Actions.moveBy(1600, 0, 0.6f), Actions.moveBy(-1600, 0), Actions.moveBy(1600, 0, 0.8f), Actions.moveBy(-1600, 0),  Actions.moveBy(800, 0, 1f, Interpolation.pow2Out))
			));
		}
	}
	
	/**
	 * MathUtils.random(int, int) includes both ends, so this draws from 9 keys (0 to 8); the next
	 * two getters draw from 20 and 23 keys.
	 */
	public static String getRandom1() {
		return Assets.bundle().get("roulette.0." + MathUtils.random(0, 8));
	}

	public static String getRandom2() {
		return Assets.bundle().get("roulette.1." + MathUtils.random(0, 19));
	}

	public static String getRandom3() {
		return Assets.bundle().get("roulette.2." + MathUtils.random(0, 22));
	}

	/**
	 * The final getters read today's stored indices instead of drawing new ones.
	 */
	public static String getFinal1() {
		return Assets.bundle().get("roulette.0." + Settings.getInstance().todayRoulette0);
	}

	public static String getFinal2() {
		return Assets.bundle().get("roulette.1." + Settings.getInstance().todayRoulette1);
	}

	public static String getFinal3() {
		return Assets.bundle().get("roulette.2." + Settings.getInstance().todayRoulette2);
	}

	/**
	 * Relies on the exact layout built in the constructor: first action a SequenceAction whose
	 * first child is the RepeatAction. So it only works on an instance whose spin was started.
	 */
	public void stop() {
		((RepeatAction) ((SequenceAction) labelRoulette1.getActions().first()).getActions().first()).finish();
		((RepeatAction) ((SequenceAction) labelRoulette2.getActions().first()).getActions().first()).finish();
		((RepeatAction) ((SequenceAction) labelRoulette3.getActions().first()).getActions().first()).finish();
		
		// Saved at once, so a Roulette built later the same day takes the disabled branch of the
		// constructor.
		Settings.getInstance().todayRouletteStopped = true;
		Settings.save();
	}
}
