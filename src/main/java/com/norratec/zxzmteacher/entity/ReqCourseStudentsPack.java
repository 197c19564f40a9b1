/*
 * Request value with a client type, user uuid, schedule uuid, room id and name, teacher id, a
 * nested photos object and a chat room name; callers fill only the fields their call needs.
 */
package com.norratec.zxzmteacher.entity;

import java.io.Serializable;

/**
 * 单次课程与聊天室相关的请求体（course_allstudent_ident、set_room_data、
 * set_room_data_video、create_room_ident）。
 */
public class ReqCourseStudentsPack implements Serializable {

	private static final long serialVersionUID = 1L;

	private int clientType;
	private String userUuid;
	private String scheduleUuid;
	/**
	 * roomId is a String here, while ReqCourses holds it as an Integer, so values moved between
	 * the two must be converted.
	 */
	private String roomId;
	private String roomName;
	private String teacherId;
	/**
	 * A nested object kept by reference; changes made to it after setPhotos show up in this
	 * request.
	 */
	private VideoSelectPicBean photos;
	private String chatRoomName;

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

	public String getScheduleUuid() {
		return scheduleUuid;
	}

	public void setScheduleUuid(String scheduleUuid) {
		this.scheduleUuid = scheduleUuid;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public VideoSelectPicBean getPhotos() {
		return photos;
	}

	public void setPhotos(VideoSelectPicBean photos) {
		this.photos = photos;
	}

	public String getChatRoomName() {
		return chatRoomName;
	}

	public void setChatRoomName(String chatRoomName) {
		this.chatRoomName = chatRoomName;
	}
}
