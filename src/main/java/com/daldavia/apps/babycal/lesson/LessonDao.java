/*
 * Loads and saves all lessons of one folder as a single XML file, Lesson.xml under the given path,
 * through an XStream set up with fixed element names. Reads go through Utils.readFromXML and
 * writes through Utils.writeXMLFile. Each load and each save sorts the list by registration time
 * string, greatest first, so list positions held by callers follow that order.
 */
package com.daldavia.apps.babycal.lesson;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LessonDao {
	
	private String path;

    private XStream xstream;

    private String fileName;

    private Context context;
    private static final String TAG = "LessonDao";

    public LessonDao(Context context, String path) {
        this.context = context;
        this.xstream = this.setupXStreamObject();
        this.path = path;
        this.fileName = "Lesson.xml";
    }

    /**
     * Returns null when nothing could be read; otherwise casts the result to LessonEvent and sorts
     * it in place before returning.
     */
    public LessonEvent getLessonEvent() {
        Object obj = Utils.readFromXML(this.context, this.getFileFullPath(), this.xstream);
        LessonEvent contacts = null;
        if (obj != null) {
            contacts = (LessonEvent)obj;
            sortLessonList(contacts);
        }
        return contacts;
    }

    /**
     * Reads the current file first so the new lesson is appended to what is stored, starting an
     * empty LessonEvent when there is none. It then sorts and rewrites the whole file.
     */
    public boolean addLesson(Lesson contact) {
    	LessonEvent contacts = getLessonEvent();
        if (contacts == null) {
            contacts = new LessonEvent();
        }
        contacts.addLesson(contact);
        
        Log.v(TAG, this.xstream.toXML(contacts));
        sortLessonList(contacts);
        return Utils.writeXMLFile(context, this.path, this.fileName, this.xstream, contacts);
    }

    public boolean saveLessonEvent(LessonEvent contacts) {
        Log.v(TAG, this.xstream.toXML(contacts));
        sortLessonList(contacts);
        return Utils.writeXMLFile(context, this.path, this.fileName, this.xstream, contacts);
    }

    /**
     * The element names set here must match those in files already written, or stored values will
     * not map back onto these fields.
     */
    public XStream setupXStreamObject() {
        XStream xstream = new XStream();
        xstream.alias("LessonEvent", LessonEvent.class);
        xstream.aliasField("LessonArray", LessonEvent.class, "lessonList");
        xstream.alias("Lesson", Lesson.class);
        xstream.aliasField("BabyName", Lesson.class, "babyName");
        xstream.aliasField("RegisteDateTime", Lesson.class, "registeDateTime");
        xstream.aliasField("EndDateTime", Lesson.class, "endDateTime");
        xstream.aliasField("SchoolName", Lesson.class, "schoolName");
        xstream.aliasField("SchoolId", Lesson.class, "schoolId");
        xstream.aliasField("Attendance", Lesson.class, "attendance");
        xstream.aliasField("TEL", Lesson.class, "tel");
        xstream.aliasField("Memo", Lesson.class, "memo");
        xstream.aliasField("Mind", Lesson.class, "mind");
        return xstream;
    }

    /**
     * Joins path and file name with no separator, so a path of "kids/a/" gives
     * "kids/a/Lesson.xml".
     */
    public String getFileFullPath() {
        return this.path + this.fileName;
    }

    private void sortLessonList(LessonEvent contacts) {
        List<Lesson> list = contacts.getLessonList();

        Collections.sort(list, new LessonComparator(LessonComparator.DESC));
    }

    public class LessonComparator
    implements Comparator<Lesson> {

        public static final int DESC = -1;

        public static final int ASC  = 1;

        private int sort = ASC;

        public LessonComparator(int sort) {
            this.sort = sort;
        }

        @Override
        public int compare(Lesson lhs, Lesson rhs) {
            // Orders by the registration date/time string.
            final String l = lhs.getRegisteDateTime();
            final String r = rhs.getRegisteDateTime();
            // With sort = DESC (-1), a left string greater than the right returns -1 and sorts
            // first, so greater strings lead; equal strings return 0.
            return l.compareTo(r) > 0 ? this.sort * ASC : l.compareTo(r) == 0 ? 0 : this.sort * DESC;
        }

    }

}
