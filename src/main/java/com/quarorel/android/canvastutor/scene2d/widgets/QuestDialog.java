/*
 * Builds a modal dialog for the quest of one date. It fills one scrolling table from top to bottom
 * with the date, title, description, a visual that depends on the quest type, status rows and
 * action controls. Which visual and actions appear depends on the quest type, on whether Settings
 * holds a completion for that date, and on whether the date is today. Completing or cancelling
 * updates Settings, notifies the optional QuestCompletedListener and closes the dialog, and the
 * closed flag lets callers poll isClosed(). A texture built from a downloaded quest image is kept
 * in questTexture and released in remove().
 */
package com.quarorel.android.canvastutor.scene2d.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.AchievementHandler;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.GenericScreen;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.games.lib.utils.Utils;

import java.util.Date;

/**
 * Modal dialog for the quest of one date. Its content depends on the quest type (roulette,
 * palette, otherwise a downloaded image) and on whether a completion is already stored for that
 * date.
 */
public class QuestDialog extends Dialog {

    private final Quest quest;
    /**
     * Null until a completion exists for the date; the long-press handler sets it from Settings,
     * the cancel label clears it, and the viewer and photo buttons read it when they start an
     * activity.
     */
    private CompletedQuest completedQuest;
    /**
     * Set by the X button and by close() and never reset, so an instance reports closed after its
     * first dismissal.
     */
    private boolean closed = false;
    /**
     * Assigned only for quests that are neither roulette nor palette, and only after the image
     * download succeeds; it stays null otherwise.
     */
    private Texture questTexture;

    /**
     * Within this dialog only completeQuest and cancelQuest are called, each after Settings has
     * already been updated.
     */
    public interface QuestCompletedListener {
        void completeQuest(Date date);
        void completeTutorial(String code);
        void cancelTutorial(String code);
        void cancelQuest(Date date);
    }

