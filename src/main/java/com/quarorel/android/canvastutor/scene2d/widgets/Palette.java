/*
 * Shows five colour swatches of a palette in a two-column table, each row pairing a tinted image
 * with a label of the colour's hex code. The palette is today's one from Settings unless a
 * completed quest is passed, in which case the quest's palette is shown.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.games.lib.utils.Utils;

/**
 * Scene2D Table showing you the selected palette
 */
public class Palette extends Table {

    public Palette() {
        this(null);
    }

    public Palette(CompletedQuest completedQuest) {
        defaults().padBottom(10);
        // Column 0 holds the swatches: a fixed 128 square with 150 units of left padding and 25
        // before the label column.
        columnDefaults(0).width(128).height(128).padLeft(150).padRight(25);

        int paletteId = Settings.getInstance().todayPalette;
        if (completedQuest != null) {
            paletteId = completedQuest.getPalette();
        }

        // The bundle entry palette.N is uppercased and split on commas. It must hold at least five
        // hex codes, because indexes 0 to 4 are read below and a shorter list throws
        // ArrayIndexOutOfBoundsException.
        String[] colors = Assets.bundle().get("palette." + paletteId).toUpperCase().split(",");

        Image image = new Image(Assets.atlas.findRegion("palette"));
        image.setColor(Color.valueOf(colors[0]));
        add(image);

        Label labelDark = new Label(colors[0], Assets.skin(), "large-font", labelColor(colors[0]));
        labelDark.setAlignment(Align.left);
        add(labelDark).expandX().fillX();
        row();

        image = new Image(Assets.atlas.findRegion("palette"));
        image.setColor(Color.valueOf(colors[1]));
        add(image);

        Label labelBright = new Label(colors[1], Assets.skin(), "large-font", labelColor(colors[1]));
        labelBright.setAlignment(Align.left);
        add(labelBright).expandX().fillX();
        row();

        image = new Image(Assets.atlas.findRegion("palette"));
        image.setColor(Color.valueOf(colors[2]));
        add(image);

        Label labelPop1 = new Label(colors[2], Assets.skin(), "large-font", labelColor(colors[2]));
        labelPop1.setAlignment(Align.left);
        add(labelPop1).expandX().fillX();
        row();

        image = new Image(Assets.atlas.findRegion("palette"));
        image.setColor(Color.valueOf(colors[3]));
        add(image);

        Label labelPop2 = new Label(colors[3], Assets.skin(), "large-font", labelColor(colors[3]));
        labelPop2.setAlignment(Align.left);
        add(labelPop2).expandX().fillX();
        row();

        image = new Image(Assets.atlas.findRegion("palette"));
        image.setColor(Color.valueOf(colors[4]));
        add(image);

        Label labelPop3 = new Label(colors[4], Assets.skin(), "large-font", labelColor(colors[4]));
        labelPop3.setAlignment(Align.left);
        add(labelPop3).expandX().fillX();
        row();
    }

    /**
     * A label takes its own swatch colour unless Utils reports a luminosity of 0.925 or more. In
     * that case the fixed colour EBEBEB is used, and a value of exactly 0.925 already counts.
     */
    private Color labelColor(String color) {
        if (Utils.getColorLuminosity(Color.valueOf(color)) >= 0.925f) {
            return Color.valueOf("EBEBEB");
        } else {
            return Color.valueOf(color);
        }
    }

}
