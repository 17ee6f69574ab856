package kr.or.jaldavo.ebookread.common.domain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 도서관 정보 클래스. {@code libraries} holds the libraries known to this run (filled by IntroActivity on its worker
 * thread, read by the screens), so it is a thread-safe list.
 */
public class Library {
	public static List<Library> libraries = new CopyOnWriteArrayList<Library>();

	private int seq;
	private String code;
	private String name;
	private String userid;
	private String level;
	private double latitude;
	private double longitude;

	/**
	 * @return the entry of {@link #libraries} with this library code, or null
	 */
	public static Library getLibraryByCode(String code) {
		for (Library library : libraries) {
			if (library.getCode() != null && library.getCode().equals(code)) {
				return library;
			}
		}
		return null;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
