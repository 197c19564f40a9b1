/*
 * Holds string keys, external-storage folder paths, numeric codes, regex patterns and Gson type
 * tokens as static fields, plus static lists, maps and objects that serve as shared in-memory
 * state for the rest of the app. No logic runs here beyond static initialization. When the class
 * is first initialized, SD_PATH is read from Android's external-storage directory and every folder
 * path is concatenated from it in declaration order. Most fields are final, but several strings,
 * the key fields and all the shared-state fields are plain statics. Their values at any moment are
 * whatever other classes last wrote.
 */
package com.norratec.zxzmteacher.utils;

import android.os.Environment;

import com.google.gson.reflect.TypeToken;
import com.norratec.zxzmteacher.entity.ActivityVo;
import com.norratec.zxzmteacher.entity.Books;
import com.norratec.zxzmteacher.entity.ImageItem;
import com.norratec.zxzmteacher.entity.MsgContent;
import com.norratec.zxzmteacher.entity.RespLoginPack;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.TeacherInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: holds the app's static constants and shared state.
 *
 */
public final class YzConstant {
	/**
	 * Like every other final String here with a literal initializer, this is a compile-time
	 * constant that javac copies into each class that reads it, so a changed value only reaches
	 * callers that are recompiled.
	 */
	public static final String SIZE_LIMIT = "size_limit";
	public static final String DEVICE_ADD = "deviceAdd";
	public static final String MODEL = "model";
	public static final String OS = "os";
	public static final String METHOD_TEA = "method_tea";
	public static final String SHOPPINGCOURSEID= "shoppingCourseRecordId";
	public static final String FILE_KEY = "file_key";
	public static final String CHANGECOURSE	= "changecourse";
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String CATEGORY_ID = "category_id";
	public static final String CHECKWORK_TYPE = "checkwork_type";
	public static final String COURSEIDS = "courseIDs";
	public static final String TARGET_ACTIVITY_KEY = "target";
	/**
	 * Unlike its neighbours this field is not final, so it is not a compile-time constant: it
	 * cannot be a switch case label, and any class may overwrite it, changing the key that every
	 * later reader uses.
	 */
	public static String VIDEOLENGTH = "videoLength";
	public static final String CURRENT_DATE_IDENT = "current_date_ident";
	public static final String SUCCESS_WORK_IDENT = "success_work_ident";
	public static final String DATE_COURSES_IDENT = "date_courses_ident";
	public static final String DATECOURSES = "date_courses";
	public static final String DELETE_FILE_IDENT = "delete_file_ident";
	public static final String HOMEWORKS = "homeworks";
	public static final String HOMEWORK_ATTACHMENT = "homework_attachment";
	public static final String REMARK_TEA = "remark_tea";
	public static final String SUBJECT_TEA = "subject_tea";
	public static final String HOMEWORK_ID = "homework_id";
	public static final String MUCHCOURSES_PRETIME = "muchCourse_PreTime";
	public static final String MUCHCOURSES_CHANGEMULTI = "muchCourse_ChangeMulti";
	public static final String MUCHCOURSES_CHANGESINGLE = "muchCourse_ChangeSingle";
	public static final String MUCHCOURSES_INFO = "muchCourse_info";
	public static final String DELETE_TEACHER_BOOKS_IDENT = "del_tea_books_ident";
	public static final String ADD_TEACHER_BOOKS_IDENT = "add_books_ident";
	/**
	 * These three are bare file names with no folder, unlike the SD-based paths below, so the
	 * caller decides where they are looked up.
	 */
	public static final String FILE_NAME_PROVINCE = "province.json";
	public static final String FILE_NAME_CITY = "city.json";
	public static final String FILE_NAME_AREA = "area.json";
	public static final String ATTENDANCE_IDENT = "attendance_ident";
	public static final String ADD_TEXTBOOKS_IDENT = "add_textbooks_ident";
	public static final String LOGMSG = "logmsg";
	public static final String NOW_DATE = "now_date";
	public static final String SECHEDULEUUID = "scheduleUuid";
	/**
	 * Evaluated once, when the class is first initialized, and every path below is concatenated
	 * from it at that moment, so they keep the directory seen at first load. Java rejects a
	 * forward reference by simple name in a static initializer, so derived paths must stay below
	 * this field.
	 */
	public final static String SD_PATH = Environment
			.getExternalStorageDirectory().toString();
	//http安全协议文件
	public static final String USER_HTTPS_FILENAME = "kaka-server-bks.bks";
	public static final String USER_HTTPS_FILENAME_TEST = "symantec-ca-test-bks.bks";
	/**
	 * Each folder path ends in a slash so a file name can be appended directly; with SD_PATH of
	 * /sdcard, USER_HTTPS_BKS + "a.bks" gives /sdcard/yzjy/httpTeaBKS/a.bks.
	 */
	public final static String USER_HTTPS_BKS = SD_PATH + "/yzjy/httpTeaBKS/";
	public final static String SD_G_PATH = SD_PATH + "/yzjy/userHead/";
	public final static String USER_CUSTOM_PATH = SD_PATH + "/yzjy/userXml/";
	public final static String USER_SOUND_PATH = SD_PATH + "/yzjy/sound/";
	public final static String CAMERA_PHOTO_PATH = SD_PATH+"/yzjy/imageCamera/";
	public final static String TEMP_PATH = SD_PATH + "/yzjy/tempPhoto/";
    public final static String VIDEO_COMPRESS_PATH = SD_PATH + "/yzjy/tempVideo/";
    public final static String USER_SILICOMPRESSOR = SD_PATH + "/yzjy/videos/";
	public final static String IS_DEL_PHOTO = "isDelPhoto";
	public final static String DATE = "date";
	public final static String COURSE = "course";
	public final static String COURSECONTENT = "course_content";
	public final static String TEACHER = "teacher";
	public final static String COURSE_ID = "course_id";
	public final static String HOUR = "hour";
	public final static String MODIFY_FILEKEY = "modity_filekey_ident";
	public final static String FIND_CHECKUPDATE="find_checkupdate";
	public final static String CREATE_ROOM_IDENT = "create_room_ident";
	public final static String LOGIN_IDENT = "login_ident";
	public final static String FIND_CODE_IDENT = "find_code_ident";
	public final static String CHANGE_PHONE_IDENT = "change_phone_ident";
	public final static String REGISTER_IDENT = "register_ident";
	public final static String CHANGE_PASS_IDENT = "changePassIdent";
	public final static String BACK_PASS_IDENT = "back_pass_ident";
	public final static String BACK_PASS_IDENT_2 = "back_pass_ident_2";
	public final static String BACK_PASS_IDENT_3 = "back_pass_ident_3";
	public final static String SETTING_REMIND_IDENT = "setting_remind_ident_tea";
	public final static String CLASSINFO_IDENT = "classInfo_ident";
	public final static String ONEWEEK_CLASS_IDENT = "oneweek_class_ident";
	public final static String FOOT_INFO_IDENT = "foot_info_ident";
	public final static String ROOM_TEA = "room_tea"; // 修改老师的username
	public final static String ORGANIZATIONID = "organizationId";
	public final static String ORGID = "orgId";
	public final static String CLASSROOMID = "classroomid";
	public final static String CHAT_ROOMID = "chat_roomId";
	public final static String CONTESTSHARE = "contestshare";
	public final static String CONTESTTITLE = "contesttitle";
	public final static String CONTESTICON = "contestIcon";
	public final static String BACK_PIC_IDENT = "back_pic_ident";
	public final static String GRADE_1 = "grade_1";
	public final static String GRADE_2 = "grade_2";
	public final static String GRADE_3 = "grade_3";
	public final static String GRADE_4 = "grade_4";
	public final static String MODITY_TEACHER_BRITHDAY = "modify_teacher_brithday";
	public final static String MODIFY_TEACHER_MAJOR = "modify_teacher_major";
	public final static String MODIFY_TEACHER_AWARDED = "modify_teacher_awarded";
	public final static String MODIFY_TEACHER_INTRODUCTION = "modity_teacher_introduction";
	public final static String MODIFY_TEACHER_SEX = "modity_teacher_sex";
	public final static String MODIFY_TEACHER_NAME = "modify_teacher_name";
	public final static String MODIFY_TEACHER_HEAD = "modify_teacher_head";
	/**
	 * PHOTO and PHOTOHRAPH hold different ints, so code comparing a received code against both can
	 * tell the cases apart; they must stay distinct if either is changed.
	 */
	public final static int PHOTO = 1084;
	public final static int PHOTOHRAPH = 1086;
	/**
	 * The product is computed in int arithmetic: 24 * 60 = 1,440, * 60 = 86,400, * 1000 =
	 * 86,400,000, well below the int maximum of 2,147,483,647, and only then widened to long. One
	 * more factor such as 25 days would give 2,160,000,000 and overflow int before widening,
	 * unless one operand is written as a long.
	 */
	public final static long DAY_OF_MILLIS = 24 * 60 * 60 * 1000;
	public final static String VERSIONNAME = "version";
	
	
	
