/*
 * Shows a one-page tutorial as a vertically scrolling column: a title, a header image, wrapped
 * text blocks, a list of five StatBonus widgets, a second image and a confirm button, all inside a
 * full-screen dialog panel. It reads and writes no settings. Both the confirm button and the Back
 * or Escape key leave for MainScreen.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.scene2d.widgets.StatBonus;

public class FirstTimeScreen extends MenuScreen {

    public FirstTimeScreen(GdxGame game) {
        super(game);
    }

    @Override
    public void createScreen() {
        super.createScreen();

        Table scrollTable = new Table();
        scrollTable.padTop(80).padBottom(80);
        scrollTable.defaults().expandX();
        scrollTable.align(Align.top);

        // The title and every text block are centred and fill the width, less 50 px margins on
        // each side. The text blocks also wrap within that width.
        final Label lTutorial = new Label(Assets.bundle().get("title.tutorial"), Assets.skin(), "large");
        lTutorial.setAlignment(Align.center);
        scrollTable.add(lTutorial).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        // The header image takes a fixed 512 square, centred.
        final Image imgHeader = new Image(Assets.atlas.findRegion("extra/02"));
        scrollTable.add(imgHeader).width(512).height(512).center();
        scrollTable.row();

        final Label lTutorial1 = new Label(Assets.bundle().get("tutorial.1"), Assets.skin());
        lTutorial1.setAlignment(Align.center);
        lTutorial1.setWrap(true);
        scrollTable.add(lTutorial1).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        final Label lTutorial2 = new Label(Assets.bundle().get("tutorial.2"), Assets.skin());
        lTutorial2.setAlignment(Align.center);
        lTutorial2.setWrap(true);
        scrollTable.add(lTutorial2).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();
        // Five StatBonus rows: the first argument steps from 0 to 4 and the second stays at 0.
        // Each row is 80 high and left-aligned at 100 px, and the last adds the 50 px gap before
        // the next text.
        scrollTable.add(new StatBonus(0, 0)).height(80).left().padLeft(100);
        scrollTable.row();
        scrollTable.add(new StatBonus(1, 0)).height(80).left().padLeft(100);
        scrollTable.row();
        scrollTable.add(new StatBonus(2, 0)).height(80).left().padLeft(100);
        scrollTable.row();
        scrollTable.add(new StatBonus(3, 0)).height(80).left().padLeft(100);
        scrollTable.row();
        scrollTable.add(new StatBonus(4, 0)).height(80).left().padLeft(100).padBottom(50);
        scrollTable.row();

        final Label lTutorial3 = new Label(Assets.bundle().get("tutorial.3"), Assets.skin());
        lTutorial3.setAlignment(Align.center);
        lTutorial3.setWrap(true);
        scrollTable.add(lTutorial3).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        // The second image is drawn at a fixed 800 by 560 and centred.
        final Image imgPinch = new Image(Assets.atlas.findRegion("extra/04"));
        scrollTable.add(imgPinch).width(800).height(560).center();
        scrollTable.row();

        final Label lTutorial4 = new Label(Assets.bundle().get("tutorial.4"), Assets.skin());
        lTutorial4.setAlignment(Align.center);
        lTutorial4.setWrap(true);
        scrollTable.add(lTutorial4).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        final Label lTutorial5 = new Label(Assets.bundle().get("tutorial.5"), Assets.skin());
        lTutorial5.setAlignment(Align.center);
        lTutorial5.setWrap(true);
        scrollTable.add(lTutorial5).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();


        // Uses the skin's confirm style. The isDisabled check below makes a disabled button do
        // nothing when tapped.
        final Button completeButton = new Button(Assets.skin(), "confirm");
        completeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (completeButton.isDisabled()) return;
                Assets.buttonDown();
                game.setScreen(new MainScreen(game));
            }
        });
        // A square 250 cell that forms the last row of the scrolling column.
        scrollTable.add(completeButton).width(250).height(250).center();
        scrollTable.row();


        // The outer table fills the stage and draws the dialog nine-patch behind the scroll pane.
        final Table table = new Table(Assets.skin());
        table.setFillParent(true);
        table.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));

        ScrollPane scrollPane = new ScrollPane(scrollTable);
        // Horizontal scrolling is disabled and vertical scrolling is enabled.
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane).expand().fill();

        stage.addActor(table);

    }

    @Override
    public void renderScreen(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            // Back and Escape vibrate here instead of playing the button sound, then go to
            // MainScreen just as the confirm button does.
            Assets.vibrate();
            game.setScreen(new MainScreen(game));
        }
    }
}
