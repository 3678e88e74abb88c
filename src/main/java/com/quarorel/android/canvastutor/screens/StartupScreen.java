/*
 * Shows an info dialog with a title, three wrapped text blocks, a banner image, a tappable page
 * image and an OK button that goes to MainScreen. On build it writes today's date into
 * Settings.lastPopupDate and saves, so the date is recorded as soon as the screen is created, not
 * when OK is pressed. The content scrolls vertically inside a full-screen nine-patch dialog.
 * renderScreen is empty, so back and Escape are not handled and OK is the only shown way out.
 */
package com.quarorel.android.canvastutor.screens;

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

/**
 * Startup dialog.
 */
public class StartupScreen extends MenuScreen {

    /**
     * Constructor.
     *
     * @param game Game instance.
     */
    public StartupScreen(GdxGame game) {
        super(game);
    }

    /**
     * Create screen.
     */
    @Override
    public void createScreen() {
        super.createScreen();

        Settings.getInstance().lastPopupDate = Utils.getTodayDate();
        Settings.save();

        // No skin is passed because only ready-made actors are added, never raw strings, which
        // would need one.
        Table table = new Table();

        table.padTop(80).padBottom(80);
        table.defaults().expandX();
        table.align(Align.top);

        TextButton okButton = new TextButton(Assets.bundle().get("general.ok"), Assets.skin());
        okButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                game.setScreen(new MainScreen(game));
            }
        });

        Label titleLabel = new Label(Assets.bundle().get("title.startup"), Assets.skin(), "large");
        titleLabel.setAlignment(Align.center);

        table.add(titleLabel).fillX().padLeft(50).padRight(50).padBottom(50);
        table.row();

        Label firstLabel = new Label(Assets.bundle().get("startup.1"), Assets.skin());
        // Wrapping together with fillX lets the label take the table width minus the 50-unit side
        // pads and break into lines instead of widening the table.
        firstLabel.setWrap(true);
        table.add(firstLabel).fillX().padLeft(50).padRight(50).padBottom(50);
        table.row();

        Image canvasImage = new Image(Assets.atlas.findRegion("crowdfunding/05"));
        table.add(canvasImage).width(800).height(500).center().padBottom(50);
        table.row();

        Label secondLabel = new Label(Assets.bundle().get("startup.2"), Assets.skin());
        secondLabel.setWrap(true);
        table.add(secondLabel).fillX().padLeft(50).padRight(50).padBottom(50);
        table.row();

        Image facebookImage = new Image(Assets.atlas.findRegion("facebook"));
        facebookImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                // This is the same page call as the settings banner, and it does not change
                // screens, so the dialog stays open.
                game.getResolver().facebookShowPage("exampleartistpage");
            }
        });
        table.add(facebookImage).width(250).height(250).center().padBottom(50);
        table.row();

        Label thirdLabel = new Label(Assets.bundle().get("startup.3"), Assets.skin());
        thirdLabel.setWrap(true);
        table.add(thirdLabel).fillX().padLeft(50).padRight(50).padBottom(50);
        table.row();

        table.add(okButton).width(720).height(120).padBottom(45);
        table.row();

        Table dialogTable = new Table(Assets.skin());
        // Unlike the settings and shop dialogs with fixed bounds, this one fills its whole parent.
        dialogTable.setFillParent(true);
        dialogTable.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));

        ScrollPane pane = new ScrollPane(table);
        pane.setScrollingDisabled(true, false);

        dialogTable.add(pane).expand().fill();

        stage.addActor(dialogTable);
    }

    /**
     * Render screen.
     *
     * @param delta Time.
     */
    @Override
    public void renderScreen(float delta) {
    }
}
