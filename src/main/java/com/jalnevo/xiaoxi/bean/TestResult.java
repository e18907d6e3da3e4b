/*
 * Mutable holder for one test reading: integer region, water, oil, temperature, humidity and uv
 * values plus a long exam time, each behind a plain getter and setter. Unlike SkinAnalysisData, it
 * keeps these values as numbers and is not Serializable.
 */
package com.jalnevo.xiaoxi.bean;

public class TestResult {
	private int region;
	private int water_value;
	private int oil_value;
	private int temperature;
	private int humidity;
	/**
	 * The only long field, and nothing in this class fixes its unit.
	 */
	private long exam_time;
	private int uv;

	public int getRegion() {
		return region;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public int getWater_value() {
		return water_value;
	}

	public void setWater_value(int water_value) {
		this.water_value = water_value;
	}

	public int getOil_value() {
		return oil_value;
	}

	public void setOil_value(int oil_value) {
		this.oil_value = oil_value;
	}

	public int getTemperature() {
		return temperature;
	}

	public void setTemperature(int temperature) {
		this.temperature = temperature;
	}

	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int humidity) {
		this.humidity = humidity;
	}

	public long getExam_time() {
		return exam_time;
	}

	public void setExam_time(long exam_time) {
		this.exam_time = exam_time;
	}

	public int getUv() {
		return uv;
	}

	public void setUv(int uv) {
		this.uv = uv;
	}

}
