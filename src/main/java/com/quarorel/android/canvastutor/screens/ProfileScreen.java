/*
 * Profile hub with four 300×300 buttons set in a diamond around the screen centre. Each button
 * opens another screen or, for achievements, the platform achievements view. A new-tutorials badge
 * is added over the tutorial button when that setting is on. Back or Escape closes an open quest
 * dialog first, otherwise returns to the main screen.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.Settings;

public class ProfileScreen extends MenuScreen {

	public ProfileScreen(GdxGame game) {
		super(game, Assets.bundle().get("title.profile"));
	}

	@Override
	public void createScreen() {
		super.createScreen();

		Button buttonCalendar = new Button(Assets.skin(), "calendar");
		// Top of the diamond: centred horizontally, spanning WORLD_HEIGHT/2+100 to +400.
		buttonCalendar.setBounds(WORLD_WIDTH / 2 - 150, WORLD_HEIGHT / 2 + 100, 300, 300);
		buttonCalendar.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks are ignored while the button is disabled; each button here repeats this
				// check.
				if (buttonCalendar.isDisabled()) return;
				Assets.buttonDown();
				game.setScreen(new CalendarScreen(game));
			}
		});
		stage.addActor(buttonCalendar);

		Button buttonProgress = new Button(Assets.skin(), "progress");
		buttonProgress.setBounds(WORLD_WIDTH / 2 + 100, WORLD_HEIGHT / 2 - 250, 300, 300);
		buttonProgress.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (buttonProgress.isDisabled()) return;
				Assets.buttonDown();
				game.setScreen(new ProgressScreen(game));
			}
		});
		stage.addActor(buttonProgress);

		Button buttonTutorial = new Button(Assets.skin(), "extra");
		// Left point of the diamond, mirrored by the progress button at W/2+100. Both span H/2-250
		// to H/2+50.
		buttonTutorial.setBounds(WORLD_WIDTH / 2 - 400, WORLD_HEIGHT / 2 - 250, 300, 300);
		buttonTutorial.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (buttonTutorial.isDisabled()) return;
				Assets.buttonDown();
				game.setScreen(new TutorialShopScreen(game));
			}
		});
		stage.addActor(buttonTutorial);
		// FLAG_NEW_TUTORIALS shows a badge straddling the top edge of the tutorial button, which spans
		// W/2-400 to W/2-100.
		if (Settings.get(Settings.FLAG_NEW_TUTORIALS)) {
			Image newImage = new Image(Assets.atlas.findRegion("badge-new"));
			// Added after the button, so it draws on top. It spans H/2-40 to H/2+60, crossing the
			// button's top at H/2+50, and x from W/2-210 to W/2-82.
			newImage.setBounds(WORLD_WIDTH / 2 - 210, WORLD_HEIGHT / 2 - 40, 128, 100);
			stage.addActor(newImage);
		}

		Button buttonAchievements = new Button(Assets.skin(), "achievements");
		buttonAchievements.setBounds(WORLD_WIDTH / 2 - 150, WORLD_HEIGHT / 2 - 600, 300, 300);
		buttonAchievements.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (buttonAchievements.isDisabled()) return;
				Assets.buttonDown();
				// Platform 0 opens the achievements view; any other value shows the
				// dialog.androidonly alert instead.
				if (game.getPlatform() == 0) {
					game.getResolver().gameServicesShowAchievements();
				} else {
					game.getResolver().showAlertDialog(
							Assets.bundle().get("dialog.androidonly.title"),
							Assets.bundle().get("dialog.androidonly.text"));
				}
			}
		});
		stage.addActor(buttonAchievements);

	}

	@Override
	public void renderScreen(float delta) {

		// Esc / back button
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
			Assets.buttonDown();
			if (menu.getQuestDialog() != null && !menu.getQuestDialog().isClosed()) {
				menu.getQuestDialog().close();
			} else {
				// A fresh MainScreen with no flags, so no lose dialog appears.
				game.setScreen(new MainScreen(game));
			}
        }

	}

}
