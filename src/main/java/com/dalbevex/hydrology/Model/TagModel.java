/*
 * Serializable bean for a tag: an int id, its text, a selection flag and a count, each with a
 * plain getter and setter.
 */
package com.dalbevex.hydrology.Model;

import java.io.Serializable;

public class TagModel implements Serializable {


	/**
	 * Fixed, so serialized tags stay readable across rebuilds while the fields stay compatible.
	 */
	private static final long serialVersionUID = -8047280691551258619L;

	/** 标签id */
	private int tid;
	/** 标签文字 */
	private String tagText;

	
	/** 是否选中 */
	private boolean isSelected;
	
	/** 标签下的应用个数 */
	private int tagCount;

	
	
	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	/**
	 * Uses the boolean isX bean form, so bean tools see a property named selected.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getTagCount() {
		return tagCount;
	}

	public void setTagCount(int tagCount) {
		this.tagCount = tagCount;
	}
	
	
	
}
