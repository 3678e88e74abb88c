/*
 * Shows a modal, paged tutorial whose text comes from the string bundle under keys built from the
 * tutorial code. Page 0 is a purchase page, used when the tutorial's settings flag is unset; pages
 * 1 to the bundle's page count hold the content otherwise. The constructor picks the start page,
 * adds the close and arrow buttons, and calls showPage, which clamps the page and then calls
 * drawPage, either at once or between a fade-out and a fade-in. drawPage rebuilds the content from
 * '#'-separated text, image and link blocks, then appends buy, next-page or completion controls.
 * Completion and cancellation update Settings and report to the optional listener.
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quarorel.android.canvastutor.AchievementHandler;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.GenericScreen;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.games.lib.scene2d.utils.ScrollClickListener;

public class TutorialDialog extends Dialog {

    private final GdxGame game;
    private final String tutorialCode;
    /**
     * Highest content page number, parsed from the bundle; content pages run from 1 to pages and 0
     * is the buy page.
     */
    private int pages;
    /**
     * Page on display; showPage keeps it within 0..pages before each redraw.
     */
    private int currentPage;
    /**
     * True when the tutorial's flag is unset, so only page 0 with a buy button is drawn and no
     * arrow buttons are added.
     */
    private boolean preview;
    /**
     * Set by the close button and by close(); callers read it through isClosed.
     */
    private boolean closed;
    private Table table;
    private Quest quest;
    private ScrollPane scrollPane;
    /**
     * Non-null once the tutorial is completed; the last page picks result controls or completion
     * controls by this.
     */
    private CompletedQuest completedQuest;
    /**
     * Bundle text of the current page split on '#'; each non-empty element becomes one table row.
     */
    private String[] blocks;
    private final QuestDialog.QuestCompletedListener listener;
    /**
     * Textures created from downloaded images for the page on display; owned here and released by
     * disposeTextures.
     */
    private final Array<Texture> textures = new Array<>();

    /**
     * flag is a Settings flag index whose true value means the tutorial is owned; listener may be
     * null and is told when the tutorial is completed or cancelled.
     */
    public TutorialDialog(final GdxGame game, final String tutorialCode, int flag, QuestDialog.QuestCompletedListener listener) {
        super("", Assets.skin());

        this.game = game;
        this.tutorialCode = tutorialCode;
        this.listener = listener;
        closed = false;

        if (Settings.get(flag)) {
            // Tutorial already bought
            currentPage = 1;
            preview = false;
        } else {
            // Tutorial has not been bought yet: let's display the buy page
            currentPage = 0;
            preview = true;
        }

        // Throws NumberFormatException if the bundle's page count entry is not an integer.
        pages = Integer.parseInt(Assets.bundle().get("tutorial." + tutorialCode + ".pages"));
        quest = Quest.getTutorial(tutorialCode);
        completedQuest = Settings.getCompletedTutorial(tutorialCode);

        // The title and button tables are removed so the content table fills the dialog; the close
        // and arrow buttons are added as free actors instead.
        getTitleTable().remove();
        getContentTable().padLeft(30).padRight(30);
        getButtonTable().remove();
        setClip(false);

        setModal(true);
        setMovable(false);
        setResizable(false);

        Button close = new Button(Assets.skin(), "close");
        // Placed from the overridden preferred size, so it sits near the top-right of the
        // world-sized dialog.
        close.setPosition(getPrefWidth() - 200 + 20, getPrefHeight() - 200 + 40);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                // hide() does not set the flag itself, so closed is set here for isClosed.
                hide();
                closed = true;
            }
        });
        addActor(close);

        if (!preview) {
            // Create left/right navigation buttons
            Button left = new Button(Assets.skin(), "calendar-prev");
            left.setPosition(180, getPrefHeight() - 200 + 40);
            left.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Assets.buttonDown();
                    if (currentPage > 1) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Reached only after touchDown accepted the press, so currentPage is at least
                    // 2 here.
                    currentPage--;
                    showPage();
                }
            });
            addActor(left);

            Button right = new Button(Assets.skin(), "calendar-next");
            right.setPosition(430, getPrefHeight() - 200 + 40);
            right.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Assets.buttonDown();
                    // Same guard as the left arrow: on the last page the touch is rejected and no
                    // increment happens.
                    if (currentPage < pages) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    currentPage++;
                    showPage();
                }
            });
            addActor(right);

        }

        // Draw the text as soon as the dialog is created
        showPage();
    }

    private void showPage() {
        // Clamping covers callers that step past either end; e.g. with 5 pages, a currentPage of 6
        // becomes 5.
        if (currentPage > pages) {
            currentPage = pages;
        }
        if (currentPage < 0) {
            currentPage = 0;
        }

        // On the first call the content table is still empty, so the page is drawn without
        // animation; later redraws happen at the midpoint of the 0.2 second fade.
        if (getContentTable().getChildren().size > 0) {
            getContentTable().addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    drawPage();
                }
            }), Actions.fadeIn(0.1f)));
        } else {
            drawPage();
        }
    }

    /**
     * Called only through showPage, so currentPage is already in range when the bundle key is
     * built.
     */
    private void drawPage() {
        // Every page is rebuilt from scratch: the table, scroll pane and all listeners are
        // replaced, and the old page's downloaded images are released.
        getContentTable().clearChildren();
        disposeTextures();

        table = new Table();
        table.padTop(80);
        table.padBottom(80);
        table.defaults().expandX();
        table.align(Align.top);
        addActor(table);

        scrollPane = new ScrollPane(table);
        // Horizontal scrolling is off and vertical is on; setCancelTouchFocus(false) keeps
        // scrolling from cancelling the touch focus of buttons inside the pane.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setCancelTouchFocus(false);
        getContentTable().add(scrollPane).expand().fill();

        // Example: code X on page 2 reads key "tutorial.X.page.2"; text "a##IMG_1#b" yields blocks
        // "a", "", "IMG_1", "b", and the empty one is skipped below.
        blocks = Assets.bundle().get("tutorial." + tutorialCode + ".page." + currentPage).split("#");

        if (!preview) {

            // A header such as "2/5" appears on every content page; the title row is added only on
            // page 1.
            Label header = new Label(currentPage + "/" + pages, Assets.skin(), "small");
            header.setAlignment(Align.center);
            table.add(header).fillX().center().padBottom(25);
            table.row();

            if (currentPage == 1) {
                Label title = new Label(Assets.bundle().get("tutorial." + tutorialCode + ".title"), Assets.skin(), "large");
                title.setAlignment(Align.center);
                title.setWrap(true);
                table.add(title).fillX().center().padBottom(25);
                table.row();
            }

        }

        for (String b : blocks) {

            if (b.length() == 0) {
                // Discard empty block (when inserting #)
            } else if (b.startsWith("IMG")) {
                // The block contains an image

                String[] split = b.split("_");
                // An image block has the form IMG_n, where n is the image number the quest maps to
                // a file name; e.g. "IMG_3" gives 3, and a non-numeric n throws.
                int nimg = Integer.parseInt(split[1]);

                // The placeholder fills the 800x800 cell until the download arrives, so the row
                // already has its final size.
                final Image tutorialImage = new Image(Assets.atlas.findRegion("placeholder"));
                final String tutorialImageFilename = quest.getTutorialImageFilename(nimg);
                table.add(tutorialImage).width(800).height(800).padBottom(25);
                table.row();

                // The hint row appears only on content pages after the first, the same condition
                // under which the image gets a click listener below.
                if (!preview && currentPage > 1) {
                    Label enlarge = new Label(Assets.bundle().get("quest.enlarge"), Assets.skin(), "small");
                    table.add(enlarge).center().height(80).padBottom(25);
                    table.row();
                }

                // The listener may be called off the render thread, so the success path moves
                // texture creation onto it with postRunnable.
                quest.readImage(tutorialImageFilename, new Quest.QuestImageDownloadListener() {
                    @Override
                    public void success(final byte[] rawImageBytes) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Decoding and upload run on the render thread because textures
                                // need the GL context; the pixmap is freed right after the texture
                                // is built from it.
                                Pixmap pixmap = new Pixmap(rawImageBytes, 0, rawImageBytes.length);
                                Texture texture = new Texture(pixmap);
                                pixmap.dispose();
                                // Registering the texture lets the next redraw or remove() dispose
                                // it.
                                textures.add(texture);
                                texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                                tutorialImage.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                                tutorialImage.invalidate();

                                // Checked again when the callback runs, using the values of
                                // preview and currentPage at that time.
                                if (!preview && currentPage > 1) {
                                    // In result mode, clicking the image launches the ImageViewer
                                    tutorialImage.addListener(new ScrollClickListener() {
                                        @Override
                                        public void clicked(InputEvent event, float x, float y) {
                                            Assets.buttonDown();
                                            // Launch image viewer
                                            String imagePath = quest.getImagePath(tutorialImageFilename);
                                            game.getResolver().startActivity("com.quarorel.android.canvastutor.ImageViewerActivity", imagePath);
                                        }
                                    });
                                }
                            }
                        });

                    }

                    @Override
                    public void failure(String errorMessage) {
                        // On failure a toast is shown and the placeholder stays in place.
                        game.getResolver().showToast("Error getting image: " + errorMessage);
                    }
                });

            } else if (b.startsWith("LINK")) {
                // The block contains a link button

                String[] split = b.split("_");
                // A link block has the form LINK_label_target; e.g. "LINK_Docs_site" shows a
                // button labelled Docs that opens "site".
                String label = split[1];
                final String url = split[2];
                TextButton linkButton = new TextButton(label, Assets.skin());
                linkButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Assets.buttonDown();
                        game.getResolver().openUrl(url);
                    }
                });

                table.add(linkButton).width(600).height(120).padTop(50).padBottom(75);
                table.row();

            } else {
                // Regular text block

                Label label = new Label(b, Assets.skin());
                label.setWrap(true);
                table.add(label).fillX().padLeft(50).padRight(50).padBottom(50);
                table.row();
            }
        }


        if (preview) {

            // Falls back to "BUY" as the button text when Settings holds no price.
            String price = Settings.getInstance().tutorialPrice;
            if (price == null) {
                price = "BUY";
            }

            final TextButton buttonBuy = new TextButton(price, Assets.skin());
            table.add(buttonBuy).width(400).height(120).padTop(100);
            table.row();
            buttonBuy.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (buttonBuy.isDisabled()) {
                        return;
                    }
                    Assets.buttonDown();

                    // The product id is "tutorial_" plus the lower-cased code, e.g. code ABC gives
                    // "tutorial_abc"; the dialog closes right after the purchase is started.
                    game.getResolver().inAppPurchase("tutorial_" + tutorialCode.toLowerCase());
                    close();
                }
            });

        } else if (currentPage == pages) {

            // Last content page: a completed tutorial gets result controls, an open one gets its
            // duration, bonuses and a long-press complete button.
            boolean completed = completedQuest != null;
            if (completed) {

                Label done = new Label(Assets.bundle().get("quest.done"), Assets.skin(), "small");
                table.add(done).center().height(80).padTop(50);
                table.row();

                // With a picture attached, only a viewer button is offered; without one, a camera
                // button plus a cancel link.
                if (completedQuest.hasPicture()) {

                    // The viewer and camera rows are added only when getPlatform returns 0; on
                    // other values they are left out.
                    if (game.getPlatform() == 0) {
                        Label viewer = new Label(Assets.bundle().get("quest.viewer"), Assets.skin(), "small");
                        table.add(viewer).height(80).center().padTop(75).padBottom(25);
                        table.row();

                        final Button buttonViewer = new Button(Assets.skin(), "gallery");
                        table.add(buttonViewer).width(250).height(250).center();
                        table.row();

                        // Bound to the dialog, so its click passes through result(), which calls
                        // cancel() and keeps the dialog open.
                        preventClose(buttonViewer);

                        buttonViewer.addListener(new ClickListener() {
                            public void clicked(InputEvent event, float x, float y) {
                                if (buttonViewer.isDisabled()) {
                                    return;
                                }
                                Assets.buttonDown();
                                game.getResolver().startActivity("com.quarorel.android.canvastutor.HistoryViewerActivity", completedQuest.getBundleData());
                            }
                        });
                    }

                } else {

                    if (game.getPlatform() == 0) {

                        Label launch = new Label(Assets.bundle().get("quest.camera"), Assets.skin(), "small");
                        table.add(launch).height(80).center().padTop(75).padBottom(25);
                        table.row();

                        // Launch button
                        final Button buttonPhoto = new Button(Assets.skin(), "photo");
                        table.add(buttonPhoto).width(250).height(250).center();
                        table.row();

                        buttonPhoto.addListener(new ClickListener() {
                            public void clicked(InputEvent event, float x, float y) {
                                if (buttonPhoto.isDisabled()) {
                                    return;
                                }
                                Assets.buttonDown();
                                game.getResolver().startActivity("com.quarorel.android.canvastutor.CameraActivity", completedQuest.getBundleData());
                                close();
                            }
                        });

                    }

                    // Drawn with the "hidden" label style; a click undoes the completion in
                    // Settings, clears the local record, notifies the listener and closes.
                    Label cancel = new Label(Assets.bundle().get("quest.cancel"), Assets.skin(), "hidden");
                    table.add(cancel).padTop(75).center();
                    table.row();

                    cancel.addListener(new ClickListener() {
                        public void clicked(InputEvent event, float x, float y) {
                            Assets.buttonDown();
                            completedQuest = null;
                            Settings.cancelTutorial(tutorialCode);
                            if (listener != null) {
                                listener.cancelTutorial(tutorialCode);
                            }
                            close();
                        }
                    });

                }

            } else {

                // Shown while the tutorial is open: the duration line, then one StatBonus row for
                // each positive bonus, each with its own fixed index.
                Label dur = new Label(Assets.bundle().format("quest.duration", quest.getDuration()), Assets.skin(), "small");
                table.add(dur).center().height(80).padTop(50);
                table.row();

                Label bonus = new Label(Assets.bundle().get("quest.todo"), Assets.skin(), "small");
                table.add(bonus).center().height(80).padTop(50);
                table.row();

                if (quest.getBonus_ant() > 0) {
                    table.add(new StatBonus(0, quest.getBonus_ant())).height(80);
                    table.row();
                }
                if (quest.getBonus_cha() > 0) {
                    table.add(new StatBonus(4, quest.getBonus_cha())).height(80);
                    table.row();
                }
                if (quest.getBonus_col() > 0) {
                    table.add(new StatBonus(3, quest.getBonus_col())).height(80);
                    table.row();
                }
                if (quest.getBonus_ink() > 0) {
                    table.add(new StatBonus(2, quest.getBonus_ink())).height(80);
                    table.row();
                }
                if (quest.getBonus_pro() > 0) {
                    table.add(new StatBonus(1, quest.getBonus_pro())).height(80);
                    table.row();
                }

                Label complete = new Label(Assets.bundle().get("quest.finish"), Assets.skin(), "small");
                table.add(complete).height(80).center().padTop(75).padBottom(25);
                table.row();

                final QuestCompleteButton buttonComplete = new QuestCompleteButton();
                table.add(buttonComplete).width(250).height(250).center();
                table.row();

                // Runs once a long press finishes; the button is removed first so it cannot be
                // used again before the dialog hides.
                buttonComplete.setLongPressListener(new QuestCompleteButton.LongPressListener() {
                    @Override
                    public void longPressCompleted() {
                        Assets.buttonDown();
                        buttonComplete.remove();
                        // Settings returns the stored completion record, kept here as
                        // completedQuest.
                        completedQuest = Settings.completeTutorial(tutorialCode);

                        if (listener != null) {
                            listener.completeTutorial(tutorialCode);
                        }

                        // The cloud save only runs when autosave is on.
                        if (Settings.get(Settings.FLAG_AUTOSAVE)) {
                            game.getResolver().gameServicesSaveGame(Settings.toJson());
                        }

                        // Achievement progress is reported after the optional cloud save, and the
                        // dialog closes last.
                        AchievementHandler.questCompleted(game.getResolver(), false);
                        close();
                    }
                });

            }
        } else {

            // Middle pages end with a large next-page button; like the right arrow it increments
            // and relies on showPage to clamp.
            final Button buttonViewer = new Button(Assets.skin(), "calendar-next"); // just to reuse the graphics
            table.add(buttonViewer).width(250).height(250).padTop(25).center();
            table.row();

            preventClose(buttonViewer);

            buttonViewer.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (buttonViewer.isDisabled()) {
                        return;
                    }
                    Assets.buttonDown();

                    currentPage++;
                    showPage();
                }
            });

        }

        Assets.playSound(Assets.SoundCode.DIALOG_OPEN);
    }

    /**
     * A libGDX Dialog calls result() with the object bound to a clicked button, then hides itself
     * unless cancel() was called during result().
     */
    private void preventClose(Button button) {
        // clicking this button should not close the Dialog
        setObject(button, "cancel");
    }

    protected void result(Object object) {
        // The cast assumes every bound object is a String; "cancel" calls cancel(), so the dialog
        // stays open.
        if (object != null && ((String) object).equals("cancel")) {
            cancel();
        }
    }

    @Override
    public float getPrefWidth() {
        // The dialog spans the world width; the close and arrow button positions are computed from
        // these sizes.
        return GenericScreen.WORLD_WIDTH;
    }

    @Override
    public float getPrefHeight() {
        return GenericScreen.WORLD_HEIGHT - 40;
    }

    /**
     * Lets owners poll whether the dialog was closed by the close button, a purchase, completion,
     * cancellation or the camera action.
     */
    public boolean isClosed() {
        return closed;
    }

    /** Releases the downloaded images once the dialog has left the stage. */
    @Override
    public boolean remove() {
        disposeTextures();
        return super.remove();
    }

    /**
     * Clearing after disposal keeps a later call from disposing the same textures twice.
     */
    private void disposeTextures() {
        for (Texture texture : textures) texture.dispose();
        textures.clear();
    }

    /**
     * Does the same as the close button: hides and marks the dialog closed for isClosed.
     */
    public void close() {
        hide();
        closed = true;
    }

}
