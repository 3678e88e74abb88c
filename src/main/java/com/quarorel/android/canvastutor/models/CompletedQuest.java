/*
 * Holds one finished quest, keyed by a date string or, for tutorials, by a tutorial code, together
 * with roulette and palette choices and a sync flag. The key sets the picture file name inside the
 * external CanvasTutor folder and the bundle data string, and hasPicture checks whether that file
 * exists. Equality, hashing and ordering use only the date, so the date must be set before
 * instances are compared or put in collections.
 */
package com.quarorel.android.canvastutor.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.Serializable;

/**
 * Represents a completed quest (serializable), with the extra attributes to draw.
 */
public class CompletedQuest implements Serializable, Comparable {
    private String date;
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    /**
     * Checks external storage on every call; the result is not cached.
     */
    public boolean hasPicture() {
        FileHandle picHandle = Gdx.files.external(getPicturePath());
        return picHandle.exists();
    }
    public String getPicturePath() {
        return "CanvasTutor" + File.separator + getPictureFilename();
    }
    /**
     * A tutorial code takes priority over the date: the code "abc" gives IMG-ABC.jpg, and
     * otherwise the date string is inserted unchanged.
     */
    public String getPictureFilename() {
        if (isTutorial()) {
            return "IMG-" + tutorial.toUpperCase() + ".jpg";
        } else {
            return "IMG-" + date + ".jpg";
        }
    }
    /**
     * Produces "code:" plus the tutorial code, or "date:" plus the date, using Quest's key
     * constants.
     */
    public String getBundleData() {
        if (isTutorial()) {
            return Quest.BUNDLE_DATA_KEY_CODE + ":" + getTutorial();
        } else {
            return Quest.BUNDLE_DATA_KEY_DATE + ":" + getDate();
        }
    }

    // tutorial code
    private String tutorial;
    public boolean isTutorial() {
        return this.tutorial != null && !this.tutorial.isEmpty();
    }
    public String getTutorial() {
        return tutorial;
    }
    public void setTutorial(String tutorial) {
        this.tutorial = tutorial;
    }

    // Roulette indexes (-1 = unselected)
    private int roulette1 = -1;
    public int getRoulette1() {
        return roulette1;
    }
    public void setRoulette1(int roulette1) {
        this.roulette1 = roulette1;
    }
    private int roulette2 = -1;
    public int getRoulette2() {
        return roulette2;
    }
    public void setRoulette2(int roulette2) {
        this.roulette2 = roulette2;
    }
    private int roulette0 = -1;
    public int getRoulette0() {
        return roulette0;
    }
    public void setRoulette0(int roulette0) {
        this.roulette0 = roulette0;
    }

    // Palette
    private int palette = -1;
    public int getPalette() {
        return palette;
    }
    public void setPalette(int palette) {
        this.palette = palette;
    }

    // Sync
    private boolean synced = false;
    public boolean isSynced() {
        return synced;
    }
    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Starts with an empty tutorial code, which isTutorial treats as not a tutorial.
     */
    public CompletedQuest() {
        tutorial = "";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CompletedQuest) {
            CompletedQuest q = (CompletedQuest) o;
            // Only the dates are compared; the tutorial code, choices and sync flag are ignored.
            return q.getDate().equals(getDate());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return getDate().hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Compares the date strings as text, so the order is chronological only when all dates use
        // the same fixed-width format.
        return getDate().compareTo(((CompletedQuest) o).getDate());
    }
}
