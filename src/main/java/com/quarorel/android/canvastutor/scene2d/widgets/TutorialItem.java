/*
 * A fixed 720x256 list entry for one tutorial: title on the left, the day's icon on the right, and
 * a download badge while the tutorial's flag is unset. Tapping opens a TutorialDialog with this
 * item as its listener; a reported completion adds a QuestSuccess actor to the stage, and the
 * other callbacks do nothing.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.Quest;

import java.util.Date;

public class TutorialItem extends Group implements QuestDialog.QuestCompletedListener {

	private static final float WIDTH = 720;
	private static final float HEIGHT = 256;
	private final GdxGame game;
	private final String code;
	private final int flag;

	public TutorialItem(final GdxGame game, final String code, final int flag) {
		this.game = game;
		this.code = code;
		this.flag = flag;

		// The tutorial's day number selects the atlas icon; e.g. day 3 uses "tutorial-icon-3".
		int day = Quest.getTutorialDayByCode(code);

		Label title = new Label(Assets.bundle().get("tutorial." + code + ".title"), Assets.skin());
		title.setBounds(0, 0, 464, HEIGHT);
		title.setWrap(true);
		title.setAlignment(Align.center);
		addActor(title);

		Image image = new Image(Assets.atlas.findRegion("tutorial-icon-" + day));
		image.setBounds(464, 0, 256, HEIGHT);
		addActor(image);
	
		if (!Settings.get(flag)) {
			Image dl = new Image(Assets.atlas.findRegion("badge-download"));
			dl.setBounds(630, 181, 90, 75);
			addActor(dl);
		}

		// Keeps the current position and sets the size, so clicks anywhere in the 720x256 area
		// reach the listener.
		setBounds(getX(), getY(), WIDTH, HEIGHT);
		
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Assets.buttonDown();
				
				// Passing this item as listener makes completeTutorial below run when the dialog's
				// long press finishes.
				TutorialDialog tutorialDialog = new TutorialDialog(game, code, flag, TutorialItem.this);
				// Clicks only arrive while the item is on a stage, so getStage() is set here.
				tutorialDialog.show(getStage());
			}
		});
	}

	@Override
	public void completeTutorial(String code) {
		QuestSuccess questSuccess = new QuestSuccess(game, code);
		getStage().addActor(questSuccess);
	}

	@Override
	public void cancelTutorial(String code) {}

	@Override
	public void completeQuest(Date date) {}

	@Override
	public void cancelQuest(Date date) {}
}