	public final static String MUCHPOSTPONE_COURSE = "muchPostpone_Course";
	public final static String SUBJECTID = "subjectId";
	
	
	public final static String DATA_USER = "user";
	public static final String EXTRA_ROOM_ID = "ROOM_ID";
	public static final String EXTRA_MODE = "EXTRA_MODE";
	
	public final static String GROUP_USERNAME = "item_groups";
	public final static String CHAT_ROOM = "item_chatroom";
    public final static String CHAT_ROBOT = "item_robots";
	public final static String NEW_FRIENDS_USERNAME = "item_new_friends";
	/**
	 * This field holds a value ("2"), while CLIENT_TYPE holds the key name "clientType"; the
	 * trailing underscore is the only difference between the two identifiers.
	 */
	public final static String CLIENT_TYPE_ = "2";
	public final static String MESSAGE = "message";
	public final static String CLIENT_TYPE = "clientType";
	public final static String TIMEEND = "time_end";
	public final static String TIMEBEGIN = "time_begin";
	public final static String TIMECURRENT = "time_current";
	public final static String CLASSINFO_IDENT1 = "classInfo_ident1";
	public final static String IS_AUTO = "auto";
	public final static String TEACHER_NAME = "teacher_name";
	public final static String COURSE_ALLSTUDENT_IDENT = "course_allstudent_ident";
	public final static String DATEBEGIN = "date_begin";
	public final static String DATEEND = "date_end";
	public final static String MUCHCOURSE_STUDENTS_IDENT = "muchcourse_stu_ident";
	public final static String MANY_DELCOURSEALL = "many_delcourse";
	public final static String MANY_ADDCOURSESTU = "many_addstu";
	public final static String MANY_DELSTUS1 = "many_delStu";
	public final static String MANY_DELSTUS2 = "many_delStu2";
	public final static String MANY_SCHEDULE = "many_schedule";
	


