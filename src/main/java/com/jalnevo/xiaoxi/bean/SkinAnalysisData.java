/*
 * Serializable holder for one analysis entry: twelve String fields, each with a plain getter and
 * setter and no checks or conversion. SkinTestResult keeps a list of these in its trick field.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;

public class SkinAnalysisData implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
	 * adding a field does not by itself break reading older streams.
	 */
	private static final long serialVersionUID = 1L;
	private String region;
	private String action_text;
	private String score;
	private String water;
	private String oil;
	private String win;
	private String hurt;
	private String temp;
	private String humid;
	private String uv;
	/**
	 * The same field also sits on SkinTestResult, and nothing here keeps the two values in step.
	 */
	private String natureId;
	private String advice;
	
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public String getAction_text() {
		return action_text;
	}
	public void setAction_text(String action_text) {
		this.action_text = action_text;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getWater() {
		return water;
	}
	public void setWater(String water) {
		this.water = water;
	}
	public String getOil() {
		return oil;
	}
	public void setOil(String oil) {
		this.oil = oil;
	}
	public String getWin() {
		return win;
	}
	public void setWin(String win) {
		this.win = win;
	}
	public String getHurt() {
		return hurt;
	}
	public void setHurt(String hurt) {
		this.hurt = hurt;
	}
	public String getTemp() {
		return temp;
	}
	public void setTemp(String temp) {
		this.temp = temp;
	}
	public String getHumid() {
		return humid;
	}
	public void setHumid(String humid) {
		this.humid = humid;
	}
	public String getUv() {
		return uv;
	}
	public void setUv(String uv) {
		this.uv = uv;
	}
	public String getNatureId() {
		return natureId;
	}
	public void setNatureId(String natureId) {
		this.natureId = natureId;
	}
	public String getAdvice() {
		return advice;
	}
	public void setAdvice(String advice) {
		this.advice = advice;
	}
}
