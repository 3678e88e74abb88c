/*
 * Holds one history row: a completed quest, its quest, the picture path relative to external
 * storage and the date string. HistoryActivity fills it and HistoryAdapter reads it for display,
 * parsing the date with Utils.stringToDate.
 */
package com.quarorel.android.canvastutor;

import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;

public class HistoryItem {

    private String date;
    private Quest quest;
    private String filepath;
    private CompletedQuest completedQuest;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Quest getQuest() {
        return quest;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public CompletedQuest getCompletedQuest() {
        return completedQuest;
    }

    public void setCompletedQuest(CompletedQuest completedQuest) {
        this.completedQuest = completedQuest;
    }
}