	/******************短信内容中使用******************/
	public final static String REG_MOBILE = "\\[mobile\\]";
	public final static String REG_MONEY = "\\[money\\]";
	public final static String REG_QUANTITY = "\\[quantity\\]";
	//邀请码，目前定为是手机号
	public final static String RECOMMEND_CODE = "recommend_code";
	
	/************获取用户信息key**************/
	public final static String USER_PHONE = "userPhone";
	public final static String USER_NAME = "userName";
	public final static String USER_SEX = "userSex";
	public final static String USER_ICON_KEY = "userIconKey";
	public final static String USER_BIRTHDAY = "userBirthday";
	public final static String USER_MAJOR = "userMajor"; //专业（如果是老师时）
	public final static String USER_INTRODUCTION = "userIntroduction"; //简介
	public final static String SUBJECT_ID = "subject_id";
	public final static String USER_AWARDED = "userAwarded"; //获得荣誉（如果是老师时）
	public final static String USER_TYPE = "userType"; //用户类型：2老师，3助教，4家长，5学生
	public final static String USER_UUID = "userUuid"; //老师uuid
	/**
	 * UUID_TEACHER and USER_UUID hold the same string, so values stored under either key land in
	 * the same slot of a Bundle, map or preferences file and overwrite each other.
	 */
	public final static String UUID_TEACHER = "userUuid";
	public final static String UUID = "parentUUid"; //家长add uuid
	public final static String NICK_NAME = "nickName";
	public final static String BABY_NAME = "babyName";
	public final static String BABY_SEX = "babySex";
	public final static String BABY_BIRTHDAY = "babyBirthday";
	public final static String BABY_SCHOOL = "babySchool";
	public final static String BABY_PERSONAL = "personalDocument";
	public final static String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public final static String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
		public final static String IS_ENTER_LIVE = "is_enter_live";
	public final static String ISENTER_BORD = "isEnterBord_tea";
	public final static String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public final static String VIDEO_PARENT = "video_parent";
	public final static String VIDEO_TEMP_TEACHER = "video_temp_teacher";
	public final static String VIDEO_TEACHER = "video_teacher";
	public final static String IS_LIVE = "is_Live";
	public final static String IS_MODIFY_WORK_CONTENT = "is_modify_work_content";
	public final static String IS_MODIFY_pointsForAttention = "is_modify_pointsForAttention";
	public final static String CHECK_CODE = "check_code";
	public final static String STUDENTICONURL = "studentIconURL";
	public final static String UUID_STUEDNT = "studentUuid";  //学生的uuid
	public final static String CHILD_CLASS_RECORD = "Child_Class_Record";
	public static final String MEMBER_ADDRESS_KEY = "addresses";
	/**
	 * MEMBER_ADDRESS and ADDRESS both hold "address", so the two names address the same entry
	 * wherever they are used as keys.
	 */
	public static final String MEMBER_ADDRESS = "address";
	public static final String MEMBER_ADDRESS_POSITION = "position";