    public QuestDialog(final GdxGame game, final Date date, final QuestCompletedListener listener) {
        super("", Assets.skin());

        quest = Quest.getQuest(date);
        String dateString = Utils.dateToString(date);
        // Today is detected by comparing formatted date strings, so any time on the same formatted
        // day counts as today.
        final boolean isToday = dateString.equals(Utils.dateToString(new Date()));
        completedQuest = Settings.getCompletedQuest(date);
        final boolean isCompleted = completedQuest != null;
        boolean isTodo = completedQuest == null;

        // The title table and the button table are both removed, so every control is an actor
        // added by this constructor.
        getTitleTable().remove(); // no title

        getContentTable().padLeft(30).padRight(30);
        getButtonTable().remove();

        setClip(false);
        setModal(true);
        setMovable(false);
        setResizable(false);

        // closing X button
        Button close = new Button(Assets.skin(), "close");
        // Positioned from the preferred size rather than the laid-out size: 180 left of the
        // preferred right edge and 160 below the preferred top.
        close.setPosition(getPrefWidth() - 200 + 20, getPrefHeight() - 200 + 40);
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Assets.buttonDown();
                hide();
                closed = true;
            }
        });
        addActor(close);

        Table table = new Table();
        table.padTop(80).padBottom(80);
        table.defaults().expandX();
        table.align(Align.top);

        // date
        Label dateLabel = new Label(dateString, Assets.skin(), "small");
        dateLabel.setAlignment(Align.center);
        table.add(dateLabel).fillX().center().padBottom(25);
        table.row();

        // title
        Label title = new Label(quest.getTitle(), Assets.skin(), "large");
        title.setAlignment(Align.center);
        title.setWrap(true);
        table.add(title).fillX().center().padBottom(25);
        table.row();

        // description
        Label desc = new Label(quest.getDescription(), Assets.skin());
        desc.setWrap(true);
        table.add(desc).fillX().padLeft(50).padRight(50).padBottom(50);
        table.row();

        // image
        if (quest.getType() == Quest.TYPE_CHARA_ROULETTE) {
            if (isCompleted) {
                table.add(new Roulette(completedQuest)).width(800).padBottom(25);
                table.row();
            } else if (isToday) {
                table.add(new Roulette()).width(800).padBottom(25);
                table.row();
            } else {
                Image drawing = new Image(Assets.atlas.findRegion("extra/01"));
                table.add(drawing).width(512).height(512).padBottom(25).center();
                table.row();
                Label rouletteLabel = new Label(Assets.bundle().get("roulette.nd"), Assets.skin());
                rouletteLabel.setAlignment(Align.center);
                rouletteLabel.setWrap(true);
                table.add(rouletteLabel).width(800).padBottom(25);
                table.row();
                isTodo = false;
            }
        } else if (quest.getType() == Quest.TYPE_PALETTE) {
            // Palette quests show a Palette for any date, built from the stored completion when
            // one exists.
            if (isCompleted) {
                table.add(new Palette(completedQuest)).width(800).padBottom(25);
                table.row();
            } else {
                table.add(new Palette()).width(800).padBottom(25);
                table.row();
            }
        } else {
            // quest image, loaded asynchronously
            final Image questImage = new Image(Assets.atlas.findRegion("placeholder"));
            table.add(questImage).width(800).height(800).padBottom(25);
            table.row();
            // readImage reports back through this listener; success hands the bytes to
            // postRunnable because libGDX creates Pixmap and Texture objects on the render thread.
            quest.readImage(new Quest.QuestImageDownloadListener() {
                @Override
                public void success(final byte[] rawImageBytes) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The pixmap only feeds the texture upload and is disposed straight
                            // away; the texture stays alive for the image until remove().
                            Pixmap pixmap = new Pixmap(rawImageBytes, 0, rawImageBytes.length);
                            questTexture = new Texture(pixmap);
                            pixmap.dispose();
                            questTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                            questImage.setDrawable(new TextureRegionDrawable(new TextureRegion(questTexture)));
                            questImage.invalidate();
                        }
                    });
                }

                @Override
                public void failure(String err) {
                    // On failure the placeholder region stays in place and only a toast reports
                    // the error.
                    game.getResolver().showToast("Error getting image: " + err);
                }
            });
        }

        if (isCompleted) {
            Label done = new Label(Assets.bundle().get("quest.done"), Assets.skin(), "small");
            table.add(done).center().height(80).padTop(50);
            table.row();
        }

        if (!isCompleted && isTodo) {
            Label duration = new Label(Assets.bundle().format("quest.duration", quest.getDuration()), Assets.skin(), "small");
            table.add(duration).center().height(80).padTop(50);
            table.row();

            Label todo = new Label(Assets.bundle().get("quest.todo"), Assets.skin(), "small");
            table.add(todo).center().height(80).padTop(50);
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
        }

        if (!isCompleted) {
            Label finishLabel = new Label(Assets.bundle().get("quest.finish"), Assets.skin(), "small");
            table.add(finishLabel).height(80).center().padTop(75).padBottom(25);
            table.row();

            // quest complete button (pressure button = long press only)
            final QuestCompleteButton buttonComplete = new QuestCompleteButton();
            table.add(buttonComplete).width(250).height(250).center();
            table.row();
            buttonComplete.setLongPressListener(new QuestCompleteButton.LongPressListener() {
                @Override
                public void longPressCompleted() {
                    Assets.buttonDown();
                    // Once the stored count of quests completed today reaches 3, completion is
                    // refused with a toast and the dialog stays open.
                    if (Settings.getInstance().todayCompletedQuests >= 3) {
                        game.getResolver().showToast(Assets.bundle().get("quest.error"));
                    } else {
                        // The button is removed first, then the completion is stored and the
                        // returned record is kept before the listener is told.
                        buttonComplete.remove();
                        completedQuest = Settings.completeQuest(date);
                        if (listener != null) listener.completeQuest(date);

                        // The updated settings JSON is saved to game services only when
                        // autosave is on.
                        if (Settings.get(Settings.FLAG_AUTOSAVE)) {
                            game.getResolver().gameServicesSaveGame(Settings.toJson());
                        }

                        // isToday is passed so the achievement logic can tell a same-day
                        // completion from a completion for another date.
                        AchievementHandler.questCompleted(game.getResolver(), isToday);

                        close();
                    }
                }
            });

            // roulette quests can be completed only today, once the roulette has stopped
            if (quest.getType() == Quest.TYPE_CHARA_ROULETTE) {
                if (!isToday || !Settings.getInstance().todayRouletteStopped) {
                    finishLabel.remove();
                    buttonComplete.remove();
                }
            }
        } else {
            if (completedQuest.hasPicture()) {
                // button to open history viewer
                if (game.getPlatform() == 0) {
                    Label viewerLabel = new Label(Assets.bundle().get("quest.viewer"), Assets.skin(), "small");
                    table.add(viewerLabel).height(80).center().padTop(75).padBottom(25);
                    table.row();

                    final Button buttonViewer = new Button(Assets.skin(), "gallery");
                    table.add(buttonViewer).width(250).height(250).center();
                    table.row();
                    // Registers the button as a Dialog result object, so a click reaches result()
                    // with "cancel" and the dialog stays open while the viewer activity starts.
                    preventClose(buttonViewer);
                    buttonViewer.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            if (buttonViewer.isDisabled()) return;
                            Assets.buttonDown();
                            game.getResolver().startActivity("com.quarorel.android.canvastutor.HistoryViewerActivity", completedQuest.getBundleData());
                        }
                    });
                }

            } else {

                // button to add a picture of the drawing
                if (game.getPlatform() == 0) {
                    Label cameraLabel = new Label(Assets.bundle().get("quest.camera"), Assets.skin(), "small");
                    table.add(cameraLabel).height(80).center().padTop(75).padBottom(25);
                    table.row();

                    final Button buttonPhoto = new Button(Assets.skin(), "photo");
                    table.add(buttonPhoto).width(250).height(250).center();
                    table.row();
                    buttonPhoto.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            if (buttonPhoto.isDisabled()) return; // ignore clicks while the button is disabled
                            Assets.buttonDown();
                            game.getResolver().startActivity("com.quarorel.android.canvastutor.CameraActivity", completedQuest.getBundleData());
                            // Unlike the viewer button, this one has no result object, so it
                            // closes the dialog after starting the camera activity.
                            close();
                        }
                    });
                }

                Label cancelLabel = new Label(Assets.bundle().get("quest.cancel"), Assets.skin(), "hidden");
                table.add(cancelLabel).padTop(75).center();
                table.row();
                // Cancelling clears the local record and drops the completion from Settings for
                // the date, then tells the listener and closes.
                cancelLabel.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Assets.buttonDown();
                        completedQuest = null;
                        Settings.cancelQuest(date);
                        if (listener != null) listener.cancelQuest(date);
                        close();
                    }
                });
            }
        }

        ScrollPane scrollPane = new ScrollPane(table);
        // Only vertical scrolling remains; setCancelTouchFocus(false) keeps a scroll drag from
        // cancelling touch focus on children such as the long-press button.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setCancelTouchFocus(false);

        getContentTable().add(scrollPane).expand().fill();

        Assets.playSound(Assets.SoundCode.DIALOG_OPEN);
    }

    /**
     * Maps the button to the string result that result() turns into cancel().
     */
    private void preventClose(Button button) {
        setObject(button, "cancel");
    }

    @Override
    protected void result(Object object) {
        // Dialog.cancel() suppresses the automatic hide that follows result(); any other result
        // object lets the dialog hide as usual.
        if (object != null && ((String)object).equals("cancel")) cancel();
    }

    @Override
    public float getPrefWidth() {
        return GenericScreen.WORLD_WIDTH;
    }

    @Override
    public float getPrefHeight() {
        // Full world width, and 40 less than the world height.
        return GenericScreen.WORLD_HEIGHT - 40;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Releases the downloaded quest image once the dialog has left the stage. */
    @Override
    public boolean remove() {
        if (questTexture != null) questTexture.dispose();
        return super.remove();
    }

    /**
     * Hides the dialog with its default hide action and marks it closed; used by the completion,
     * photo and cancel handlers.
     */
    public void close() {
        hide();
        closed = true;
    }
}
