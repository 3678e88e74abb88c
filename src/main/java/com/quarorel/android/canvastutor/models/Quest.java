/*
 * Describes one quest whose fields are read from localized bundle entries, and fetches its
 * picture. Static factories map a date, a numeric id or a tutorial code to a week and day, and
 * getQuest(week, day) then reads every field from keys beginning with quest.week.day. To get a
 * picture, readImage first tries the external CanvasTutor folder. If that file is missing or
 * empty, it downloads the picture, passes the bytes to the listener and caches them at the same
 * path. Tutorials share this lookup, using the fixed week TUTORIAL_WEEK.
 */
package com.quarorel.android.canvastutor.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.quarorel.android.canvastutor.Assets;
import com.quarorel.android.canvastutor.Settings;
import com.quarorel.games.lib.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Represent a real quest
 */
public class Quest implements Serializable {
    public static final int TYPE_PALETTE = 4;
    public static final int TYPE_CHARA_ROULETTE = 5;
    public static final int TYPE_TUTORIAL = 6;
    public static final String BUNDLE_DATA_KEY_DATE = "date";
    public static final String BUNDLE_DATA_KEY_CODE = "code";
    /**
     * getTutorial uses this week to find tutorial entries, while getQuest(Date) only produces
     * weeks 0 to 3.
     */
    public static final int TUTORIAL_WEEK = 99;

