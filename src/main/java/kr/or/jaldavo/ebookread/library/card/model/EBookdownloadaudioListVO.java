/*
 * Holds one downloadable audio item as ten String fields with plain getters and setters. It
 * matches EBookstreamaudioListVO field for field, except that it has downContentsList in place of
 * streamContentsList and an extra downPrefixPath. URLs, sizes and play time stay unparsed text.
 */
package kr.or.jaldavo.ebookread.library.card.model;

public class EBookdownloadaudioListVO {

	private String downContentsList;
	private String downurl;
	private String filesize;
	private String installmentId;
	private String intitle;
	private String playtime;
	private String streamurl;
	/**
	 * downPrefixPath is kept apart from downurl, and nothing here joins them, so any path built
	 * from both is the caller's work.
	 */
	private String downPrefixPath;
	private String voId;
	private String retCode;
		
	public String getDownContentsList() {
		return downContentsList;
	}
	public void setDownContentsList(String downContentsList) {
		this.downContentsList = downContentsList;
	}
	public String getDownurl() {
		return downurl;
	}
	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}
	public String getFilesize() {
		return filesize;
	}
	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	public String getInstallmentId() {
		return installmentId;
	}
	public void setInstallmentId(String installmentId) {
		this.installmentId = installmentId;
	}
	public String getIntitle() {
		return intitle;
	}
	public void setIntitle(String intitle) {
		this.intitle = intitle;
	}
	public String getPlaytime() {
		return playtime;
	}
	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}
	public String getStreamurl() {
		return streamurl;
	}
	public void setStreamurl(String streamurl) {
		this.streamurl = streamurl;
	}
	public String getDownPrefixPath() {
		return downPrefixPath;
	}
	public void setDownPrefixPath(String downPrefixPath) {
		this.downPrefixPath = downPrefixPath;
	}
	public String getVoId() {
		return voId;
	}
	public void setVoId(String voId) {
		this.voId = voId;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	
	
}