	public final static String CHAT_ID = "teacher_chat_Id";
	public final static String FIND_MYTEACHER = "find_myteacher";
	public final static String FINISHED_COURSES = "Finished_Courses";
	public final static String UNFINISHED_COURSES = "Unfinished_Courses";
	public final static String TEACHER_COURSE_TIME = "Teacher_Course_time";//老师课程临时班级时间
	public final static String TEACHERPHOTOURL = "teacherPhotoURL";//老师图片路径
	public final static String COURSESTATUS = "coursestatus";		//课程状态
	public final static String ORGPHOTOURL = "orgPhotoURL";			//机构头像
	public final static String ORGNAME = "orgName";					//机构名称
	public final static String STARTTIME = "starttime";				//课程时间
	public final static String CHAT_TOKEN = "teacher_chatToken";
	public final static String PENDING_COURSE = "Pending_Course";
	public final static String IS_TEST = "openTest"; //显示的服务器端  true现网服务器  false为测试服务器
	public final static  String SEARCH_TEXT = "search_text";//搜索班级或者机构文字
	public final static String FIND_STUDENT_DETAILS = "find_student_details";//获取学生个人信息
	public final static String CHECK_VERSION = "check_version";//获取最新版本号
	public final static String CHECK_PASSWORD_IDENT = "check_password_ident";  //注册用到了

	/**
	 * These status codes are Strings, not ints, so they are compared with equals. Using == between
	 * a literal and text built at runtime, for example parsed from a response, gives false even
	 * when the characters match.
	 */
	public final static String ACTIVITY_COMPLETE="3";	//活动结束
	public final static String ACTIVITY_STARTING="1";	//正在进行中

