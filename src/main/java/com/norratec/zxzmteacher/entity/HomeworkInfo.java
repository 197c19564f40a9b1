/*
 * Holds one homework record as a plain serializable bean: identifiers for the schedule, homework,
 * user, student, teacher, organization and course, several timestamps, four grades, a message, two
 * lists of sections, an attachment and a feedback attachment. Every field is read and written only
 * through its getter and setter, with no checks and no derived values, so an unset number stays 0,
 * a flag stays false and a reference stays null. A Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes only the @Expose fields and skips the rest
 * in both directions, while a default Gson ignores the marks and maps every field by its name.
 */
package com.norratec.zxzmteacher.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Because it implements Serializable, Java serialization also writes secList, sections, attachment
 * and feedback, so their runtime classes and list elements must be Serializable as well, or
 * writeObject throws NotSerializableException.
 */
public class HomeworkInfo implements Serializable{
    @Expose
    private int clientType;
    /**
     * scheduleId (int) and scheduleUuid (String) are kept side by side and nothing in this class
     * keeps them consistent.
     */
    private int scheduleId;
    @Expose
    private int homeworkId;
    private long homeworkTime;
    @Expose
    private String userUuid;
    @Expose
    private String uuid;
    private String studentName;
    private String studentIconKey;
    private String studentIconURL;
    @Expose
    private String studentUuid;
    /**
     * orgid and orgId are two separate fields whose JSON keys differ only in case. Only this
     * lowercase one is exposed, so with an expose-only Gson an incoming "orgId" key is ignored and
     * getOrgId() stays 0.
     */
    @Expose
    private int orgid;
    private String orgName;
    private int orgId;
    private long timeBegin;
    private long timeEnd;
    private String teacherUuid;
    @Expose
    private String date;
    private String teacherName;
    private String teacherPhotoURL;
    private int courseId;
    private String courseName;
    /**
     * Not exposed and holds Sections items, unlike the exposed sections list, which holds
     * WorkContent items; the two lists are filled independently.
     */
    private List<Sections> secList;
	@Expose
    private long setTime;
    @Expose
    private long getTime;
    /**
     * The four grades are separate ints with no range check. Because 0 is both the default and a
     * value that can be set, an unset grade cannot be told apart from a grade of 0.
     */
    @Expose
    private int grade1;
    @Expose
    private int grade2;
    @Expose
    private int grade3;
    @Expose
    private int grade4;
    @Expose
    private String message;
    @Expose
    private List<WorkContent> sections;
    /**
     * attachment and feedback share the HomeworkAttachment type but are set independently, and
     * feedbackTime is not updated when setFeedback runs.
     */
    private HomeworkAttachment attachment;
    private HomeworkAttachment feedback;
    private long feedbackTime;
    /**
     * multi and students are not exposed, so an expose-only Gson leaves them at false and 0 after
     * reading.
     */
    private boolean multi;
    private int students;
    private String scheduleUuid;
    /**
     * Gson maps this field under the key "isLive", while the accessors are named isLive() and
     * setLive(), so tools that derive properties from accessors see a property called "live".
     */
    private boolean isLive;

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public long getHomeworkTime() {
        return homeworkTime;
    }

    public void setHomeworkTime(long homeworkTime) {
        this.homeworkTime = homeworkTime;
    }

    public String getStudentUuid() {
        return studentUuid;
    }

    public void setStudentUuid(String studentUuid) {
        this.studentUuid = studentUuid;
    }

    public int getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(int homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSetTime() {
        return setTime;
    }

    public void setSetTime(long setTime) {
        this.setTime = setTime;
    }

    public int getGrade1() {
        return grade1;
    }

    public void setGrade1(int grade1) {
        this.grade1 = grade1;
    }

    public int getGrade2() {
        return grade2;
    }

    public void setGrade2(int grade2) {
        this.grade2 = grade2;
    }

    public int getGrade3() {
        return grade3;
    }

    public void setGrade3(int grade3) {
        this.grade3 = grade3;
    }

    public int getGrade4() {
        return grade4;
    }

    public void setGrade4(int grade4) {
        this.grade4 = grade4;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes to it change
     * this record too.
     */
    public List<WorkContent> getSections() {
        return sections;
    }

    public void setSections(List<WorkContent> sections) {
        this.sections = sections;
    }

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getOrgid() {
		return orgid;
	}

	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentIconKey() {
		return studentIconKey;
	}

	public void setStudentIconKey(String studentIconKey) {
		this.studentIconKey = studentIconKey;
	}

	public String getStudentIconURL() {
		return studentIconURL;
	}

	public void setStudentIconURL(String studentIconURL) {
		this.studentIconURL = studentIconURL;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getTeacherUuid() {
		return teacherUuid;
	}

	public void setTeacherUuid(String teacherUuid) {
		this.teacherUuid = teacherUuid;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	/**
	 * Returns the same list reference that setSecList stored; it is null until setSecList is
	 * called.
	 */
	public List<Sections> getSecList() {
		return secList;
	}

	public void setSecList(List<Sections> secList) {
		this.secList = secList;
	}

    public long getGetTime() {
        return getTime;
    }

    public void setGetTime(long getTime) {
        this.getTime = getTime;
    }

    public HomeworkAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(HomeworkAttachment attachment) {
        this.attachment = attachment;
    }

    public HomeworkAttachment getFeedback() {
        return feedback;
    }

    public void setFeedback(HomeworkAttachment feedback) {
        this.feedback = feedback;
    }

    public long getFeedbackTime() {
        return feedbackTime;
    }

    public void setFeedbackTime(long feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public String getTeacherPhotoURL() {
        return teacherPhotoURL;
    }

    public void setTeacherPhotoURL(String teacherPhotoURL) {
        this.teacherPhotoURL = teacherPhotoURL;
    }

    public long getTimeBegin() {
        return timeBegin;
    }

    public void setTimeBegin(long timeBegin) {
        this.timeBegin = timeBegin;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public int getStudents() {
        return students;
    }

    public void setStudents(int students) {
        this.students = students;
    }

    public String getScheduleUuid() {
        return scheduleUuid;
    }

    public void setScheduleUuid(String scheduleUuid) {
        this.scheduleUuid = scheduleUuid;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }
}
