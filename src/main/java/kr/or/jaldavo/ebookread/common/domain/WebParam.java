package kr.or.jaldavo.ebookread.common.domain;

/**
 * 웹서비스 요청 매개변수 (이름=값). Util.requestWebservice encodes each pair into the query string.
 */
public class WebParam {
	private String name;
	private String value;

	public WebParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public WebParam(String name, int value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