	/******************获取订单成功标识*****************/
	public final static String BUY_RECORD_KEY = "orderItems";  //获取总订单的key
	public final static String BUY_ORDER_ITEM = "orderItem";   //获取后的小订单key
	public final static String BUY_ORDER_ITEM_ID = "itemId";   //传给详情页的key
	public final static String BUY_RECORD_STATE = "state";   //订单状态的key
	
	public final static String USER_PASSWORD = "password";
	public final static String USER_NEW_PASS = "userNewPass"; //新密码
	public final static String USER_NEW_PASSWORD = "newPassword";
	public final static String USER_MOBILE = "mobile";
	public final static String USER_CHECKCODE = "checkcode";
	public final static String USER_POINT = "memUserPoint"; //幸运股
	public final static String USER_POINT_LOG = "pointLogs"; //幸运股mx
	public final static String USER_LUCKY_NUMBER_WIN = "luckyNumberWin";  //幸运股兑换中奖的记录
	public final static String USER_RECEIVE_GOODS = "luckyNumberWinList";
	public final static String USER_DEAL_DETAILS = "dealDetails"; //幸运股兑换info
	public final static String USER_PINYIN = "userPinyin";
	public final static String USER_GOODS_TRADE_LUCKY_ID = "luckyId"; //幸运股
	public final static String USER_TIME = "time";
	public final static String USER_ORDER_SHIP = "ship";
	public final static String FIND_STUDENTS = "find_students";//快捷联系人
	public final static String FIND_TEACHER_MESSAGE_IDENT = "find_tea_msg_ident"; //获取老师计算器状态
	public final static String SET_TEACHER_MESSAGE_IDENT = "set_tea_msg_ident"; //设置老师计算器状态
	public final static String FIND_CLASS = "find_class";//班级组
	public final static String FIND_STUDENT_ADDRESSBOOK_IDENT = "find_student_addressbook"; //获取学生通讯录






	public static final String SERIALNUMBER = "serialNumber";
	/**********RSA公钥的模数与指数*****************************/
	public static String CHARSET = "utf-8";
	/**
	 * The modulus and exponent are kept as hex text rather than as a key object, so any code that
	 * builds a key must parse both strings itself. Neither field is final, so any class can
	 * replace them at runtime and every later reader sees the new values.
	 */
	public static String publicKey = "93c13ac6cd2e12e3ae8ef227de62f4c0fdf11a71b3ca760659ac941b6b934e587b7651f53c87995821785c8c5dcd9f42dc2adb840dc7327c6af0f2beb61dd58c81f747f9bfe07ae5abe8357b573b58d1db97dc7d9ff827ab8ce062d373a61f73a44b54e22c95adf2aee7bddba30e00b3d38704d9a6365ddcb5145ba30779307f";
	public static String exponent = "10001";
	
	/**************logal save*********************/
	public static String LOGIN_AUTO="login_auto";	//是否自动登录
	
	
	/**
	 * These static collections are created empty once at class initialization and live until the
	 * process ends. Contents left by one screen are still present for the next unless some code
	 * clears them. ArrayList and HashMap add no locking of their own, so access from several
	 * threads needs coordination outside this class.
	 */
	public static List<ActivityVo> tixingList = new ArrayList<ActivityVo>();
	/**
	 * activityVo starts as null, unlike the lists beside it, so readers need a null check until
	 * some code assigns it.
	 */
	public static ActivityVo activityVo = null;
	public static List<ActivityVo> babyList = new ArrayList<ActivityVo>();
	public static List<Books> teaBooks = new ArrayList<Books>();
	public static List<Sections> sendHomeworks = new ArrayList<Sections>();
	/**
	 * Each String key maps to its own ArrayList of ImageItem. get on an absent key returns null
	 * rather than an empty list, so a caller must create and put a list before adding items under
	 * a new key.
	 */
	public static Map<String, ArrayList<ImageItem>> imgObjMap = new HashMap<String, ArrayList<ImageItem>>();
	/**
	 * A mutable int starting at 6; any class may change it, and the new value persists for the
	 * rest of the process.
	 */
	public static int imageNum = 6;
	
	
	public final static String GZBJDOWLOWD="http://a.app.qq.com/o/simple.jsp?pkgname=com.zonyek.zither";
	public final static String GZBJDOWLOWD_TEST="http://www.pgyer.com/CQSj";
	
