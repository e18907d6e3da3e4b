/*
 * Value object for one skin reading: oil and water levels, a timestamp, the ambient temperature,
 * humidity and UV captured with it, and the facial position it was taken at. Position maps numeric
 * position codes to enum constants. The full constructor fills every field at once, while the
 * no-arg one leaves all numbers at zero and the position null.
 */
package com.syretix.mirror.entity;

/**
 * 油脂和水分传感器信息
 */
public class YNFOilInfo {
	
	/**
	 * Null until it is set by the full constructor or by setPosition.
	 */
	Position position;
	
	public enum Position{
		T_POSITION(1),
		CHEEK_POSITION(2),
		PERIOCULAR_POSITION(3),
		/**
		 * Catch-all for any code that matches no other constant; parseByte returns it even for
		 * inputs other than 0xFF, such as -1 from a signed byte.
		 */
		UNKNOWN(0xFF);
		
		private int value;
		private Position(int value){
			this.value = value;
		}
		
		public int getByte(){
			return value;
		}
		
		public static Position parseByte(int value){
			for(Position p : Position.values()){
				if(p.value == value) return p;
			}
			return UNKNOWN;
		}
	}
	

	private int oilValue = 0;
	private int waterValue = 0;
	private long time = 0;

	private int currentTemp = 0;
	private int currentHumiture = 0;
	private int currentUv = 0;

	public int getCurrentTemp() {
		return currentTemp;
	}

	public void setCurrentTemp(int currentTemp) {
		this.currentTemp = currentTemp;
	}

	public int getCurrentHumiture() {
		return currentHumiture;
	}

	public void setCurrentHumiture(int currentHumiture) {
		this.currentHumiture = currentHumiture;
	}

	public void setCurrentUv(int currentUv) {
		this.currentUv = currentUv;
	}

	public int getCurrentUv() {
		return currentUv;
	}

	public int getOilValue() {
		return oilValue;
	}

	public void setOilValue(int oilValue) {
		this.oilValue = oilValue;
	}

	public int getWaterValue() {
		return waterValue;
	}

	public void setWaterValue(int waterValue) {
		this.waterValue = waterValue;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}


	public YNFOilInfo(Position position, long time, int oilValue, int waterValue,
					  int currentTemp, int currentHumiture, int currentUv) {
		super();

		this.position = position;
		this.time = time;
		this.oilValue = oilValue;
		this.waterValue = waterValue;
		this.currentHumiture = currentHumiture;
		this.currentTemp = currentTemp;
		this.currentUv = currentUv;
	}

	public YNFOilInfo() {
		super();
	}

	@Override
	public String toString() {
		return "YNFOilInfo [oilValue=" + oilValue + ", waterValue="
				+ waterValue + ", time=" + time + ", currentTemp="
				+ currentTemp + ", currentHumiture=" + currentHumiture
				+ ", currentUv=" + currentUv
				+ ", position=" + position + "]";
	}

}
