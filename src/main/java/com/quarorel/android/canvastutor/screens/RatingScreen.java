/*
 * Asks the user to rate the app in a full-screen scrolling dialog. It uses MenuScreen's no-title
 * constructor, so it has no menu and its back handling never touches one. Opening the screen
 * records today's date as the last rating prompt and saves it at once. The accept button stores
 * the left-rating flag, calls the resolver's googlePlayRating, then returns to MainScreen. The
 * later button only returns, leaving the flag unset.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.games.lib.utils.Utils;

public class RatingScreen extends MenuScreen {

	public RatingScreen(GdxGame game) {
		super(game);
	}
	
	@Override
	public void createScreen() {
		super.createScreen();

		// Saved on creation, so the date counts even if the user leaves without choosing.
		Settings.getInstance().lastRatingPopupDate = Utils.getTodayDate();
		Settings.save();

		Table table = new Table();
		table.padTop(80f).padBottom(80f);
		table.defaults().expandX();
		table.align(Align.top);
		
		TextButton buttonOk = new TextButton(Assets.bundle().get("rating.yes"), Assets.skin());		
		buttonOk.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (buttonOk.isDisabled()) return;
				Assets.buttonDown();
				// FLAG_LEFT_RATING is saved before the rating call, so it persists even if that call takes
				// the user out of the app.
				Settings.setTrue(Settings.FLAG_LEFT_RATING);
				Settings.save();
				game.getResolver().googlePlayRating();
				game.setScreen(new MainScreen(game));
			};
		});	
		TextButton buttonLater = new TextButton(Assets.bundle().get("rating.later"), Assets.skin());		
		buttonLater.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (buttonLater.isDisabled()) return;
				Assets.buttonDown();
				game.setScreen(new MainScreen(game));
			};
		});
		
		Label ratingLabel = new Label(Assets.bundle().get("title.rating"), Assets.skin(), "large");
		ratingLabel.setAlignment(Align.center);
		table.add(ratingLabel).fillX().padLeft(50f).padRight(50f).padBottom(50f);
		table.row();
		// Column from top to bottom: title, 512×512 image, 400-tall message, then the two 720×120
		// buttons.
		table.add(new Image(Assets.atlas.findRegion("extra/03"))).width(512).height(512).center();
		table.row();
		Label messageLabel = new Label(Assets.bundle().get("message.rating"), Assets.skin());
		messageLabel.setAlignment(Align.center);
		table.add(messageLabel).height(400f).padBottom(45f);
		table.row();
		table.add(buttonOk).width(720f).height(120f).padBottom(45f);
		table.row();
		table.add(buttonLater).width(720f).height(120f);
		table.row();
		
		Table dialogTable = new Table(Assets.skin());		
		dialogTable.setFillParent(true);
		dialogTable.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));
		ScrollPane scrollPane = new ScrollPane(table);
		// Horizontal scrolling is off and vertical is on, so content taller than the screen can
		// still be reached.
		scrollPane.setScrollingDisabled(true, false);
		// The scroll pane expands to fill the dialog table, which fills the stage.
		dialogTable.add(scrollPane).expand().fill();
		stage.addActor(dialogTable);
	}

	@Override
	public void renderScreen(float delta) {
		// Esc / back button
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
			Assets.vibrate();
        	// Goes to SettingsScreen, not MainScreen as both buttons do.
        	game.setScreen(new SettingsScreen(game));
		}			
	}
}