	/**
	 * Both maps store Object values, so readers cast on retrieval. A wrong type fails with
	 * ClassCastException at the read, not when the entry was put.
	 */
	public static Map<String, Object> loginInfoMap = new HashMap<String, Object>();//自动登录的时候保存下，调用广播接受信息时获取下
	public static Map<String, Object> backPassMap = new HashMap<String, Object>(); //找回密码信息
	/**
	 * teacherInfo, respLoginPack and userUuid start null and keep whatever was last assigned until
	 * some code resets them, so readers must handle the unassigned null case.
	 */
	public static TeacherInfo teacherInfo = null; //老师详细信息
	public static RespLoginPack respLoginPack = null; //老师登录信息
	public static String userUuid = null;
	/**
	 * Unlike the lists above, this one begins as null rather than empty, so iterating it before
	 * assignment throws NullPointerException.
	 */
	public static List<MsgContent> msgContentList = null;
	public final static String COURSES_NAME = "Course_Name";//区分购买订单时的课程名称
	public final static String COURSES_NAME_MESSAGE = "Course_Name_Message";
	public final static String COURSES_STUDENT = "Course_Student";			//班级学生
	public final static String COURSES_PRETIME = "Course_PreTime";			//班级预签时间范畴
	public final static String COURSES_CHANGEMULTI = "Course_ChangeMulti";	//修改多个课程
	public final static String COURSES_CHANGESINGLE = "Course_ChangeSingle";	//修改单个课程
	public final static String COURSES_CLASSROOM = "Course_ClassRoom";
	public final static String COURSES_COMMIT = "Course_Commit";
	public final static String DELETE_COURSE = "Delete_Course";			//课程删除
	public final static String DELETE_ALLCOURSE = "Delete_AllCourse";			//课程删除
	/**
	 * This field and SUBITEMID are not final, so they are ordinary static variables rather than
	 * compile-time constants and can be reassigned by any class.
	 */
	public static String FIND_GETSIGNUPCONTEST_IDENT = "find_getsignupcontest_ident";//获取报名赛课要传送的数据
	public static String SUBITEMID = "subitemid";//机构赛课Id

	public final static String IS_SELECT_PIC = "isSelectPic";	//是否是选择图片返回
	public final static String IS_NEW_COURSE_CHANGE_TEA = "is_new_course_change_tea";
	public final static String ISMODIFYHOMEWORK = "isModifyHomework";
	
	public final static String ORG_SETTING = "getOrgSetting";//机构规则
	public final static String ORG_SETTING_NEW = "getOrgSettingNew";//机构规则

