/*
 * Lists the tutorial packs as TutorialItem widgets, one per Settings tutorial flag, with thin
 * horizontal separators between them, in a vertically scrolling dialog. Each item gets the game, a
 * four-letter code and its flag, and TutorialItem decides what it shows and does. Building the
 * screen clears the new-tutorials badge flag. Back or Escape closes an open quest dialog, or else
 * returns to ProfileScreen.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.scene2d.widgets.TutorialItem;
import com.quarorel.games.lib.utils.Utils;

/**
 * Tutorial shop screen.
 */
public class TutorialShopScreen extends MenuScreen {

    /**
     * Constructor.
     *
     * @param game Game instance.
     */
    public TutorialShopScreen(GdxGame game) {
        super(game,  Assets.bundle().get("title.tutorialshop"));
    }

    /**
     * Create screen.
     */
    @Override
    public void createScreen() {
        super.createScreen();

        Table table = new Table(Assets.skin());

        table.padTop(80).padBottom(80);
        // Every row gets 20 bottom padding, so each separator sits 20 below its item and each item
        // 20 below its separator.
        table.defaults().expandX().padBottom(20);
        table.align(Align.top);

        // One region is built from the color and resized to 600×3, and every separator Image below
        // shares it. An Image's preferred size follows its region, so each line is 600 by 3.
        TextureRegion separatorRegion = Utils.createTextureRegionPixel(Color.valueOf("a4b9c9"));
        separatorRegion.setRegionWidth(600);
        separatorRegion.setRegionHeight(3);

        // These calls set the on-screen order. Adding a pack means adding another item plus a
        // separator between it and its neighbour.
        table.add(new TutorialItem(game, "FACE", Settings.FLAG_TUTORIAL_FACE));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "FBOD", Settings.FLAG_TUTORIAL_FEMALE_BODY));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "MBOD", Settings.FLAG_TUTORIAL_MALE_BODY));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "HAIR", Settings.FLAG_TUTORIAL_HAIR));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "HAND", Settings.FLAG_TUTORIAL_HAND));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "CLTH", Settings.FLAG_TUTORIAL_CLOTHING));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "FNCR", Settings.FLAG_TUTORIAL_FANTASY_CREATURES));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "CHIB", Settings.FLAG_TUTORIAL_CHIBI));
        table.row();
        table.add(new Image(separatorRegion));
        table.row();
        table.add(new TutorialItem(game, "EXPR", Settings.FLAG_TUTORIAL_EXPRESSIONS));
        table.row();


        Table dialogTable = new Table(Assets.skin());
        dialogTable.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));
        // These are the same bounds as the settings dialog: 1500 tall, running from 900 below the
        // vertical center to 600 above it.
        dialogTable.setBounds(0, WORLD_HEIGHT / 2 - 900, WORLD_WIDTH, 1500);

        ScrollPane pane = new ScrollPane(table);
        pane.setScrollingDisabled(true, false);

        dialogTable.add(pane).expand().fill();

        stage.addActor(dialogTable);

        // clear the tutorial shop badge flag
        Settings.setFalse(Settings.FLAG_NEW_TUTORIALS);
    }

    /**
     * Render screen.
     *
     * @param delta Time.
     */
    @Override
    public void renderScreen(float delta) {
        // Returns to ProfileScreen rather than MainScreen, after first closing any open quest
        // dialog. isKeyJustPressed makes it fire once per key press.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Assets.buttonDown();
            if (menu.getQuestDialog() != null && !menu.getQuestDialog().isClosed())
                menu.getQuestDialog().close();
            else game.setScreen(new ProfileScreen(game));
        }
    }

}
