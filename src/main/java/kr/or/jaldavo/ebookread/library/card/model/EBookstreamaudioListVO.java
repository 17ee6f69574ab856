/*
 * Holds one streamable audio item as nine String fields with plain getters and setters. It has the
 * same fields as EBookdownloadaudioListVO, except that streamContentsList replaces
 * downContentsList and there is no downPrefixPath. Both downurl and streamurl are kept.
 */
package kr.or.jaldavo.ebookread.library.card.model;

public class EBookstreamaudioListVO {

	private String streamContentsList;
	private String downurl;
	private String filesize;
	private String installmentId;
	private String intitle;
	private String playtime;
	/**
	 * streamurl and downurl are independent, so setting one never fills the other.
	 */
	private String streamurl;
	private String voId;
	private String retCode;
	
	
	public String getStreamContentsList() {
		return streamContentsList;
	}
	public void setStreamContentsList(String streamContentsList) {
		this.streamContentsList = streamContentsList;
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