	/**
	 * CONTESTID is likewise non-final, unlike the keys that follow it, so it cannot serve as a
	 * switch case label.
	 */
	public static String CONTESTID = "contestId";
	public static final String IS_BOOK ="isBook";
	public static final String BOOKURL ="bookUrl";
	public static final String BOOKISBN ="book_isbn";//book_isbn
	public static final String MULTI ="multi";
	public static final String FIND_MYSIGNCONTEST = "find_mysigncontest_ident";
	public static final String IS_PARENT_BACKMSG = "is_parentbackmsg";
	public static final String EDIT = "edit";
	public static final String UPDATE = "update";
    public static final String TEACH_COURSES = "Teach_Courses";
    public static final String TEA_AFTER = "tea_after";
    public static final String TEA_BEFORE = "tea_before";
    public static final String PRIMITIVE_ID = "primitive_id";
	public static final String PHOTO_ID = "photoId";
	public static final String ALBUM_ID = "Album_Id";
	public static final String IS_EDIT_PIC = "is_editPic";
	public static final String PHOTO_KEY = "photoKey";
	public static final String UPLOAD_PREFIX = "up";
	public static final String UPLOAD_SUFFIX = "FileName";
	public static final String GRAFFITI_PIC_PATH = "graffiti_picPath";
	public static final String IMAGE_SHOW = "img_show";//图片查看器
	public static final String ORGANIZATION_ALBUMS = "Organization_Albums";
	public static final String TEACHER_ALBUM = "TeacherAlbum";
	public static final String TEACHER_COURSE = "Teacher_Course";
	public static final String ORG_ID = "org_id";
	public static final String MY_ORGANIZATIONS = "My_Organizations";
	public static final String TEACHER_COURSE_PRICE = "teacher_course_price";//lessonPrice
	public static final String ALBUM_PHOTOS = "AlbumPhotos";
	/******************获取sd卡下面的Bitmap********************************/
	public static final String SELECT_PIC_INDEX = "index";
	public static final String SELECT_PIC = "select_pic";
	/**
	 * SD_GOODS_PATH sits under a /blyq/ folder rather than the /yzjy/ folders above, though it is
	 * built from the same SD_PATH at class initialization.
	 */
	public static final String SD_GOODS_PATH = SD_PATH + "/blyq/goodsimg/";
    /**
     * COURSE_NOUP repeats the value of COURSE ("course"), so the two names refer to the same key
     * wherever they are used.
     */
    public static final String COURSE_NOUP = "course";

	/**
	 * The anonymous TypeToken subclass keeps the full generic type past erasure, so Gson's
	 * fromJson(json, MAP_TYPE) returns a Map<String, String>; passing Map.class instead would lose
	 * the parameter types. MAP_OBJ_TYPE does the same with Object values, where Gson chooses each
	 * value's type itself, for example numbers come back as Double.
	 */
	public static final Type MAP_TYPE = new TypeToken<Map<String, String>>(){}.getType(); //获取map的泛型
	public static final Type MAP_OBJ_TYPE = new TypeToken<Map<String, Object>>(){}.getType(); //获取map的泛型
	public static final String ROOMID = "room_id";
	public static final String ISREAD = "is_read";
	
	public static final String TOTALHOURS = "totalhours";
	/**
	 * A mutable static, so every reader sees whichever path was written last by any class.
	 */
	public static String PHOTO_PATH = "";
	public static final String DB_USER_PHONE = "db_user_Phone";//用来判断用户是否需要重新加载数据库
	public static final String USER_PRODUCT_SHOWS = "productShows";
	public static final String USER_SIGN = "sign";
	public static final String USER_FACE_IMGNAME = "faceImgName";
	public static final String RESETCOURSE = "resetcourse";
	public static final String DEVICE_TOKE = "device_toke";
	public static final String ONEPOSTPONE_COURSE = "onePostpone_Course";
	public static final String POSTPONE_COURSE = "Postpone_Course";
	public static final String GET_ROOMDATA_IDENT = "get_roomData_ident";
	public static final String SET_ROOM_DATA = "set_room_data";
	public static final String HISTORY_HOMEWORK_NUMBER_IDENT = "history_home_number_ident";
	public static final String DEVICE_TOKE_IDENT = "device_toke_ident";
	/**
	 * The three single-approval codes are 0, 1 and 2, all distinct, so a received int matches at
	 * most one of them.
	 */
	public static final int SINGLE_APPROVED = 0;
	public static final int SINGLE_SUCCESS = 1;
	public static final int SINGLE_NO_APPROVED = 2;
	public static final String DOWNFILEPATH_IDENT = "downfilepath_ident";
	public final static String UPLOAD_SUCCESS = "upload_success";
	public static final String SET_ROOM_DATA_VIDEO = "set_room_data_video";
	public static final String DATE_RANGE_COURSES = "date_range_courses";
	public static final String TO_CHATID = "toChatId";
	public static final String STUDENT_CHATID = "student_chatId";
	
	
	/*************主页头部和底部*******************/
	public static final String MSG_DONGTAI = "msg_dongtai";
	public static final String MSG_DONGTAI_IDENT = "msg_dongtai_ident";
	public static final String FIND_GETCONTEST_IDENT = "find_getcontest_ident";
	/**
	 * FIND_CONTEST_IDENT is non-final while its neighbours are final, so it is an ordinary
	 * variable that any class can reassign.
	 */
	public static String FIND_CONTEST_IDENT = "find_contest_ident";
	

