/*
 * Base for secondary screens. It lays a full-size background and, unless built with the game-only
 * constructor, adds the shared menu and an upper-cased title placed 150 units below the menu's y.
 * It then shows the banner and starts or stops music according to the music setting.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.GenericScreen;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.scene2d.widgets.Menu;

public abstract class MenuScreen extends GenericScreen {
	protected Image background;
	protected String title;
	protected Menu menu;
	private boolean hideAll;

	public MenuScreen(GdxGame game) {
		super(game);
		// Only this constructor sets hideAll, so the menu and title are skipped and menu stays
		// null. Subclasses built this way must not use menu.
		hideAll = true;
	}
	public MenuScreen(GdxGame game, String title) {
		super(game);
		this.title = title;
	}

	@Override
	public void createScreen() {
		background = new Image(Assets.atlas.findRegion("bg/bg"));
		background.setBounds(0, 0, WORLD_WIDTH, WORLD_HEIGHT);
		stage.addActor(background);

		if (!hideAll) {
			menu = new Menu(game);
			stage.addActor(menu);

			Label titleLabel = new Label(title.toUpperCase(), Assets.skin(), "large");

			titleLabel.setPosition(0, menu.getY() - 150);
			titleLabel.setWidth(WORLD_WIDTH);
			titleLabel.setAlignment(Align.center);
			stage.addActor(titleLabel);
		}
		
		game.getAdHandler().showBanner(true);
		
		// Music
		if (Settings.get(Settings.FLAG_MUSIC)) {
			Assets.playGameLoop();
		} else {
			Assets.stopMusic();
		}

	}

}
