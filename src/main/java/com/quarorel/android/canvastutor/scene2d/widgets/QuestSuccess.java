/*
 * Shows a full-screen celebration overlay for a stored completed quest, looked up either by
 * tutorial code or by date. init() stacks a tinted, fading background, an inner group holding the
 * title text and the photo prompt, and an animated medal. Tapping the background or the medal
 * removes the whole overlay. When getPlatform() returns 0, a photo button starts the camera
 * activity with the completion's bundle data and also removes the overlay.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.GenericScreen;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.games.lib.utils.Utils;

import java.util.Date;

public class QuestSuccess extends Group {

    private final GdxGame game;
    /**
     * Looked up once in the constructor; only the photo button reads it.
     */
    private final CompletedQuest completedQuest;

    public QuestSuccess(GdxGame game, String tutorialCode) {
        this.game = game;
        this.completedQuest = Settings.getCompletedTutorial(tutorialCode);
        init();
    }

    public QuestSuccess(GdxGame game, Date date) {
        this.game = game;
        this.completedQuest = Settings.getCompletedQuest(date);
        init();
    }

    private void init() {
        TextureRegion pixel = Utils.createTextureRegionPixel(Color.valueOf("2b1528"));
        Image bg = new Image(pixel);
        bg.setBounds(0, 0, GenericScreen.WORLD_WIDTH, GenericScreen.WORLD_HEIGHT);
        // Fades from transparent to 75 percent opacity over half a second, so the screen behind
        // stays partly visible.
        bg.addAction(Actions.sequence(Actions.alpha(0f), Actions.alpha(0.75f, 0.5f, Interpolation.exp5In)));
        bg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                remove();
            }
        });
        addActor(bg);

        Group group = new Group();
        addActor(group);
        // The instant alpha(0) runs alongside the fade-in, so the group starts transparent and
        // reaches full opacity after 0.5 seconds.
        group.addAction(Actions.parallel(Actions.alpha(0f), Actions.fadeIn(0.5f, Interpolation.exp10In)));

        Label completedLabel = new Label(Assets.bundle().get("quest.completed"), Assets.skin(), "white");
        // Positions are offsets from the screen centre: the 800-wide title starts 400 left of
        // centre, which centres it, and sits 550 above centre.
        completedLabel.setPosition(GenericScreen.WORLD_WIDTH / 2 - 400, GenericScreen.WORLD_HEIGHT / 2 + 550);
        completedLabel.setWidth(800);
        completedLabel.setAlignment(Align.center);
        completedLabel.setFontScale(1.25f);
        group.addActor(completedLabel);

        Image medal = new Image(Assets.atlas.findRegion("extra/03"));
        medal.setSize(800, 800);
        // The 800 by 800 medal spans from 300 below centre to 500 above it.
        medal.setPosition(GenericScreen.WORLD_WIDTH / 2 - 400, GenericScreen.WORLD_HEIGHT / 2 - 300);
        medal.setOrigin(Align.center);
        // Starts transparent, turned by -30 degrees and at quarter scale around its centre, then
        // over 0.5 seconds fades in, turns back to 0 degrees and grows to full size.
        medal.addAction(Actions.parallel(Actions.alpha(0f), Actions.fadeIn(0.5f, Interpolation.exp10In), Actions.rotateBy(-30f), Actions.rotateBy(30f, 0.5f, Interpolation.exp5In), Actions.scaleTo(0.25f, 0.25f), Actions.scaleTo(1f, 1f, 0.5f, Interpolation.exp5In)));
        // Added to this overlay rather than to the inner group, so the medal runs its own fade
        // instead of the group's.
        addActor(medal);
        medal.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                remove();
            }
        });

        if (game.getPlatform() == 0) {
            Label cameraLabel = new Label(Assets.bundle().get("quest.camera"), Assets.skin(), "small-white");
            cameraLabel.setPosition(GenericScreen.WORLD_WIDTH / 2 - 400, GenericScreen.WORLD_HEIGHT / 2 - 350);
            cameraLabel.setWidth(800);
            cameraLabel.setAlignment(Align.center);
            group.addActor(cameraLabel);

            final Button buttonPhoto = new Button(Assets.skin(), "photo");
            // The 250 by 250 button is centred horizontally and spans from 600 to 350 below
            // centre, directly under the label placed 350 below centre.
            buttonPhoto.setBounds(GenericScreen.WORLD_WIDTH / 2 - 125, GenericScreen.WORLD_HEIGHT / 2 - 600, 250, 250);
            buttonPhoto.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (buttonPhoto.isDisabled()) return; // ignore clicks while the button is disabled
                    Assets.buttonDown();
                    game.getResolver().startActivity("com.quarorel.android.canvastutor.CameraActivity", completedQuest.getBundleData());
                    remove();
                }
            });
            group.addActor(buttonPhoto);
        } else {
            // Other platforms get only a wrapped hint text, with no button.
            Label cameraLabel = new Label(Assets.bundle().get("quest.camera.desktop"), Assets.skin(), "small-white");
            cameraLabel.setPosition(GenericScreen.WORLD_WIDTH / 2 - 400, GenericScreen.WORLD_HEIGHT / 2 - 350);
            cameraLabel.setWidth(800);
            cameraLabel.setAlignment(Align.center);
            cameraLabel.setWrap(true);
            group.addActor(cameraLabel);
        }

        Assets.playSound(Assets.SoundCode.QUEST_COMPLETE);
    }
}
