/*
 * Holds one smart-library installation's location, name, postal code, address text and weather
 * coordinates as plain fields.
 */
package kr.or.jaldavo.ebookread.qrcode.domain;

/**
 * DID(스마트라이브러리) 설치 정보: 위치, 설치명, 주소, 날씨정보 좌표
 */
public class DIDInfo {
	private double longitude;
	private double latitude;
	private String name;
	private String zipcode;
	private String address_simple;
	private String address_detail;
	/**
	 * The weather coordinates are stored as strings, unlike the double latitude and longitude.
	 * zipcode, address_detail, weatherX and weatherY have only setters in this class.
	 */
	private String weatherX;
	private String weatherY;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getAddress_simple() {
		return address_simple;
	}

	public void setAddress_simple(String address_simple) {
		this.address_simple = address_simple;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public void setWeatherX(String weatherX) {
		this.weatherX = weatherX;
	}

	public void setWeatherY(String weatherY) {
		this.weatherY = weatherY;
	}
}