    public static final String WEEKS = "weeks";//星期几
    public static final String NEWSTARTTIME = "newstarttime";//更改后的课程开始时间
    public static final String NEWENDTIME = "newendtime";//更改后的课程结束时间
    public static final String WHICHWEEK = "whichweek";//第几周
    public static final String PRIZE = "prize";//中奖码
    public static final String TEACHER_LAST_HOMEWORK_IDENT = "teacher_last_homework_ident";//获取学生与老师最后一条消息、作业
    public static final String SETTING_TODAY_REMIND = "setting_today_remind";//查看当前时间数据
    public static final String SETTING_YESTERDAY_REMIND = "setting_yesterday_remind";//查看昨天时间的数据数据
    public static final String HISTORY_HOMEWORK_IDENT = "history_homework_student";
    public static final String EXIT_ROOM_IDENT = "exit_room_ident";//退出教室
    public static final String TEACHERDATA_IDENT = "teacherdata_ident";//用户信息
    public static final String TEACHERDATAUNSET_IDENT = "teacherdataunset_ident";//用户信息没设置
    public static final String IS_CHECKWORK = "is_chechwork";//0本地作业，1是在线作业
    public static final String IS_ENTER_WHITEBOARD = "is_enter_whiteboard";
    public static final String ROOM_NAME = "room_name";
    public static final String IS_NEW_TEA_TIXING = "is_new_tea_tixing";

    public static final String ADDRESS = "address";
    public static final String ATTENDANCE_NOTFIY_IDENT = "attendance_notfiy_ident";
    public static final String COST = "cost";
    /**
     * Changing either name makes code that uses it open a different file or table; nothing here
     * moves data stored under the old names.
     */
    public static final String DB_NAME = "yzjy_teacher_course.db";
    public static final String TABLE_NAME = "teacher_course_info";
    public static final String GET_HOMEWORK_IDENT = "get_homework_ident";
    public static final String SEND_HOMEWORK_IDENT = "send_homework_ident";
    public static final String INDEX_BEGIN = "index_begin";
    public static final String INDEX_COUNT = "index_count";
    public static final String KEY_SHARE_URL = "webUrl";
    public static final String ORGNAZATION = "orgnazation";
    /**
     * SCHEDULEUUID repeats the value "scheduleUuid" of SECHEDULEUUID, and SYS_STATUS repeats
     * STATUS's "status", so each pair shares one slot when used as keys.
     */
    public static final String SCHEDULEUUID = "scheduleUuid";
    public static final String SECTIONS = "sections";
    public static final String STATUS = "status";
    public static final String STUDENT = "student";
    public static final String SYS_MSG = "msg";
    public static final String SYS_STATUS = "status";
    /**
     * This key differs from TIMEBEGIN ("time_begin"), so both can sit side by side in the same
     * Bundle or map.
     */
    public static final String TIMEBEGIN_LONG = "begin_time_long";
    /**
     * These are boxed Integer constants. Autoboxing 100, 1 and 0 goes through Integer.valueOf,
     * whose cache covers -128 to 127, so == between them and other boxed values in that range
     * happens to match. Outside that range == compares identity, so equals or unboxing is the
     * reliable comparison, and unboxing a null Integer throws NullPointerException.
     */
    public static final Integer MONEY_CORRES_POINT = 100;
    public static final Integer SYS_STATUS_SUCCESS = 1;
    public static final Integer SYS_STATUS_FAIL = 0;

}