    protected int id;
    protected int week;
    protected int day;
    protected String title;
    protected String description;
    protected int type;
    protected int bonus_ant;
    protected int bonus_ink;
    protected int bonus_col;
    protected int bonus_pro;
    protected int bonus_cha;
    protected int duration;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getWeek() {
        return week;
    }
    public void setWeek(int week) {
        this.week = week;
    }
    public int getDay() {
        return day;
    }
    public void setDay(int day) {
        this.day = day;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getBonus_ant() {
        return bonus_ant;
    }
    public void setBonus_ant(int bonus_ant) {
        this.bonus_ant = bonus_ant;
    }
    public int getBonus_ink() {
        return bonus_ink;
    }
    public void setBonus_ink(int bonus_ink) {
        this.bonus_ink = bonus_ink;
    }
    public int getBonus_col() {
        return bonus_col;
    }
    public void setBonus_col(int bonus_col) {
        this.bonus_col = bonus_col;
    }
    public int getBonus_pro() {
        return bonus_pro;
    }
    public void setBonus_pro(int bonus_pro) {
        this.bonus_pro = bonus_pro;
    }
    public int getBonus_cha() {
        return bonus_cha;
    }
    public void setBonus_cha(int bonus_cha) {
        this.bonus_cha = bonus_cha;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * For example, week 2 and day 5 give quest-2-5.png, which serves both as the local cache name
     * and as the download name.
     */
    public String getImageFilename() {
        return "quest-" + week + "-" + day + ".png";
    }
    /**
     * For example, day 3 and image 1 give tutorial-3-1.png; the week is not part of the name.
     */
    public String getTutorialImageFilename(int imageNumber) {
        return "tutorial-" + day + "-" + imageNumber + ".png";
    }
    public String getImageUrl() {
        return "https://cdn.example/quests/" + getImageFilename();
    }
    public String getImageUrl(String pictureFilename) {
        return "https://cdn.example/quests/" + pictureFilename;
    }
    public String getImagePath() {
        return "CanvasTutor" + File.separator + getImageFilename();
    }
    public String getImagePath(String pictureFilename) {
        return "CanvasTutor" + File.separator + pictureFilename;
    }
    public void readImage(final QuestImageDownloadListener listener) {
        readImage(getImageFilename(), listener);
    }
    /**
     * The exceptions thrown below only steer control into the download branch: any failure while
     * checking or reading the local file leads to a network fetch.
     */
    public void readImage(final String pictureFilename, final QuestImageDownloadListener listener) {
        try {
            FileHandle handle = Gdx.files.external(getImagePath(pictureFilename));
            if (!handle.exists()) throw new Exception("File does not exist");
            if (handle.length() == 0) throw new Exception("File not valid");
            // On a cache hit, the listener runs synchronously on the calling thread.
            listener.success(handle.readBytes());
        } catch (Exception e) {
            // The download has a 5000 ms timeout and calls Gdx.net directly, with no connectivity
            // check.
            Net.HttpRequest httpGet = new HttpRequestBuilder().newRequest().method(Net.HttpMethods.GET).url(getImageUrl(pictureFilename)).timeout(5000).build();
            Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    final HttpStatus status = httpResponse.getStatus();
                    if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
                        byte[] data = httpResponse.getResult();
                        // The listener gets the bytes first, and the file written afterwards lets
                        // the next call read from disk.
                        listener.success(data);

                        // write image
                        Gdx.files.external(getImagePath(pictureFilename)).writeBytes(data, false);
                    } else {
                        // Responses outside the 2xx range are not written to disk.
                        listener.failure("Http error " + status);
                    }
                }

                @Override
                public void failed(Throwable t) {
                    listener.failure(t.getMessage());
                }

                @Override
                public void cancelled() {
                    listener.failure("Net request cancelled");
                }
            });
        }
    }
    /**
     * Callbacks for readImage: success comes either at once from the disk cache or later from the
     * network callback.
     */
    public interface QuestImageDownloadListener {
        void success(byte[] data);
        void failure(String message);
    }

    /**
     * Reads the tutorial.<code>.day entry from the bundle; a non-numeric value makes parseInt
     * throw NumberFormatException.
     */
    public static int getTutorialDayByCode(String code)
    {
        return Integer.parseInt(Assets.bundle().get("tutorial." + code + ".day"));
    }

    /**
     * Returns the Quest object for the given date string.
     *
     * @return the Quest object
     */
    public static Quest getQuest(String date) {
        // Parses the string with Utils.stringToDate and then follows the Date overload.
        return getQuest(Utils.stringToDate(date));
    }

    public static Quest getTutorial(String code) {
        return getTutorial(getTutorialDayByCode(code));
    }

    public static Quest getTutorial(int day) {
        return getQuest(TUTORIAL_WEEK, day);
    }

    /**
     * The number of days from the date Settings.getPreviousMondayDate returns for the start date
     * picks the week, which repeats every four weeks: 10 days gives (10/7)%4 = 1 and 30 days gives
     * (30/7)%4 = 0. The day is Calendar.DAY_OF_WEEK, which runs from Sunday as 1 to Saturday as 7.
     */
    public static Quest getQuest(Date date) {
        // Get week and day
        long diff = Utils.getDateDiff(Settings.getPreviousMondayDate(Settings.getInstance().getStartDate()), date, TimeUnit.DAYS);
        // Dates before that reference get a placeholder titled Untitled, with every other field
        // left at its default and no bundle lookup.
        if (diff < 0) {
            Quest pastQuest = new Quest();
            pastQuest.setTitle("Untitled");
            return pastQuest;
        }
        int week = (int) ((diff / 7) % 4);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);


        return getQuest(week, day);
    }

    /**
     * The quest.id.<id> entry holds "week:day"; for example, "1:3" resolves to getQuest(1, 3).
     */
    public static Quest getQuest(long id) {
        String[] code = Assets.bundle().get("quest.id." + id).split(":");
        return getQuest(Integer.parseInt(code[0]), Integer.parseInt(code[1]));
    }

    /**
     * Each field comes from a key such as quest.1.3.title, and a numeric entry that fails to parse
     * throws NumberFormatException, so the bundle must be complete for every week and day that is
     * requested.
     */
    public static Quest getQuest(int week, int day) {
        String prefix ="quest." + week + "." + day + ".";

        Quest q = new Quest();
        q.setId(Integer.parseInt(Assets.bundle().get(prefix + "id")));
        q.setWeek(week);
        q.setDay(day);
        q.setTitle(Assets.bundle().get(prefix + "title"));
        q.setDescription(Assets.bundle().get(prefix + "description"));
        q.setType(Integer.parseInt(Assets.bundle().get(prefix + "type")));
        q.setDuration(Integer.parseInt(Assets.bundle().get(prefix + "duration")));
        q.setBonus_ant(Integer.parseInt(Assets.bundle().get(prefix + "bonus_ant")));
        q.setBonus_ink(Integer.parseInt(Assets.bundle().get(prefix + "bonus_ink")));
        q.setBonus_col(Integer.parseInt(Assets.bundle().get(prefix + "bonus_col")));
        q.setBonus_pro(Integer.parseInt(Assets.bundle().get(prefix + "bonus_pro")));
        q.setBonus_cha(Integer.parseInt(Assets.bundle().get(prefix + "bonus_cha")));

        return q;
    }
}
