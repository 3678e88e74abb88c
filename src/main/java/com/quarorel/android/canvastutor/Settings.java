/*
 * Holds the app's persisted state as a lazily loaded singleton: a 100-slot flag array indexed by
 * the FLAG_ constants, several dates, daily quest and roulette data, five progress meters and
 * coins. load reads one encrypted JSON line from local storage, first moving an old external save
 * there, and falls back to defaults on any failure. save encrypts the JSON of INSTANCE and
 * overwrites the file, recording failure in dirty. Completing or cancelling a quest or tutorial
 * adds or removes a CompletedQuest, moves the progress meters within 0..100 and saves immediately.
 */
package com.quarorel.android.canvastutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.StreamUtils;
import com.quarorel.android.canvastutor.models.CompletedQuest;
import com.quarorel.android.canvastutor.models.Quest;
import com.quarorel.games.lib.utils.SimpleCrypto;
import com.quarorel.games.lib.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class Settings implements Serializable {
	
	public static final int FLAG_FIRST_TIME = 0;
	public static final int FLAG_MUSIC = 1;
	public static final int FLAG_SOUND = 2;
	public static final int FLAG_VIBRATION = 3;
	public static final int FLAG_AUTOSAVE = 5;
	public static final int FLAG_AUTOUPLOAD = 6;
	
	public static final int FLAG_FIRST_TIME_GALLERY = 93;
	public static final int FLAG_OPENED_SHOP = 92;
	public static final int FLAG_NEW_TUTORIALS = 95;
	public static final int FLAG_LEFT_RATING = 99;
	
	public static final int FLAG_TUTORIAL_FACE = 61;
	public static final int FLAG_TUTORIAL_HAIR = 62;
	public static final int FLAG_TUTORIAL_FEMALE_BODY = 63;
	public static final int FLAG_TUTORIAL_MALE_BODY = 64;
	public static final int FLAG_TUTORIAL_HAND = 65;
	public static final int FLAG_TUTORIAL_CLOTHING = 66;
	public static final int FLAG_TUTORIAL_FANTASY_CREATURES = 67;
	public static final int FLAG_TUTORIAL_CHIBI = 68;
	public static final int FLAG_TUTORIAL_EXPRESSIONS = 69;
	
	/**
	 * Set to true when a save throws and back to false after a successful write. Nothing in this
	 * class retries on its own.
	 */
	public static boolean dirty = false;
	private static final String FILE_SAVE = "game.sav";
	private static final String EXTERNAL_FILE_SAVE = "CanvasTutor/game.sav";
	/**
	 * Null until the first getInstance call. fromJson replaces it outright.
	 */
	private static Settings INSTANCE;

	/**
	 * The same key is passed to SimpleCrypto for encrypting and decrypting. If it changes,
	 * existing save files no longer decrypt and load falls back to defaults.
	 */
	private final static String SEED = "4C44854F834D8C12542EA10B64CD98B205547EB5282AFEF75083D7073601FE3E";
	
	public int currentVersion = 1;
	public String startDate;
	public String todayDate;
	public String lastQuestDate;
	public String lastPopupDate;
	public String lastRatingPopupDate;
	public Array<CompletedQuest> completedQuests;
	public int todayCompletedQuests;
	public int todayRoulette0;
	public int todayRoulette1;
	public int todayRoulette2;
	public boolean todayRouletteStopped;
	public int todayPalette;
	public boolean[] flags;
	/**
	 * Each progress meter stays within 0..100 because every change to it goes through
	 * MathUtils.clamp.
	 */
	public int progressAnt;
	public int progressInk;
	public int progressCol;
	public int progressPro;
	public int progressCha;
	public int coins;
	public String tutorialPrice;
	
	/**
	 * Every static helper below goes through this method, so the first call of any helper loads
	 * the file.
	 */
	public static Settings getInstance(){
		if(INSTANCE == null){
			INSTANCE = load();
		}
		return INSTANCE;
	}
	
	public Date getStartDate(){
		return Utils.stringToDate(startDate);
	}
	
	public static String toJson(){
		Json gson = new Json();
		return gson.toJson(Settings.getInstance());
	}
	
	/**
	 * Unknown fields are ignored so that JSON from other layouts still parses. The two always-on
	 * tutorial flags are reapplied before the result is saved.
	 */
	public static void fromJson(String string){
		Json gson = new Json();
		gson.setIgnoreUnknownFields(true);
		INSTANCE = gson.fromJson(Settings.class, string);
		Settings.getInstance().setConstantSettings();
		save();
	}
	
	private static Settings load(){
		Settings settings = null;
		BufferedReader reader = null;
		String json = "";
		try {
			// QUESTO CODICE TRASFERISCE IL FILE SALVATO NELLA MEMORIA ESTERNA
			// SULLA MEMORIA INTERNA (e lo cancella dalla esterna, se esiste)
			if(Gdx.files.external(EXTERNAL_FILE_SAVE).exists()){
				// The external file is deleted only after the copy succeeds. If the copy throws,
				// the catch block resets to defaults and the external file stays in place.
				Gdx.files.external(EXTERNAL_FILE_SAVE).copyTo(Gdx.files.local(FILE_SAVE));
				Gdx.files.external(EXTERNAL_FILE_SAVE).delete();
			}
			
			// Only the first line is read, with a 64-char buffer. save writes the encrypted text
			// as a single line with no newline.
			reader = Gdx.files.local(FILE_SAVE).reader(64);
			json = reader.readLine();
			// decrypt json
			json = SimpleCrypto.decrypt(SEED, json);
			Json gson = new Json();
			gson.setIgnoreUnknownFields(true);
			settings = gson.fromJson(Settings.class, json);
			
			// set default flags
			if(settings.flags == null){
				settings.flags = new boolean[100];
				settings.flags[FLAG_MUSIC] = true;
				settings.flags[FLAG_SOUND] = true;
				settings.flags[FLAG_VIBRATION] = true;
				settings.flags[FLAG_AUTOSAVE] = true;
				settings.flags[FLAG_FIRST_TIME_GALLERY] = true;
				settings.flags[FLAG_TUTORIAL_FACE] = true; // always
				settings.flags[FLAG_TUTORIAL_FANTASY_CREATURES] = true; // always
				
			}
		} catch (Exception e) {
			// reset to defaults
			settings = new Settings();
			// Any exception ends here: a missing file, a failed decrypt or bad JSON. The fresh
			// defaults are not written to disk until save is called.
			settings.loadDefaultSettings();
		} finally {
			StreamUtils.closeQuietly(reader);
		}
		return settings;
	}
	
	public static void save(){
		BufferedWriter writer = null;
		try {
			// Passing false to writer overwrites the file instead of appending, so the file always
			// holds the single line that load reads.
			writer = new BufferedWriter(Gdx.files.local(FILE_SAVE).writer(false), 64);
			Json gson = new Json();
			String json = gson.toJson(INSTANCE);
			// encrypt json
			json = SimpleCrypto.encrypt(SEED, json);
			writer.write(json);
			// dirty is cleared before closeQuietly flushes the buffer.
			Settings.dirty = false;
		} catch (Exception e) {
			Settings.dirty = true;
			// failed to write
		} finally {
			StreamUtils.closeQuietly(writer);
		}
	}
	
	private void loadDefaultSettings(){
		// startDate becomes the Monday of the current week, using the current time of day.
		startDate = Utils.dateToString(getPreviousMondayDate(new Date()));
		todayDate = Utils.getTodayDate();
		lastQuestDate = Utils.getTodayDate();
		lastPopupDate = Utils.getTodayDate();
		lastRatingPopupDate = Utils.getTodayDate();
		flags = new boolean[100];
		// Only a brand-new state is marked as first time.
		flags[FLAG_FIRST_TIME] = true;
		flags[FLAG_MUSIC] = true;
		flags[FLAG_SOUND] = true;
		flags[FLAG_VIBRATION] = true;
		flags[FLAG_AUTOSAVE] = true;
		flags[FLAG_FIRST_TIME_GALLERY] = true;
		progressAnt = 0;
		progressInk = 0;
		progressCol = 0;
		progressPro = 0;
		progressCha = 0;
		coins = 0;
		completedQuests = new Array<CompletedQuest>();
		setConstantSettings();
	}
	
	@SuppressWarnings("unused")
	private void loadDebugSettings(){
		progressAnt = 100;
		progressInk = 100;
		progressCol = 100;
		progressPro = 100;
		progressCha = 100;
	}

	// flags that are always enabled
	public void setConstantSettings() {
		flags[FLAG_TUTORIAL_FACE] = true;
		flags[FLAG_TUTORIAL_FANTASY_CREATURES] = true;
	}
	
	public static void setTrue(int flag){
		// None of these flag helpers check bounds. An index outside 0..99 throws
		// ArrayIndexOutOfBoundsException.
		getInstance().flags[flag] = true;
	}
	
	public static void setFalse(int flag){
		getInstance().flags[flag] = false;
	}
	
	public static boolean get(int flag){
		return getInstance().flags[flag];
	}
	
	public static void toggle(int flag){
		getInstance().flags[flag] = !getInstance().flags[flag];
	}
	
	public static CompletedQuest getCompletedQuest(String date) {
		// A linear scan that returns the first non-tutorial entry whose date string matches.
		// Tutorials are skipped because they carry a date too.
		for(CompletedQuest completedQuest : getInstance().completedQuests){
			if(!completedQuest.isTutorial() && completedQuest.getDate().equals(date)){
				return completedQuest;
			}
		}
		return null;
	}
	
	public static CompletedQuest getCompletedQuest(Date date) {
		return getCompletedQuest(Utils.dateToString(date));
	}

	public static CompletedQuest getCompletedTutorial(String tutorial) {
		// A null or empty name returns null without scanning.
		if (tutorial != null && !tutorial.equals("")) {
			for (CompletedQuest completedQuest : getInstance().completedQuests) {
				if (completedQuest.isTutorial() && completedQuest.getTutorial().equals(tutorial)) {
					return completedQuest;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null if the date is already completed, so a repeat call changes nothing. Otherwise
	 * it records the entry, copying today's roulette or palette result according to the quest
	 * type, and adds the bonuses. For example, progressAnt 95 with bonus 10 clamps to 100.
	 */
	public static CompletedQuest completeQuest(String date) {
		CompletedQuest completedQuest = getCompletedQuest(date);
		if(completedQuest == null){
			Quest quest = Quest.getQuest(date);
			completedQuest = new CompletedQuest();
			completedQuest.setDate(date);
			// se e' una roulette si registra il premio
			if(quest.getType() == Quest.TYPE_CHARA_ROULETTE){
				completedQuest.setRoulette0(getInstance().todayRoulette0);
				completedQuest.setRoulette1(getInstance().todayRoulette1);
				completedQuest.setRoulette2(getInstance().todayRoulette2);
			} else if (quest.getType() == Quest.TYPE_PALETTE) {
				completedQuest.setPalette(getInstance().todayPalette);
			}
			getInstance().completedQuests.add(completedQuest);
			getInstance().lastQuestDate = Utils.getTodayDate();
			getInstance().todayCompletedQuests++;
			
			// incrementa i bonus
			getInstance().progressAnt = MathUtils.clamp(getInstance().progressAnt + quest.getBonus_ant(), 0, 100);
			getInstance().progressCha = MathUtils.clamp(getInstance().progressCha + quest.getBonus_cha(), 0, 100);
			getInstance().progressCol = MathUtils.clamp(getInstance().progressCol + quest.getBonus_col(), 0, 100);
			getInstance().progressInk = MathUtils.clamp(getInstance().progressInk + quest.getBonus_ink(), 0, 100);
			getInstance().progressPro = MathUtils.clamp(getInstance().progressPro + quest.getBonus_pro(), 0, 100);
			save();
			return completedQuest;
		} else {
			return null;
		}
	}

	public static CompletedQuest completeTutorial(String tutorial) {
		CompletedQuest completedTutorial = getCompletedTutorial(tutorial);
		if(completedTutorial == null){
			// Tutorials are dated today, not by a quest date, and they leave todayCompletedQuests
			// unchanged.
			Quest quest = Quest.getTutorial(tutorial);
			completedTutorial = new CompletedQuest();
			completedTutorial.setDate(Utils.getTodayDate());
			completedTutorial.setTutorial(tutorial);
			getInstance().completedQuests.add(completedTutorial);
			getInstance().lastQuestDate = Utils.getTodayDate();
			
			// incrementa i bonus
			getInstance().progressAnt = MathUtils.clamp(getInstance().progressAnt + quest.getBonus_ant(), 0, 100);
			getInstance().progressCha = MathUtils.clamp(getInstance().progressCha + quest.getBonus_cha(), 0, 100);
			getInstance().progressCol = MathUtils.clamp(getInstance().progressCol + quest.getBonus_col(), 0, 100);
			getInstance().progressInk = MathUtils.clamp(getInstance().progressInk + quest.getBonus_ink(), 0, 100);
			getInstance().progressPro = MathUtils.clamp(getInstance().progressPro + quest.getBonus_pro(), 0, 100);
			save();
			return completedTutorial;
		}
		return null;
	}
	
	public static CompletedQuest completeQuest(Date date) {
		return completeQuest(Utils.dateToString(date));
	}
	
	/**
	 * Bonuses are subtracted with clamping, so cancelling may not restore the earlier value. For
	 * example, 95 + 10 was stored as 100, and 100 − 10 gives 90.
	 */
	public static void cancelQuest(String date) {
		Quest quest = Quest.getQuest(date);
		CompletedQuest completedQuest = getCompletedQuest(date);
		if(completedQuest != null){
			// By identity: equals() matches any entry of the same date, a tutorial done that day too.
			getInstance().completedQuests.removeValue(completedQuest, true);
			// Only quests change this counter. cancelTutorial leaves it alone, which matches
			// completeTutorial.
			getInstance().todayCompletedQuests--;
			// decrementa i bonus
			getInstance().progressAnt = MathUtils.clamp(getInstance().progressAnt - quest.getBonus_ant(), 0, 100);
			getInstance().progressCha = MathUtils.clamp(getInstance().progressCha - quest.getBonus_cha(), 0, 100);
			getInstance().progressCol = MathUtils.clamp(getInstance().progressCol - quest.getBonus_col(), 0, 100);
			getInstance().progressInk = MathUtils.clamp(getInstance().progressInk - quest.getBonus_ink(), 0, 100);
			getInstance().progressPro = MathUtils.clamp(getInstance().progressPro - quest.getBonus_pro(), 0, 100);
			save();
		}
	}
	
	public static void cancelTutorial(String tutorial) {
		Quest quest = Quest.getTutorial(tutorial);
		CompletedQuest completedTutorial = getCompletedTutorial(tutorial);
		if(completedTutorial != null){
			// Removed by identity, the same way cancelQuest removes its entry.
			getInstance().completedQuests.removeValue(completedTutorial, true);
			// decrementa i bonus
			getInstance().progressAnt = MathUtils.clamp(getInstance().progressAnt - quest.getBonus_ant(), 0, 100);
			getInstance().progressCha = MathUtils.clamp(getInstance().progressCha - quest.getBonus_cha(), 0, 100);
			getInstance().progressCol = MathUtils.clamp(getInstance().progressCol - quest.getBonus_col(), 0, 100);
			getInstance().progressInk = MathUtils.clamp(getInstance().progressInk - quest.getBonus_ink(), 0, 100);
			getInstance().progressPro = MathUtils.clamp(getInstance().progressPro - quest.getBonus_pro(), 0, 100);
			save();
		}
	}

	public static void cancelQuest(Date date) {
		cancelQuest(Utils.dateToString(date));
	}
	
	/**
	 * Get the previous monday date.
	 * @return monday date
	 */
	public static Date getPreviousMondayDate(Date date) {
		// With Monday as the first day of the week, setting DAY_OF_WEEK moves within that
		// Monday-to-Sunday week. A Wednesday goes back two days and a Sunday goes back six. A
		// Monday stays the same, and the time of day is kept.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return cal.getTime();
	}
	
}
