/*
 * Serializable skin test result that holds a nature string and its id, a String array redRegion
 * and a list of SkinAnalysisData entries under trick, with plain accessors.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;
import java.util.List;

public class SkinTestResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private String[] redRegion;
	private String skinNature;
	private String natureId;
	/**
	 * Serializing the result needs both the list and its elements to be Serializable, and
	 * SkinAnalysisData is.
	 */
	private List<SkinAnalysisData> trick;
	
	public String[] getRedRegion() {
		return redRegion;
	}
	public void setRedRegion(String[] redRegion) {
		this.redRegion = redRegion;
	}
	public String getSkinNature() {
		return skinNature;
	}
	public void setSkinNature(String skinNature) {
		this.skinNature = skinNature;
	}
	public String getNatureId() {
		return natureId;
	}
	public void setNatureId(String natureId) {
		this.natureId = natureId;
	}
	public List<SkinAnalysisData> getTrick() {
		return trick;
	}
	public void setTrick(List<SkinAnalysisData> trick) {
		this.trick = trick;
	}
}
