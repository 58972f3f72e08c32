/*
 * Event object that carries a tag (one of the TAG_ constants or any other int) plus optional
 * payload: a ByteEntity, four integer lists, a start-time string, a sound path and a current time.
 * The constructors set only the tag and, optionally, the time. Everything else is filled in
 * afterwards through the setters or the chained setHistoryData.
 */
package com.obnovio.sdk.event;

import cn.cwkj.bluetooth.data.ByteEntity;

import java.util.List;

public class NSTEvent {

	/**
	 * Leaves eventTag at 0 until setEventTag is called, and 0 equals none of the TAG_ constants.
	 */
	public NSTEvent() {
	}

	public static final int TAG_DATA = 100;
	/** 测量过程中断 **/
	public static final int TAG_INTERRUPT = 101;
	public static final int TAG_FINISH = 102;
	/** 强制结束测量 **/
	public static final int TAG_FORCE_FINISH = 103;


	private int eventTag;
	private ByteEntity byteEntity;
	private List<Integer> fhr1;
	private List<Integer> taidong_auto;
	private List<Integer> taidong;
	private List<Integer> toco;
	private String startTimeStr;

	private String soundPath;

	public NSTEvent(int eventTag) {
		this.eventTag = eventTag;
	}

	/**
	 * 测量时 当前测量时间
	 */
	private int currentTime;

	public NSTEvent(int eventTag, int currentTime) {
		this.eventTag = eventTag;
		this.currentTime = currentTime;
	}

	/**
	 * Stores the four lists by reference without copying them, and returns this so the call can be
	 * chained onto a constructor, e.g. new NSTEvent(TAG_FINISH).setHistoryData(a, b, c, d).
	 */
	public NSTEvent setHistoryData(List<Integer> fhr1,List<Integer> taidong_auto,List<Integer> taidong,
			List<Integer> toco) {
		this.fhr1 = fhr1;
		this.taidong_auto = taidong_auto;
		this.taidong = taidong;
		this.toco = toco;
		return this;
	}

	public int getEventTag() {
		return eventTag;
	}

	public void setEventTag(int eventTag) {
		this.eventTag = eventTag;
	}

	public ByteEntity getByteEntity() {
		return byteEntity;
	}

	public void setByteEntity(ByteEntity byteEntity) {
		this.byteEntity = byteEntity;
	}

	public List<Integer> getFhr1() {
		return fhr1;
	}

	public void setFhr1(List<Integer> fhr1) {
		this.fhr1 = fhr1;
	}

	public List<Integer> getTaidong_auto() {
		return taidong_auto;
	}

	public void setTaidong_auto(List<Integer> taidong_auto) {
		this.taidong_auto = taidong_auto;
	}

	public List<Integer> getTaidong() {
		return taidong;
	}

	public void setTaidong(List<Integer> taidong) {
		this.taidong = taidong;
	}

	public List<Integer> getToco() {
		return toco;
	}

	public void setToco(List<Integer> toco) {
		this.toco = toco;
	}

	public int getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(int currentTime) {
		this.currentTime = currentTime;
	}

	public String getStartTimeStr() {
		return startTimeStr;
	}

	public void setStartTimeStr(String startTimeStr) {
		this.startTimeStr = startTimeStr;
	}

	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}
}
