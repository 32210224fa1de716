/*
 * Stores diary entries as JSON text files, one file per day, in an app-private tree of base
 * folder, entries folder, a "month_year" folder and a file named by the day number. Each day file
 * holds an object whose "entry" array lists that day's entries, and within a day an entry is
 * identified only by its last_edit_time value. The write methods load the whole day file, rebuild
 * its array and rewrite it through FileStore. loadMonth fills the single shared per-day cache that
 * getEntriesOfDay and getCachedMonth read, so it must be called first. readMonth,
 * loadEntriesInRange and the counting methods read from disk and leave that cache alone.
 */
package com.pelbezo.diary.data;

import android.content.Context;

import com.pelbezo.diary.DebugLog;
import com.pelbezo.diary.DiaryConstants;
import com.pelbezo.diary.model.DiaryEntry;
import com.pelbezo.diary.model.MonthCount;
import com.pelbezo.diary.storage.FileStore;
import com.pelbezo.diary.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryDatabase {
    /**
     * The one shared instance, created on the first getInstance call, so every caller sees the
     * same month cache.
     */
    private static EntryDatabase instance = null;
    /**
     * Maps a day number, parsed from a day file name, to that file's parsed object for the month
     * last passed to loadMonth.
     */
    private HashMap<Integer, JSONObject> entriesByDay;

    private EntryDatabase() {
        entriesByDay = new HashMap<Integer, JSONObject>();
    }

    public static EntryDatabase getInstance() {
        if (instance == null) {
            instance = new EntryDatabase();
        }

        return instance;
    }

    /**
     * Appends the entry to its day's file, creating the file if it is missing, and returns the
     * write result. For example, day 7, month 3 and year 2024 give the path entries/3_2024/7.
     */
    public boolean saveNewEntry(Context context, DiaryEntry entry, int day, int month, int year) {
        // getEntryDir creates the base and entries folders first, so the one-level mkdir below has
        // a parent to create into.
        String dirPath = getEntryDir(context);
        String dirName = monthDirName(month, year);
        String fileName = dayFileName(day);

        File dir = new File(dirPath + "/" + dirName);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File existedFile = new File(dirPath + "/" + dirName + "/" + fileName);
        JSONObject existedData = null;

        // A file that exists but cannot be parsed makes loadEntry return null, so the else branch
        // below replaces it with a one-entry array.
        if (existedFile.exists()) {
            // load existed entry data if file existed
            existedData = loadEntry(context, day, month, year);
        }

        JSONObject newEntry = new JSONObject();
        try {
            // Both the timestamp and the mood are stored as strings. JSONObject.getLong coerces
            // numeric strings, which lets updateEntry and removeEntryFromArray read the timestamp
            // back as a long to match entries.
            newEntry.put("last_edit_time", "" + AppUtils.currentTime());
            newEntry.put("title", entry.getTitle());
            newEntry.put("content", entry.getContent());
            newEntry.put("mood", "" + entry.getMood());
            newEntry.put("images", new JSONArray(entry.getPhotoPaths()));
            newEntry.put("thumbs", new JSONArray(entry.getThumbPaths()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject data = existedData;
        if (data != null) {
            // if entry.file already existed, add newEntry to this json
            try {
                // accumulate appends to the JSONArray already stored under "entry", so earlier
                // entries keep their order and the new one goes last. data is the same object, so
                // the log shows the appended array.
                existedData.accumulate("entry", newEntry);

                DebugLog.log("EntryDatabase", "data exist newEntry=" + newEntry.toString() + "data=" + data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.log("EntryDatabase", "data null, create new entry");
            // create json object contains array entry, and add new entry
            try {
                data = new JSONObject();

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(newEntry);

                data.put("entry", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DebugLog.log("EntryDatabase", "saveNewEntry data=" + data.toString());

        // The whole day object is rewritten, not just the new entry.
        return FileStore.writeFile(dirPath + "/" + dirName + "/" + fileName, data.toString());
    }

    /**
     * oldDate and newDate are {day, month, year}. The stored entry is found by the passed entry's
     * getLastEditTime. A null newDate, or one equal to oldDate, edits the entry in place under
     * oldDate.
     */
    public boolean updateEntry(Context context, DiaryEntry entry, int[] oldDate, int[] newDate) {
        boolean bUpdateOk = false;
        if (newDate != null && !AppUtils.datesEqual(oldDate, newDate)) {
            // Old Day distinct with New day.
            // In this case, first we must remove this entry from old day. After that, store it to new day.

            // 1. load old day.
            JSONObject oldData = loadEntry(context, oldDate[0], oldDate[1], oldDate[2]);
            // If the old day cannot be read, nothing is removed there, but the entry is still
            // saved to the new day.
            if (oldData != null) {
                // 2. remove the entry from the old day's json
                try {
                    JSONArray entryJsonsArray = oldData.getJSONArray("entry");
                    if (entryJsonsArray != null) {

                        String dirPath = getEntryDir(context);
                        String dirName = monthDirName(oldDate[1], oldDate[2]);
                        String fileName = dayFileName(oldDate[0]);

                        // With one entry or fewer, the whole file is deleted without checking that
                        // the remaining entry matches the one being moved.
                        if (entryJsonsArray.length() <= 1) {
                            // delete file
                            FileStore.deleteFile(dirPath + "/" + dirName + "/" + fileName);
                        } else {

                            oldData.remove("entry");

                            JSONArray newJsonArray = new JSONArray();

                            DebugLog.log("updateExistedEntry Diff Date", "oldData before = " + oldData.toString());
                            // Every element whose timestamp differs is kept, so all elements with
                            // the matching timestamp are dropped.
                            for (int i = 0; i < entryJsonsArray.length(); i++) {
                                JSONObject json = entryJsonsArray.getJSONObject(i);
                                DebugLog.log("updateExistedEntry Diff Date", "entryJsons = " + json.toString() + "entry.getLastEditTime()=" + entry.getLastEditTime());
                                if (entry.getLastEditTime() != json.getLong("last_edit_time")) {
                                    newJsonArray.put(json);
                                }
                            }

                            oldData.put("entry", newJsonArray);

                            DebugLog.log("updateExistedEntry Diff Date", "oldData after = " + oldData.toString());

                            // The result of this write is not returned. bUpdateOk depends only on
                            // the save to the new day below.
                            FileStore.writeFile(dirPath + "/" + dirName + "/" + fileName, oldData.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 3. add entry to New day
            bUpdateOk = saveNewEntry(context, entry, newDate[0], newDate[1], newDate[2]);

        } else {
            // UPDATE IF SAME DATE

            // 1. load existed entry data if file existed
            JSONObject existedData = loadEntry(context, oldDate[0], oldDate[1], oldDate[2]);

            // 2. if file not exist, create new
            if (existedData == null) {
                // No readable file under the old date, so the entry is stored as a new one there.
                bUpdateOk = saveNewEntry(context, entry, oldDate[0], oldDate[1], oldDate[2]);
            } else {
                // 3. if file exist, modify edited node entry array
                try {
                    JSONArray entryJsonsArray = existedData.getJSONArray("entry");
                    if (entryJsonsArray != null) {

                        // The key is removed here and put back at the end. The loop reads the
                        // local array reference, so the removal does not affect it.
                        existedData.remove("entry");

                        JSONArray newJsonArray = new JSONArray();

                        DebugLog.log("updateExistedEntry", "existData before = " + existedData.toString());
                        for (int i = 0; i < entryJsonsArray.length(); i++) {
                            JSONObject json = entryJsonsArray.getJSONObject(i);
                            DebugLog.log("updateExistedEntry", "entryJsons = " + json.toString() + "entry.getLastEditTime()=" + entry.getLastEditTime());
                            // The matching element is replaced by a fresh object stamped with the
                            // current time, so its identity changes. The passed entry is not
                            // updated here, so a later call must carry the new time to match it
                            // again.
                            if (entry.getLastEditTime() == json.getLong("last_edit_time")) {
                                JSONObject newEntry = new JSONObject();
                                newEntry.put("last_edit_time", "" + AppUtils.currentTime());
                                newEntry.put("title", entry.getTitle());
                                newEntry.put("content", entry.getContent());
                                newEntry.put("mood", "" + entry.getMood());
                                newEntry.put("images", new JSONArray(entry.getPhotoPaths()));
                                newEntry.put("thumbs", new JSONArray(entry.getThumbPaths()));
                                newJsonArray.put(newEntry);
                            } else {
                                // Non-matching entries are kept as they are. If nothing matches,
                                // the file is rewritten with the same contents.
                                newJsonArray.put(json);
                            }
                        }

                        existedData.put("entry", newJsonArray);

                        DebugLog.log("updateExistedEntry", "existData = " + existedData.toString());
                        String dirPath = getEntryDir(context);
                        String dirName = monthDirName(oldDate[1], oldDate[2]);
                        String fileName = dayFileName(oldDate[0]);

                        // Returns the write result directly instead of going through bUpdateOk.
                        return FileStore.writeFile(dirPath + "/" + dirName + "/" + fileName, existedData.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when the "entry" array could not be read as expected, so nothing
                // was written.
                bUpdateOk = false;
            }
        }
        return bUpdateOk;
    }

    /**
     * jsonArray is expected to be the day's current "entry" array, and date {day, month, year}
     * selects the file to overwrite. For example, three elements with one timestamp match give a
     * file with two. If all of them match, the file stays with an empty array.
     */
    public boolean removeEntryFromArray(Context context, JSONArray jsonArray, DiaryEntry entry, int[] date) {
        boolean bResult = false;
        JSONObject oldJsonObj = new JSONObject();
        JSONArray newJsonArray = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.getLong("last_edit_time") != entry.getLastEditTime()) {
                    newJsonArray.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An element that cannot be read stops the method before anything is written, and
                // it returns false.
                return bResult;
            }
        }

        try {
            oldJsonObj.put("entry", newJsonArray);

            // The written object holds only the "entry" key.
            bResult = FileStore.writeFile(getEntryDir(context) + "/" + monthDirName(date[1], date[2]) + "/" + dayFileName(date[0]), oldJsonObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * A missing file and bad JSON are both caught and yield null, which callers treat as "no day
     * file".
     */
    public JSONObject loadEntry(Context context, int day, int month, int year) {
        String dirPath = getEntryDir(context);
        String dirName = monthDirName(month, year);
        String fileName = dayFileName(day);

        JSONObject entryJson = null;

        String data = "";
        try {
            data = FileStore.readFile(dirPath + "/" + dirName + "/" + fileName);
            entryJson = new JSONObject(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.log("readEntry", "entryJson = " + (entryJson == null ? "null" : entryJson.toString()));
        return entryJson;
    }

    /**
     * Same parsing as loadEntry for an arbitrary path, but without logging: any failure returns
     * null silently.
     */
    public JSONObject readJsonFile(String path) {
        String data = "";
        JSONObject json = null;
        try {
            data = FileStore.readFile(path);
            json = new JSONObject(data);

        } catch (Exception e) {
        }
        return json;
    }

    private String dayFileName(int day) {
        // No zero padding, so day 5 becomes "5", and loadMonth parses the name straight back into
        // an integer.
        return String.format("%d", day);
    }

    private String monthDirName(int month, int year) {
        // Month 3 of 2024 becomes "3_2024". loadEntriesInRange and getYearlyEntryCounts split
        // folder names on "_" and expect exactly this form.
        return String.format("%d_%d", month, year);
    }

    /**
     * Creates only the last folder level beneath context.getFilesDir().
     */
    public String getBaseDir(Context context) {
        String path = context.getFilesDir().toString() + "/" + DiaryConstants.diaryDirName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }

    /**
     * Calls getBaseDir first so the parent exists before the one-level mkdir.
     */
    public String getEntryDir(Context context) {
        String path = getBaseDir(context) + "/" + DiaryConstants.entriesDirName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }

    /**
     * Sibling of the entries folder under the same base folder, created on demand.
     */
    public String getThumbsDir(Context context) {
        String path = getBaseDir(context) + "/" + DiaryConstants.thumbsDirName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }

    /**
     * Sibling of the entries folder under the same base folder, created on demand.
     */
    public String getImagesDir(Context context) {
        String path = getBaseDir(context) + "/" + DiaryConstants.imagesDirName;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return path;
    }

    public void loadMonth(Context context, int month, int year) {
        // Clearing first means a month with no folder leaves the cache empty instead of holding
        // the previous month.
        entriesByDay.clear();
        String parentDir = getEntryDir(context);
        String childDir = monthDirName(month, year);
        File dir = new File(parentDir + "/" + childDir);
        String [] list = dir.list();
        if (list != null) {
            // Sort by day
            Arrays.sort(list);

            for (String fileName : list) {
                DebugLog.log("-----loadAndCacheDataOfMonth", "fileName=" + fileName);
                JSONObject data = readJsonFile(parentDir + "/" + childDir + "/" + fileName);
                // Unreadable files are skipped. Every file name in the folder must be a plain
                // integer, or parseInt throws.
                if (data != null) {
                    entriesByDay.put (Integer.parseInt(fileName), data);
                }
            }
        }
    }

    /**
     * Reads a month the same way as loadMonth but into a new map, leaving the cache untouched. The
     * result suits getEntriesOfDayFrom and getMoodCounts.
     */
    public HashMap<Integer, JSONObject> readMonth(Context context, int month, int year) {
        HashMap<Integer, JSONObject> list = new HashMap<Integer, JSONObject>() ;

        String parentDir = getEntryDir(context);
        String childDir = monthDirName(month, year);
        File dir = new File(parentDir + "/" + childDir);
        String [] fileList = dir.list();
        if (fileList != null) {
            // Sort by day
            Arrays.sort(fileList);

            for (String fileName : fileList) {
                JSONObject data = readJsonFile(parentDir + "/" + childDir + "/" + fileName);
                if (data != null) {
                    list.put (Integer.parseInt(fileName), data);
                }
            }
        }

        return list;
    }

    public HashMap<Integer, JSONObject> getCachedMonth() {
        // Returns the field itself, so the next loadMonth clears the map the caller holds.
        return entriesByDay;
    }

    /**
     * Reads the cache, so loadMonth must run first. A day without a file gives an empty list, and
     * a JSONException partway through returns the entries built up to that point.
     */
    public ArrayList<DiaryEntry> getEntriesOfDay(int dayOfMonth) {
        ArrayList<DiaryEntry> entries = new ArrayList<DiaryEntry>();

        JSONObject json = null;
        if (entriesByDay.containsKey(dayOfMonth)) {
            json = entriesByDay.get(dayOfMonth);
            DebugLog.log("getEntriesOfDay", "json = " + json);
            if (json != null) {
                try {
                    JSONArray entryJsonsArray = json.getJSONArray("entry");
                    if (entryJsonsArray != null) {
                        for (int i = 0; i < entryJsonsArray.length(); i++) {
                            json = entryJsonsArray.getJSONObject(i);
                            entries.add(new DiaryEntry(json));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return entries;
    }

    /**
     * Same as getEntriesOfDay, but reads the given map, such as one from readMonth.
     */
    public ArrayList<DiaryEntry> getEntriesOfDayFrom(HashMap<Integer, JSONObject> list,int dayOfMonth) {
        ArrayList<DiaryEntry> entries = new ArrayList<DiaryEntry>();

        JSONObject json = null;
        if (list.containsKey(dayOfMonth)) {
            json = list.get(dayOfMonth);
            if (json != null) {
                try {
                    JSONArray entryJsonsArray = json.getJSONArray("entry");
                    if (entryJsonsArray != null) {
                        for (int i = 0; i < entryJsonsArray.length(); i++) {
                            json = entryJsonsArray.getJSONObject(i);
                            entries.add(new DiaryEntry(json));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return entries;
    }

    /**
     * Removes the whole day file with all its entries. The return value reflects whether the file
     * existed, and the outcome of delete() does not change it.
     */
    public boolean deleteDay(Context context, int day, int month, int year) {
        boolean bItemRemoved = false;
        String parentDir = getEntryDir(context);
        String childDir = monthDirName(month, year);
        String dayStr = dayFileName(day);
        File file = new File(parentDir + "/" + childDir + "/" + dayStr);
        if (file.exists()) {
            file.delete();
            bItemRemoved = true;
        }
        return bItemRemoved;
    }

    // startDate and endDate = {day, month, year}
    public ArrayList<DiaryEntry> loadEntriesInRange(Context context, int[] startDate, int[] endDate) {
        // Collects entries from later months first, later days first within a month, and stored
        // order within a day. Both bounds are inclusive.
        ArrayList<DiaryEntry> list = new ArrayList<DiaryEntry>();

        DebugLog.log("loadEntriesWithFilter", "startDate=" + startDate[0] + "," + startDate[1] + "," + startDate[2] + " endDate=" + endDate[0] + "," + endDate[1] + "," + endDate[2]);

        File fileDir = new File(getEntryDir(context));
        String[] dirNames = fileDir.list();
        // Same form as monthDirName: start {5, 2, 2024} gives "2_2024".
        String startMonth = String.format("%d_%d", startDate[1], startDate[2]);
        String endMonth = String.format("%d_%d", endDate[1], endDate[2]);

        MonthYearComparator compare = new MonthYearComparator();
        FullDateComparator compareFullDate = new FullDateComparator();
        if (dirNames != null && dirNames.length > 0) {
            // The reversed comparator puts later months first.
            Arrays.sort(dirNames, compare);

            for (int i = 0; i < dirNames.length; i++) {

                DebugLog.log("loadEntriesWithFilter", " dirNames[i]=" + dirNames[i]);

                // Keeps folders from startMonth to endMonth. With start "2_2024", end "4_2024" and
                // folder "3_2024", both calls compare months (3 vs 2, then 4 vs 3) and return 1,
                // so the folder is kept.
                if (compare.compareByMonthYear(startMonth, dirNames[i]) >= 0 && compare.compareByMonthYear(dirNames[i], endMonth) >= 0) {
                    DebugLog.log("loadEntriesWithFilter", " dirNames[i]=" + dirNames[i]  + " startMonth=" + startMonth + " endMonth=" + endMonth);

                    File dir = new File(fileDir +"/" + dirNames[i]);
                    String [] fileNames = dir.list();

                    // Full dates take the form day_month_year: day 5 with "2_2024" gives
                    // "5_2_2024".
                    String startDateStr = String.format("%d_%s", startDate[0], startMonth);
                    String endDateStr = String.format("%d_%s", endDate[0], endMonth);

                    if (fileNames != null) {

                        // Orders days numerically, largest first, within the month folder.
                        Arrays.sort(fileNames, new DescendingNumberComparator());

                        for (String fileName : fileNames) {
                            String fileDateStr = String.format("%s_%s", fileName, dirNames[i]);
                            DebugLog.log("loadEntriesWithFilter", "all fileName=" + fileName + " fullStartDate=" + startDateStr + "fullFileName=" + fileDateStr + "fullEndDate=" + endDateStr);
                            // With start "5_2_2024" and file "12_2_2024", year and month match and
                            // "12" is longer than "5", so the first test gives 1. Days 1 to 4 of
                            // that month fail it.
                            if (compareFullDate.compareByDate(startDateStr, fileDateStr) >= 0 && compareFullDate.compareByDate(fileDateStr, endDateStr) >= 0) {
                                DebugLog.log("loadEntriesWithFilter", " fileName=" + fileName);
                                JSONObject entry = readJsonFile(fileDir + "/" + dirNames[i] + "/" + fileName);
                                // An empty or unreadable day file is skipped, like in loadMonth.
                                if (entry == null) {
                                    continue;
                                }
                                try {
                                    JSONArray entryJsonsArray = entry.getJSONArray("entry");
                                    if (entryJsonsArray != null) {
                                        for (int k = 0; k < entryJsonsArray.length(); k++) {
                                            JSONObject json = entryJsonsArray.getJSONObject(k);
                                            DiaryEntry e = new DiaryEntry(json);
                                            // feed date
                                            e.setDate(new int[]{Integer.parseInt(fileName), Integer.parseInt(dirNames[i].split("_")[0]), Integer.parseInt(dirNames[i].split("_")[1])});

                                            list.add(e);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns 12 MonthCount slots indexed by month number, each holding the number of day files in
     * that month's folder. The month in each folder name of the matching year must therefore be 0
     * to 11.
     */
    public ArrayList<MonthCount> getYearlyEntryCounts(Context context, int year) {

        ArrayList<MonthCount> numberOfDayHasEntryList = new ArrayList<MonthCount>();

        // init month count list
        for (int i = 0; i < 12; i++) {
            numberOfDayHasEntryList.add(new MonthCount(i, 0));
        }

        File fileDir = new File(getEntryDir(context));
        String[] dirNames = fileDir.list();
        // Every child of the entries folder is expected to be named "month_year". The year is
        // matched by its text.
        for(int i = 0; i < dirNames.length; i++) {
            DebugLog.log("readYearlyEntryData", " dirNames[i]=" + dirNames[i]  + " year=" + year);
            String[] dirName = dirNames[i].split("_");

            if (dirName[1].equalsIgnoreCase(String.format("%d", year))) {
                File dir = new File(fileDir + "/" + dirNames[i]);
                String[] list = dir.list();
                // Counts files, not entries, so a day file left with an empty array still counts.
                int numberOfDayHasEntry = list.length;

                DebugLog.log("readYearlyEntryData", "month = " + Integer.parseInt(dirName[0]) + " "+ "numberOfDayHasEntry=" + numberOfDayHasEntry);

                numberOfDayHasEntryList.get(Integer.parseInt(dirName[0])).setCount(numberOfDayHasEntry);
            }
        }

        return numberOfDayHasEntryList;
    }

    /**
     * Tallies moods per entry, not per day, in five slots indexed by mood. For example, one day
     * with two mood-1 entries and another with one mood-3 entry give [0, 2, 0, 1, 0]. A counted
     * mood must be 0 to 4 to have a slot.
     */
    public ArrayList<Integer> getMoodCounts(HashMap<Integer, JSONObject> monthMap) {
        ArrayList<Integer> moodCounts = new ArrayList<Integer>();
        for (int i = 0; i < 5; ++i) {
            moodCounts.add(0);
        }

        for (Map.Entry<Integer, JSONObject> entry : monthMap.entrySet()) {
            if (entry != null) {
                JSONObject json = entry.getValue();
                if (json != null) {
                    try {
                        JSONArray entryJsonsArray = json.getJSONArray("entry");
                        if (entryJsonsArray != null) {
                            for (int i = 0; i < entryJsonsArray.length(); i++) {
                                JSONObject jsonTemp = entryJsonsArray.getJSONObject(i);
                                DiaryEntry e = new DiaryEntry(jsonTemp);
                                // A negative mood is left out of every count.
                                if (e.getMood() >= 0) {
                                    int count = moodCounts.get(e.getMood()) + 1;
                                    moodCounts.set(e.getMood(), count);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return moodCounts;
    }

    /**
     * Orders "month_year" strings. It is used both to sort the folders and to test whether a
     * folder falls inside the range.
     */
    class MonthYearComparator implements Comparator<String>
    {
        /**
         * Comparison is in reverse: the result is >= 0 when str1 is not later than str2, so
         * sorting with this comparator puts later months first. The year compares as text and the
         * month by value, so month 9 orders before 10.
         */
        public int compareByMonthYear(String str1, String str2){

            String[] date1 = str1.split("_");
            String[] date2 = str2.split("_");
            int compareResult = 0;
            if (date1 != null && date2 != null) {

                // The year compares as text, which matches numeric order for years of equal
                // length, such as "2023" against "2024".
                compareResult = date2[1].compareTo(date1[1]);   // year
                if (compareResult == 0) {
                    // if same year, compare month
                    compareResult = Integer.compare(Integer.parseInt(date2[0]), Integer.parseInt(date1[0]));   // month
                }
            }


            return compareResult;
        }

        @Override
        public int compare(String str1, String str2) {

            return compareByMonthYear(str1, str2);
        }
    }

    /**
     * Orders "day_month_year" strings with the same reversed sign: the result is >= 0 when str1 is
     * not later than str2. Comparing length first, then text, gives numeric order for unpadded
     * digits: "9" against "10" returns 1 because "10" is longer.
     */
    class FullDateComparator implements Comparator<String>
    {
        public int compareByDate(String str1, String str2){

            String[] date1 = str1.split("_");
            String[] date2 = str2.split("_");
            int compareResult = 0;
            if (date1 != null && date2 != null) {

                // The year compares as text only, with no length check.
                compareResult = date2[2].compareTo(date1[2]);   // year
                if (compareResult == 0) {
                    // if same year, compare month
                    if (date2[1].length() > date1[1].length()) {
                        compareResult = 1;
                    } else if (date2[1].length() < date1[1].length()) {
                        compareResult = -1;
                    } else {
                        compareResult = date2[1].compareTo(date1[1]);   // month
                    }
                    if (compareResult == 0) {
                        // if same month, compare day
                        if (date2[0].length() > date1[0].length()) {
                            compareResult = 1;
                        } else if (date2[0].length() < date1[0].length()) {
                            compareResult = -1;
                        } else {
                            compareResult = date2[0].compareTo(date1[0]);   // day
                        }
                    }
                }
            }

            return compareResult;
        }

        @Override
        public int compare(String str1, String str2) {

            return compareByDate(str1, str2);
        }
    }

    /**
     * Parses both names as integers and puts the larger first, so "2", "10" and "31" sort as "31",
     * "10", "2". A name that is not an integer throws NumberFormatException.
     */
    class DescendingNumberComparator implements Comparator<String> {
        public int compareDescending(String str1, String str2){
            int s1 = Integer.parseInt(str1);
            int s2 = Integer.parseInt(str2);
            int compareResult = 0;
            if (s1 > s2) {
                compareResult = -1;
            } else if (s1 < s2) {
                compareResult = 1;
            }
            return compareResult;
        }

        @Override
        public int compare(String str1, String str2) {

            return compareDescending(str1, str2);
        }
    }
}
