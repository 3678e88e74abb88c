/*
 * Builds the settings menu as one scrollable dialog. It holds banner images that open other
 * screens or an external page, ON/OFF toggles for sound, music and vibration, optional
 * game-services rows and a tutorial button. Each toggle reads its flag from Settings to set its
 * label and checked state. On click it flips the flag, saves it right away and relabels itself.
 * Rows go into a two-column Table inside a vertically scrolling pane on a nine-patch background,
 * and renderScreen handles the back or Escape key.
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

/**
 * Settings screen.
 */
public class SettingsScreen extends MenuScreen {

    /**
     * Constructor.
     *
     * @param game Game instance.
     */
    public SettingsScreen(GdxGame game) {
        // The screen title comes from the localized bundle, not a literal string.
        super(game, Assets.bundle().get("title.settings"));
    }

    /**
     * Create screen.
     */
    @Override
    public void createScreen() {
        // The parent setup runs before this screen adds its own dialog to stage.
        super.createScreen();

        // music setting
        TextButton buttonMusic = new TextButton(Settings.get(Settings.FLAG_MUSIC) ? "ON" : "OFF",
                Assets.skin(), "toggle");
        // Checked is set opposite to the flag, so with music on the button is unchecked and reads
        // ON. The button's own click handling flips checked on every click, which keeps it
        // opposite the flag as the listener below flips the flag.
        buttonMusic.setChecked(!Settings.get(Settings.FLAG_MUSIC));
        buttonMusic.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // setDisabled does not stop added listeners from receiving clicks, so this guard
                // is what keeps a disabled button from changing its flag.
                if (buttonMusic.isDisabled()) return;
                Assets.buttonDown();
                Settings.toggle(Settings.FLAG_MUSIC);
                // Saving on every click stores the choice at once, so leaving the screen needs no
                // extra save step.
                Settings.save();
                buttonMusic.setText(Settings.get(Settings.FLAG_MUSIC) ? "ON" : "OFF");
                // The flag has already been flipped, so it is read again: going OFF to ON calls
                // playGameLoop, and going ON to OFF calls stopMusic.
                if (Settings.get(Settings.FLAG_MUSIC)) Assets.playGameLoop();
                else Assets.stopMusic();
            }
        });

        // sound setting
        TextButton buttonSound = new TextButton(Settings.get(Settings.FLAG_SOUND) ? "ON" : "OFF",
                Assets.skin(), "toggle");
        buttonSound.setChecked(!Settings.get(Settings.FLAG_SOUND));
        buttonSound.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonSound.isDisabled()) return;
                Assets.buttonDown();
                Settings.toggle(Settings.FLAG_SOUND);
                Settings.save();
                // Unlike music, no audio call follows, so only the stored flag and the label
                // change.
                buttonSound.setText(Settings.get(Settings.FLAG_SOUND) ? "ON" : "OFF");
            }
        });

        // vibration setting, disabled on platform 1
        TextButton buttonVibration = new TextButton(Settings.get(Settings.FLAG_VIBRATION) ? "ON" : "OFF",
                Assets.skin(), "toggle");
        // The button still shows the stored flag, but while disabled both its own toggling and the
        // guard in the listener ignore clicks.
        buttonVibration.setDisabled(game.getPlatform() == 1);
        buttonVibration.setChecked(!Settings.get(Settings.FLAG_VIBRATION));
        buttonVibration.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonVibration.isDisabled()) return;
                Assets.buttonDown();
                Settings.toggle(Settings.FLAG_VIBRATION);
                Settings.save();
                buttonVibration.setText(Settings.get(Settings.FLAG_VIBRATION) ? "ON" : "OFF");
            }
        });

        TextButton buttonGPGS = new TextButton("LOGIN", Assets.skin());
        buttonGPGS.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonGPGS.isDisabled()) return;
                Assets.buttonDown();
                // Nothing in this listener rebuilds the table, so the LOGIN row stays on screen
                // after the sign-in call.
                game.getResolver().gameServicesLogin();
            }
        });

        TextButton buttonSync = new TextButton(Assets.bundle().get("settings.sync"), Assets.skin());
        buttonSync.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonSync.isDisabled()) return;
                Assets.buttonDown();
                // The resolver is given the activity's fully qualified class name as a string.
                game.getResolver().startActivity("com.quarorel.android.canvastutor.SyncSettingsActivity");
            }
        });

        // These image listeners have no disabled guard, since Image has no disabled state.
        ClickListener motokoListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                game.getResolver().facebookShowPage("exampleartistpage");
            }
        };

        ClickListener ratingListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                game.setScreen(new RatingScreen(game));
            }
        };

        ClickListener canvasListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                game.setScreen(new BuyOnlineScreen(game));
            }
        };

        Image canvasImage = new Image(Assets.atlas.findRegion("crowdfunding/banner_canvas"));
        canvasImage.addListener(canvasListener);
        Label canvasLabel = new Label(Assets.bundle().get("settings.canvas"), Assets.skin());

        Image motokoImage = new Image(Assets.atlas.findRegion("crowdfunding/banner_motoko"));
        motokoImage.addListener(motokoListener);
        Label motokoLabel = new Label(Assets.bundle().get("settings.motoko"), Assets.skin());

        TextButton buttonTutorial = new TextButton(Assets.bundle().get("settings.tutorial"), Assets.skin());
        buttonTutorial.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (buttonTutorial.isDisabled()) return;
                Assets.buttonDown();
                game.setScreen(new FirstTimeScreen(game));
            }
        });

        Table table = new Table(Assets.skin());
        table.padTop(80).padBottom(80);
        table.defaults().expandX().padBottom(50);
        table.columnDefaults(0).padLeft(50);
        table.columnDefaults(1).padRight(50);
        table.align(Align.top);
        table.add(canvasLabel).colspan(2).center().expandX().padBottom(10);
        table.row();
        // A cell that spans both columns still takes the column 0 defaults, so padLeft is reset to
        // 0 to drop the 50 inset, and 800×266 fixes the banner size.
        table.add(canvasImage).colspan(2).width(800).height(266).padLeft(0);
        table.row();
        table.add(motokoLabel).colspan(2).center().expandX().padBottom(10);
        table.row();
        table.add(motokoImage).colspan(2).width(800).height(266).padLeft(0).padBottom(80);
        table.row();
        // Adding a String creates a Label styled by the table's skin, which is why this Table is
        // built with Assets.skin().
        table.add(Assets.bundle().get("settings.sound")).left();
        table.add(buttonSound).height(120).fillX();
        table.row();
        table.add(Assets.bundle().get("settings.music")).left();
        table.add(buttonMusic).height(120).fillX();
        table.row();
        table.add(Assets.bundle().get("settings.vibration")).left();
        table.add(buttonVibration).height(120).fillX();
        table.row();

        // Game-services rows appear only when services are available. LOGIN shows only while not
        // signed in, and sync shows whenever services are available. The check runs once, when the
        // screen is built.
        if (game.getResolver().gameServicesAvailable()) {
            if (!game.getResolver().gameServicesIsSignedIn()) {
                table.add(Assets.bundle().get("settings.onlineScores")).left();
                table.add(buttonGPGS).height(120).fillX();
                table.row();
            }

            // A spanning cell gets only the column 0 defaults, so padRight(50) is set by hand to
            // match the column 1 inset.
            table.add(buttonSync).height(120).colspan(2).padRight(50).fillX();
            table.row();
        }

        table.add(buttonTutorial).height(120).colspan(2).padRight(50).fillX();
        table.row();

        Table dialogTable = new Table(Assets.skin());
        dialogTable.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));
        // The dialog is 1500 tall and starts 900 below the vertical center, so it reaches 600
        // above the center and sits 150 lower than a centered box. It spans the full world width.
        dialogTable.setBounds(0, WORLD_HEIGHT / 2 - 900, WORLD_WIDTH, 1500);


        ScrollPane pane = new ScrollPane(table);
        // Horizontal scrolling is off and vertical is on, so the long table scrolls up and down
        // inside the dialog.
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
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Assets.buttonDown();
            // One press does one thing. If a quest dialog is open, it is closed and the screen
            // stays; only when none is open does the key return to MainScreen. isKeyJustPressed
            // makes this fire once per press, not on every frame the key is held.
            if (menu.getQuestDialog() != null && !menu.getQuestDialog().isClosed())
                menu.getQuestDialog().close();
            else game.setScreen(new MainScreen(game));
        }
    }

}
