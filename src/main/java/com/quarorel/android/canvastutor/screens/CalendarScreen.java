/*
 * Shows a month grid of day labels. From it the user opens a quest dialog for any day between the
 * stored start date and now, and each day is coloured by whether a completed quest is stored for
 * it. Three calendars share state: startCal and todayCal bound both navigation and the days that
 * can be picked, and currentCal is the month on show. The prev and next buttons move currentCal
 * one month at a time. drawCalendar rebuilds the whole table from currentCal on creation, on each
 * navigation, and when the dialog reports a quest completed or cancelled through the listener
 * callbacks. Those callbacks also toggle the menu's quest button when the day is today.
 */
package com.quarorel.android.canvastutor.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.GdxGame;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.scene2d.widgets.QuestDialog;
import com.quarorel.android.canvastutor.scene2d.widgets.QuestSuccess;
import com.quarorel.games.lib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarScreen extends MenuScreen implements QuestDialog.QuestCompletedListener {

    /**
     * Fixed to Locale.US, so month names and digits do not follow the device locale. The title is
     * the upper-cased month name followed by the four-digit year.
     */
    private SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.US);
    private SimpleDateFormat year = new SimpleDateFormat("yyyy", Locale.US);
    private SimpleDateFormat day = new SimpleDateFormat("d", Locale.US);

    /**
     * startCal marks the earliest selectable day and month and todayCal the latest. Both are set
     * once in createScreen and never moved.
     */
    private Calendar startCal;
    private Calendar todayCal;
    /**
     * The month on show. The grid compares against its year and month, and its full time seeds
     * each redraw.
     */
    private Calendar currentCal;

    private Button prevMonth;
    private Button nextMonth;

    /**
     * The table currently on the stage. It is kept so that drawCalendar can remove it before
     * building a replacement.
     */
    private Table table;

    /**
     * The last dialog opened from a day cell. renderScreen uses it to close that dialog on Back.
     */
    private QuestDialog questDialog;

    public CalendarScreen(GdxGame game) {
        super(game, Assets.bundle().get("title.calendar"));
    }

    @Override
    public void createScreen() {
        super.createScreen();

        startCal = Calendar.getInstance();
        startCal.setTime(Settings.getInstance().getStartDate());
        todayCal = Calendar.getInstance();
        todayCal.setTime(new Date());
        currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());

        prevMonth = new Button(Assets.skin(), "calendar-prev");
        prevMonth.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.buttonDown();
                // Returning false refuses the touch, so scene2d never delivers the matching
                // touchUp and the month stays put. The result is true only while the shown month
                // is later than startCal's month; for example, a shown month equal to the start
                // month gives false. The click sound plays either way.
                return startCal.get(Calendar.YEAR) < currentCal.get(Calendar.YEAR) || (startCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && startCal.get(Calendar.MONTH) < currentCal.get(Calendar.MONTH));
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Calendar.add carries across years, so stepping back from January shows December
                // of the year before. drawCalendar then rebuilds the grid for the new month.
                currentCal.add(Calendar.MONTH, -1);
                drawCalendar();
            }
        });
        nextMonth = new Button(Assets.skin(), "calendar-next");
        nextMonth.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Assets.buttonDown();
                // Mirrors the prev test: paging forward is allowed only while the shown month is
                // earlier than the real current month, so the grid never reaches a future month.
                return todayCal.get(Calendar.YEAR) > currentCal.get(Calendar.YEAR) || (todayCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR) && todayCal.get(Calendar.MONTH) > currentCal.get(Calendar.MONTH));
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                currentCal.add(Calendar.MONTH, 1);
                drawCalendar();
            }
        });

        // The arrow buttons must exist before this first draw, because every draw places them in
        // its title row.
        drawCalendar();

    }

    /**
     * Rebuilds the calendar: a title row with the two arrows, six rows of seven day cells starting
     * on the Sunday on or before the 1st, then a colour legend and a hint row. Each day cell is
     * styled by whether it lies outside the month, outside the start-to-now range, or inside that
     * range with or without a stored completed quest.
     */
    private void drawCalendar() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(currentCal.getTime());

        // start from the first day of the week containing the 1st of the month
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting it, less one, steps
        // back to Sunday. A 1st on a Wednesday (4) moves back 3 days; a 1st on a Sunday stays put.
        cal.add(Calendar.DAY_OF_MONTH, -cal.get(Calendar.DAY_OF_WEEK) + 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        // Cell dates are set to one second past midnight before the before and after tests.
        // todayCal holds the current moment, so today's cell is normally not after it and stays
        // selectable.
        cal.set(Calendar.SECOND, 1);

        // Removing the old table keeps redraws from stacking grids. prevMonth and nextMonth are
        // reused and move into the new table when they are added.
        if (table != null) table.remove();
        table = new Table(Assets.skin());
        table.setBackground(new NinePatchDrawable(Assets.atlas.createPatch("dialog")));
        // Fixed bounds in world units: 1500 high, with the bottom edge 900 below mid-height.
        table.setBounds(0, WORLD_HEIGHT / 2 - 900, WORLD_WIDTH, 1500);

        final float SPACE = 20;
        final float CELL_W = 110;
        final float CELL_H = 110;
        // The default column width splits WORLD_WIDTH, less 400, into seven. Selectable day cells
        // override it with CELL_W.
        table.defaults().space(SPACE).width((WORLD_WIDTH - 400) / 7).height(CELL_H);
        stage.addActor(table);

        final Label title = new Label(month.format(currentCal.getTime()).toUpperCase() + " " + year.format(currentCal.getTime()), Assets.skin());
        title.setAlignment(Align.center);
        table.add(prevMonth).width(CELL_W).height(CELL_H).padBottom(30);
        // The title spans the five middle columns, so the two arrows and the title fill the grid's
        // seven columns.
        table.add(title).height(CELL_H).colspan(5).padBottom(30);
        table.add(nextMonth).width(CELL_W).height(CELL_H).padBottom(30);
        table.row();

        // Always 42 cells, which is enough for any month. Spare cells show days of the
        // neighbouring months.
        for (int week = 0; week < 6; week++) {
            for (int dayOfWeek = 0; dayOfWeek < 7; dayOfWeek++) {
                // Days from the neighbouring months keep the grid aligned. They use the cal-hidden
                // style and get no listener.
                if (cal.get(Calendar.MONTH) != currentCal.get(Calendar.MONTH)) {
                    Label labelDay = new Label(day.format(cal.getTime()), Assets.skin(), "cal-hidden");
                    labelDay.setAlignment(Align.center);
                    table.add(labelDay);
                } else if (cal.before(startCal) || cal.after(todayCal)) {
                    Label labelDay = new Label(day.format(cal.getTime()), Assets.skin(), "cal-disabled");
                    labelDay.setAlignment(Align.center);
                    table.add(labelDay);
                } else {
                    CompletedQuest quest = Settings.getCompletedQuest(cal.getTime());
                    String prefix = "cal-";
                    if (Utils.isToday(cal.getTime())) {
                        prefix += "today-";
                    }
                    prefix += quest == null ? "todo" : "done";
                    final Label labelDay = new Label(day.format(cal.getTime()), Assets.skin(), prefix);
                    // The date is stored on the label because cal keeps moving through the loop.
                    // The click handler reads this stored date rather than cal.
                    labelDay.setUserObject(cal.getTime());
                    labelDay.addListener(new ClickListener(){
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Assets.buttonDown();
                            // This screen is passed as the QuestCompletedListener, so the dialog
                            // calls completeQuest or cancelQuest back here.
                            questDialog = new QuestDialog(game, (Date)labelDay.getUserObject(), CalendarScreen.this);
                            questDialog.show(stage);
                        }
                    });
                    labelDay.setAlignment(Align.center);
                    table.add(labelDay).width(CELL_W).height(CELL_H);
                }

                // Advances one day per cell. Calendar handles the crossing of month and year ends.
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
            table.row();
        }

        final Label legendDone = new Label(Assets.bundle().get("quest.color.done"), Assets.skin(), "cal-done");
        legendDone.setAlignment(Align.center);
        // The legend spans 3 plus 4 columns, which together fill the seven-column grid.
        table.add(legendDone).height(60).colspan(3).padTop(50);
        final Label legendTodo = new Label(Assets.bundle().get("quest.color.todo"), Assets.skin(), "cal-todo");
        legendTodo.setAlignment(Align.center);
        table.add(legendTodo).height(60).colspan(4).padTop(50);
        table.row();
        final Label back = new Label(Assets.bundle().get("quest.color.back"), Assets.skin(), "small");
        back.setAlignment(Align.center);
        table.add(back).height(120).colspan(7);
        table.row();
    }

    @Override
    public void renderScreen(float delta) {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK) || Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            Assets.buttonDown();
            // Back closes the topmost item first: the menu's quest dialog, then this screen's
            // dialog. Only when neither is open does it leave for ProfileScreen.
            if (menu.getQuestDialog() != null && !menu.getQuestDialog().isClosed()) {
                menu.getQuestDialog().close();
            } else if (questDialog != null && !questDialog.isClosed()) {
                questDialog.close();
            } else {
                game.setScreen(new ProfileScreen(game));
            }
        }
    }

    @Override
    public void completeQuest(Date completedDate) {
        // Redraws first so the day switches to the done style, then adds the success overlay on
        // top.
        drawCalendar();
        QuestSuccess success = new QuestSuccess(game, completedDate);
        stage.addActor(success);

        if (Utils.isToday(completedDate)) {
            // Only today's quest is tied to the menu quest button; completing it turns the button
            // off.
            menu.questButtonOff();
        }
    }

    @Override
    public void cancelQuest(Date cancelledDate) {
        // The redraw puts the day's style back. Cancelling today's quest also turns the menu
        // button on again.
        drawCalendar();
        if (Utils.isToday(cancelledDate)) {
            menu.questButtonOn();
        }
    }

    /**
     * Tutorial callbacks of the listener interface. This screen does nothing with them.
     */
    @Override
    public void completeTutorial(String tutorial) {

    }

    @Override
    public void cancelTutorial(String tutorial) {

    }
}
