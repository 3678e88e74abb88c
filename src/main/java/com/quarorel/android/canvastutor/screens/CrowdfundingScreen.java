/*
 * Builds a scrolling crowdfunding appeal: a title, three wrapped text blocks separated by two
 * tappable images, and OK, Later and No buttons, all inside a full-screen dialog panel. Both
 * images and the OK button open the same campaign page through the game's resolver. Every button
 * ends by replacing this screen with MainScreen. Where a button changes settings, it saves them
 * before the page opens and before the screen switch.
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

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Crowdfunding popup. OK and No both set FLAG_LEFT_RATING. Later sets nothing, so the flag stays
 * unset.
 */
public class CrowdfundingScreen extends MenuScreen {

    public CrowdfundingScreen(GdxGame game) {
        super(game);
    }

    @Override
    public void createScreen() {
        super.createScreen();

        Table scrollTable = new Table();
        scrollTable.padTop(80).padBottom(80);
        scrollTable.defaults().expandX();
        scrollTable.align(Align.top);

        Date todayDate = new Date();
        Date endDate = Utils.stringToDate("2016-06-20");
        Utils.getDateDiff(todayDate, endDate, TimeUnit.DAYS);

        // A single listener instance is attached to both images. Tapping either one opens the
        // campaign page and keeps this screen open.
        ClickListener imgListener = new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                game.getResolver().openUrl("https://campaign.example/at/project/x");
            }
        };

        final TextButton buttonOk = new TextButton(Assets.bundle().get("crowdfunding.yes"), Assets.skin());
        buttonOk.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonOk.isDisabled()) return;
                Assets.buttonDown();
                // The flag is set and saved before the resolver opens the page, so the choice is
                // recorded whatever happens after that handoff.
                Settings.setTrue(Settings.FLAG_LEFT_RATING);
                Settings.save();
                game.getResolver().openUrl("https://campaign.example/at/project/x");
                game.setScreen(new MainScreen(game));
            }
        });
        final TextButton buttonLater = new TextButton(Assets.bundle().get("rating.later"), Assets.skin(), "grey");
        buttonLater.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonLater.isDisabled()) return;
                Assets.buttonDown();
                // Later only leaves the screen; the settings are not touched.
                game.setScreen(new MainScreen(game));
            }
        });
        final TextButton buttonNo = new TextButton(Assets.bundle().get("rating.no"), Assets.skin(), "grey");
        buttonNo.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonLater.isDisabled()) return;
                Assets.buttonDown();
                Settings.setTrue(Settings.FLAG_LEFT_RATING);
                Settings.save();
                game.setScreen(new MainScreen(game));
            }
        });

        final Label title = new Label(Assets.bundle().get("title.crowdfunding"), Assets.skin(), "large");
        title.setAlignment(Align.center);
        // Each text row fills the width, less 50 px margins on each side. That width is what the
        // wrapped labels break lines at.
        scrollTable.add(title).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        final Label crowdfunding1 = new Label(Assets.bundle().get("crowdfunding.1"), Assets.skin());
        crowdfunding1.setWrap(true);
        scrollTable.add(crowdfunding1).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        // Image regions are looked up by name in the shared atlas. Both images are drawn at a
        // fixed 800 by 500 and centred.
        Image imgBox = new Image(Assets.atlas.findRegion("crowdfunding/05"));
        imgBox.addListener(imgListener);
        scrollTable.add(imgBox).width(800).height(500).center().padBottom(50);
        scrollTable.row();

        final Label crowdfunding2 = new Label(Assets.bundle().get("crowdfunding.2"), Assets.skin());
        crowdfunding2.setWrap(true);
        scrollTable.add(crowdfunding2).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        Image imgMock = new Image(Assets.atlas.findRegion("crowdfunding/06"));
        imgMock.addListener(imgListener);
        scrollTable.add(imgMock).width(800).height(500).center().padBottom(50);
        scrollTable.row();

        final Label crowdfunding3 = new Label(Assets.bundle().get("crowdfunding.3"), Assets.skin());
        crowdfunding3.setWrap(true);
        scrollTable.add(crowdfunding3).fillX().padLeft(50).padRight(50).padBottom(50);
        scrollTable.row();

        // The buttons stack as OK, Later, No, with OK the largest at 720x120 and the other two at
        // 480x100.
        scrollTable.add(buttonOk).width(720).height(120).padBottom(45);
        scrollTable.row();
        scrollTable.add(buttonLater).width(480).height(100).padBottom(30);
        scrollTable.row();
        scrollTable.add(buttonNo).width(480).height(100);
        scrollTable.row();

        final Table table = new Table(Assets.skin());
        table.setFillParent(true);
        table.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));

        ScrollPane scrollPane = new ScrollPane(scrollTable);
        // Horizontal scrolling is off and vertical scrolling is on, so the long column scrolls
        // only up and down.
        scrollPane.setScrollingDisabled(true, false);
        table.add(scrollPane).expand().fill();

        stage.addActor(table);
    }

    /**
     * Does no per-frame work and handles no keys, so leaving goes through the three buttons.
     */
    @Override
    public void renderScreen(float delta) {

    }
}
