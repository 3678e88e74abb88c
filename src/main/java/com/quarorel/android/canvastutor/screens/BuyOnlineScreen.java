/*
 * Builds a vertically scrolling purchase prompt: a title, two wrapped text blocks around a
 * tappable header image, and OK and No buttons, all inside a full-screen dialog panel. Building
 * the screen stamps today's date into the settings and saves it, so the prompt counts as shown
 * before the user picks anything. The image and the OK button both open the same shop page through
 * the game's resolver. OK and No then replace this screen with MainScreen, while the Back and
 * Escape keys lead to SettingsScreen instead.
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

public class BuyOnlineScreen extends MenuScreen {

    public BuyOnlineScreen(GdxGame game) {
        super(game);
    }

    @Override
    public void createScreen() {
        super.createScreen();

        // Settings is a shared instance. The date stamp below is written before any widget exists
        // and is saved at once, so leaving by any route keeps it.
        final Settings settings = Settings.getInstance();

        settings.lastPopupDate = Utils.getTodayDate();
        Settings.save();

        Table scrollTable = new Table();
        scrollTable.padTop(80).padBottom(80);
        scrollTable.defaults().expandX();
        scrollTable.align(Align.top);

        // Tap handler for the header image. It opens the shop page but keeps this screen open,
        // unlike the OK button.
        ClickListener imgListener = new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                game.getResolver().openUrl("http://www.shop.example/prodotto/canvas");
            }
        };

        final TextButton buttonOk = new TextButton(Assets.bundle().get("crowdfunding.yes"), Assets.skin());
        buttonOk.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Makes a disabled OK button do nothing when tapped, with no sound, no page and no
                // screen change.
                if (buttonOk.isDisabled()) return;
                Assets.buttonDown();
                game.getResolver().openUrl("http://www.shop.example/prodotto/canvas");
                game.setScreen(new MainScreen(game));
            }
        });
        final TextButton buttonNo = new TextButton(Assets.bundle().get("rating.no"), Assets.skin(), "grey");
        buttonNo.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                // Only the No button sets FLAG_OPENED_SHOP. OK and Back leave it unset. It is saved
                // immediately, before the screen switch.
                Settings.setTrue(Settings.FLAG_OPENED_SHOP);
                Settings.save();
                game.setScreen(new MainScreen(game));
            }
        });

        final Label title = new Label(Assets.bundle().get("title.buy"), Assets.skin(), "large");
        title.setAlignment(Align.center);
        // Text rows fill the width, less 50 px margins on each side. The wrapped labels below rely
        // on fillX, which gives them a width to break lines at.
        scrollTable.add(title).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        final Label buy1 = new Label(Assets.bundle().get("buy.1"), Assets.skin());
        buy1.setWrap(true);
        scrollTable.add(buy1).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        Image imgBox = new Image(Assets.atlas.findRegion("crowdfunding/header_canvas"));
        imgBox.addListener(imgListener);
        // The image is drawn at a fixed 800 by 500 and centred. Tapping it runs imgListener.
        scrollTable.add(imgBox).width(800).height(500).center().padBottom(50);
        scrollTable.row();

        final Label buy2 = new Label(Assets.bundle().get("buy.2"), Assets.skin());
        buy2.setWrap(true);
        scrollTable.add(buy2).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        // OK is larger than No (720x120 against 480x100), with 45 px between them.
        scrollTable.add(buttonOk).width(720).height(120).padBottom(45);
        scrollTable.row();
        scrollTable.add(buttonNo).width(480).height(100);
        scrollTable.row();

        final Table table = new Table(Assets.skin());
        table.setFillParent(true);
        table.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));

        // Horizontal scrolling is off and vertical scrolling is on, so the column scrolls up and
        // down when its rows are taller than the screen.
        ScrollPane scrollPane = new ScrollPane(scrollTable);
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane).expand().fill();

        stage.addActor(table);

    }

    @Override
    public void renderScreen(float delta) {

        // Checked every frame. isKeyJustPressed reports a press only once, so holding the key does
        // not create repeated SettingsScreen instances.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Assets.buttonDown();
            game.setScreen(new SettingsScreen(game));
        }

    }

}
