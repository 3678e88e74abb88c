/*
 * Shows the five progress values as ProgressBar rows, indices 0 to 4, in the same order MainScreen
 * sums them for the level. The rows sit in a nine-patch dialog table under the inherited menu and
 * title. Back or Escape closes an open quest dialog first, otherwise returns to ProfileScreen.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.scene2d.widgets.ProgressBar;

public class ProgressScreen extends MenuScreen {
	private static final float BAR_SIZE = 900f;

	public ProgressScreen(GdxGame game) {
		super(game, Assets.bundle().get("title.progress"));
	}

	@Override
	public void createScreen() {
		super.createScreen();

		Table table = new Table(Assets.skin());
		table.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));
		// The table runs from WORLD_HEIGHT/2 - 900 up to WORLD_HEIGHT/2 + 600, 1500 units tall,
		// across the full width.
		table.setBounds(0, WORLD_HEIGHT / 2 - BAR_SIZE, WORLD_WIDTH, 1500f);
		stage.addActor(table);

		table.add(new ProgressBar(0, Settings.getInstance().progressAnt));
		// Each row() ends the row, so the bars stack one per line.
		table.row();		
		table.add(new ProgressBar(1, Settings.getInstance().progressPro));
		table.row();		
		table.add(new ProgressBar(2, Settings.getInstance().progressInk));
		table.row();		
		table.add(new ProgressBar(3, Settings.getInstance().progressCol));
		table.row();		
		table.add(new ProgressBar(4, Settings.getInstance().progressCha));
		table.row();		

	}

	@Override
	public void renderScreen(float delta) {

		// Esc / back button
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
			Assets.buttonDown();
			if (menu.getQuestDialog() != null && !menu.getQuestDialog().isClosed()) {
				menu.getQuestDialog().close();
			} else {
				game.setScreen(new ProfileScreen(game));
			}
        }

	}

}
