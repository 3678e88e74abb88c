/*
 * Builds the top bar of the main screen as one row of 250 by 250 cells: a quest button, profile,
 * an optional gallery and settings. The quest button's look depends on whether Settings holds a
 * completed quest for today, and it pulses only when none is found. Clicking it opens a
 * QuestDialog with this Menu as listener. The dialog's completeQuest and cancelQuest callbacks
 * then switch the button off or back on. The other buttons replace the game screen or start a
 * platform activity.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.GenericScreen;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.screens.ProfileScreen;
import com.quarorel.android.canvastutor.screens.SettingsScreen;

import java.util.Date;

public class Menu extends Table implements QuestDialog.QuestCompletedListener {

    private QuestDialog questDialog;
    private GdxGame game;
    private CompletedQuest completedQuest;
    private Image buttonQuest;

    public Menu(final GdxGame game) {
        super(Assets.skin());
        this.game = game;

        // Null means no quest for the current date is recorded as done; this picks both the
        // starting image and whether it pulses.
        completedQuest = Settings.getCompletedQuest(new Date());

        // The strip is 250 high and spans the world width, with its bottom edge at WORLD_HEIGHT
        // minus 275, leaving a 25 unit margin above it.
        this.setBounds(
                0,
                GenericScreen.WORLD_HEIGHT - 250 - 25,
                GenericScreen.WORLD_WIDTH,
                250);
        this.defaults().space(10).width(250).height(250);

        // Quest button
        buttonQuest = new Image(Assets.atlas.findRegion(completedQuest == null ? "menu-quest" : "menu-quest-disabled"));
        // The origin is the centre of the 250 by 250 cell, so the scale pulse grows and shrinks
        // around the middle of the image.
        buttonQuest.setOrigin(125, 125);
        if (completedQuest == null) {
            buttonQuest.addAction(Actions.forever(
                    Actions.sequence(
                            Actions.scaleTo(1.1f, 1.1f, 1f, Interpolation.sine),
                            Actions.scaleTo(0.9f, 0.9f, 1f, Interpolation.sine))));
        }
        buttonQuest.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                // A new dialog is built on every click, replacing the one that getQuestDialog and
                // completeQuest use.
                questDialog = new QuestDialog(game, new Date(), Menu.this);
                questDialog.show(getStage());
            }
        });
        add(buttonQuest);

        // Profile
        final Button buttonProfile = new Button(Assets.skin(), "profile");
        buttonProfile.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonProfile.isDisabled()) return;
                Assets.buttonDown();
                game.setScreen(new ProfileScreen(game));
            }
        });
        add(buttonProfile);

        // Gallery (only on platform 0)
        if (game.getPlatform() == 0) {
            // Reached only when getPlatform returns 0; on any other value the row has three
            // buttons.
            final Button buttonGallery = new Button(Assets.skin(), "gallery");
            buttonGallery.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (buttonGallery.isDisabled()) return;
                    Assets.buttonDown();
                    game.getResolver().startActivity("com.quarorel.android.canvastutor.HistoryActivity");
                }
            });
            add(buttonGallery);
        }

        // Settings
        final Button buttonOptions = new Button(Assets.skin(), "settings");
        buttonOptions.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonOptions.isDisabled()) return;
                Assets.buttonDown();
                game.setScreen(new SettingsScreen(game));
            }
        });
        add(buttonOptions);

        row();
    }

    public QuestDialog getQuestDialog() { return questDialog; }

    @Override
    public void completeQuest(Date date) {
        questButtonOff();
        // The dialog is raised first and the success actor added afterwards, so QuestSuccess is
        // drawn above it. getStage must be non-null, which holds while the Menu is on a stage.
        questDialog.toFront();
        getStage().addActor(new QuestSuccess(game, date));
    }

    @Override
    public void cancelQuest(Date date) {
        questButtonOn();
    }

    @Override
    public void completeTutorial(String tutorialId) {
    }

    @Override
    public void cancelTutorial(String tutorialId) {
    }

    public void questButtonOn() {
        buttonQuest.clearActions();
        // This pulse uses 0.66 seconds per step instead of the constructor's one second, so a
        // re-enabled button pulses faster.
        buttonQuest.addAction(Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.66f, Interpolation.sine),
                        Actions.scaleTo(0.9f, 0.9f, 0.66f, Interpolation.sine))));
        buttonQuest.setDrawable(new TextureRegionDrawable(Assets.atlas.findRegion("menu-quest")));
    }

    public void questButtonOff() {
        buttonQuest.clearActions();
        // clearActions stops the pulse at whatever scale it had reached, so the scale is reset to
        // 1 explicitly.
        buttonQuest.setScale(1f, 1f);
        buttonQuest.setDrawable(new TextureRegionDrawable(Assets.atlas.findRegion("menu-quest-disabled")));
    }
}
