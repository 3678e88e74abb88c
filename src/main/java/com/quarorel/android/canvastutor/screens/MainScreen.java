/*
 * Runs the home screen: a full-size background, a character picture chosen by overall skill level
 * with two particle effects, the shared menu, and a quote balloon. The balloon appears on a timer
 * or when the character is tapped, and fades out when the background is tapped. createScreen
 * builds every actor. renderScreen then advances balloonTimer and handles the back key.
 * showBalloon and hideBalloon share no flag: each reads the balloon's own action list to tell
 * whether it is busy.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.GenericScreen;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.scene2d.widgets.ImageWithParticleEffect;
import com.quarorel.android.canvastutor.scene2d.widgets.Menu;

public class MainScreen extends GenericScreen {
	private ImageWithParticleEffect girl;
	private Image background;
	private Menu menu;
	private Label balloon;
	private float balloonTimer;
	private boolean balloonFirst;
	/**
	 * Bit field read once in createScreen; bit 1 asks for the lose dialog. It is cleared after
	 * that read, so the dialog shows at most once per screen instance.
	 */
	private int flags;
	
	// Every how many seconds a new message shows up?
	private static final float BALLOON_EVERY = 10f;
	/**
	 * Seconds the balloon stays fully visible between its 0.2 s fade-in and 0.2 s fade-out, 5.4 s
	 * in all.
	 */
	private static final float BALLOON_DURATION = 5f;

	/**
	 * Main screen. Displays animated main illustration and the quote bubble.
	 * Flags can be set for particular occurrences.
	 */
	public MainScreen(GdxGame game) {
		super(game);
	}
	public MainScreen(GdxGame game, int flags) {
		super(game);
		this.flags = flags;
	}

	@Override
	public void createScreen() {
		// Balloon. Set timer to 9 seconds, so that 
		// the callout appears after 1 sec instead of 10
		balloonTimer = BALLOON_EVERY - 1f;
		balloonFirst = true;

		background = new Image(Assets.atlas.findRegion("bg/bg"));
		background.setBounds(0, 0, WORLD_WIDTH, WORLD_HEIGHT);
		background.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.buttonDown();
				hideBalloon();
			}
		});
		stage.addActor(background);

		// Sums the five progress values. Level is skills/25 truncated, plus one, clamped to 1..5:
		// 60 gives 2+1 = 3, and any sum of 100 or more gives 5, which also unlocks an achievement.
		double skills = Settings.getInstance().progressAnt +
				Settings.getInstance().progressPro +
				Settings.getInstance().progressInk +
				Settings.getInstance().progressCol +
				Settings.getInstance().progressCha;
		int level = MathUtils.clamp((int) (skills / 25d) + 1, 1, 5);
		if (level == 5)
			game.getResolver().gameServicesUnlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER");

		girl = new ImageWithParticleEffect("girl/0" + level, "particles/sakura_1", "particles/sakura_4");
		girl.getImage().setWidth(WORLD_WIDTH);
		girl.getImage().setScaling(Scaling.fillX);
		girl.getImage().setAlign(Align.bottom);
		girl.getImage().setPosition(0, 0);
		girl.getEffectFront().setPosition(0, 0);
		girl.getEffectBack().setPosition(0, 0);
		girl.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.buttonDown();
				showBalloon();
			}
		});
		girl.setBounds();
		stage.addActor(girl);

		// Menu
		menu = new Menu(game);
		stage.addActor(menu);
		
		// Quote balloon
		balloon = new Label("", Assets.skin(), "balloon");
		balloon.setPosition(60, WORLD_HEIGHT - 500);
		balloon.setWidth(WORLD_WIDTH - 120);
		balloon.setWrap(true);
		balloon.setAlignment(Align.top);
		// Starts transparent. Once this instant action finishes the action list is empty, which
		// showBalloon reads as idle.
		balloon.addAction(Actions.alpha(0));
		stage.addActor(balloon);
		
		// Check flags
		if ((flags & 1) == 1) {
			game.getResolver().showAlertDialog(
					Assets.bundle().get("dialog.lose.title"),
					Assets.bundle().get("dialog.lose.text")
				);
		}
		
		game.getAdHandler().showBanner(true);

		flags = 0;
		
		// Music
		if (Settings.get(Settings.FLAG_MUSIC)) {
			Assets.playGameLoop();
		} else {
			Assets.stopMusic();
		}
	}

	@Override
	public void renderScreen(float delta) {

		// Esc / back button
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
			Assets.vibrate();
			if (menu.getQuestDialog() != null && !menu.getQuestDialog().isClosed()) {
				menu.getQuestDialog().close();
			} else {
				Gdx.app.exit();
			}
        }

		// Balloon
		balloonTimer += delta;
		// While the balloon is busy, showBalloon does nothing and leaves the timer running, so it
		// is retried each frame until the balloon is idle.
		if (balloonTimer >= BALLOON_EVERY) {
			showBalloon();
		}
		
	}

	public void hideBalloon() {
		// Fades only while an action is running. The new fade keeps the list non-empty for 0.2 s,
		// so no new quote can start mid-fade.
		if (balloon.getActions().size > 0) {
			balloon.clearActions();
			balloon.addAction(Actions.sequence(Actions.fadeOut(0.2f)));
		}
	}

	public void showBalloon() {
		if (balloon == null) return;
		// Shows only when idle. Resetting the timer here makes the next automatic quote come 10 s
		// after this one began.
		if (balloon.getActions().size <= 0) {
			balloonTimer = 0f;

			String text;
			if (balloonFirst) {
				balloonFirst = false;
				text = Assets.bundle().get("quote.0");
			} else {
				// Inclusive index 1 to 17; quote.0 is used only for the first balloon of this
				// instance.
				text = Assets.bundle().get("quote." + MathUtils.random(1, 17));
			}
			balloon.setText(text);
			// Lays out first so the glyph height reflects the new wrapped text. The top edge stays
			// at WORLD_HEIGHT - 330: for h = 100, y = WORLD_HEIGHT - 650 and height = 320.
			balloon.layout();
			float h = balloon.getGlyphLayout().height;
			balloon.setHeight(220f + h);
			balloon.setY(WORLD_HEIGHT - 550 - h);

			balloon.addAction(
					Actions.sequence(
							Actions.fadeIn(0.2f),
							Actions.delay(BALLOON_DURATION),
							Actions.fadeOut(0.2f)
					)
			);

		}
	}

}
