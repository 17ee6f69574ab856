/*
 * Holds the details of one audio title as nineteen String fields with plain getters and setters
 * and no logic of its own. Dates, counts, sizes and play time are all kept as unparsed text, so
 * callers convert them themselves and must handle null, which every field holds until it is set.
 */
package kr.or.jaldavo.ebookread.library.card.model;

public class EBookdetailaudioVO {
	
	/**
	 * Among the audio VOs here, voLoanDate appears only in this one; most of the other names recur
	 * in EBooknewaudioListVO.
	 */
	private String voLoanDate;
	private String detailvolume;	
	/**
	 * remainvolumeCnt and downLimit, together with retCode, are the whole content of
	 * EBookremainaudioListVO.
	 */
	private String remainvolumeCnt;
	private String validDate;
	private String downLimit;
	private String retCode;
	private String imageUrl;
	/**
	 * isHold is a String, not a boolean, so callers compare its text rather than test it directly.
	 */
	private String isHold;
	private String lvTypeUrl;
	private String previewUrl;
	private String voCompose;
	private String voId;
	private String voPlayTime;
	private String voPreview;    
	private String voPublisherNm;
	private String voTitle;
	private String voTotalSize;
	private String voTotalStory;
	private String voWriterNm;
	
	public String getVoLoanDate() {
		return voLoanDate;
	}
	public void setVoLoanDate(String voLoanDate) {
		this.voLoanDate = voLoanDate;
	}
	public String getDetailvolume() {
		return detailvolume;
	}
	public void setDetailvolume(String detailvolume) {
		this.detailvolume = detailvolume;
	}
	public String getRemainvolumeCnt() {
		return remainvolumeCnt;
	}
	public void setRemainvolumeCnt(String remainvolumeCnt) {
		this.remainvolumeCnt = remainvolumeCnt;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public String getDownLimit() {
		return downLimit;
	}
	public void setDownLimit(String downLimit) {
		this.downLimit = downLimit;
	}
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getIsHold() {
		return isHold;
	}
	public void setIsHold(String isHold) {
		this.isHold = isHold;
	}
	public String getLvTypeUrl() {
		return lvTypeUrl;
	}
	public void setLvTypeUrl(String lvTypeUrl) {
		this.lvTypeUrl = lvTypeUrl;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public String getVoCompose() {
		return voCompose;
	}
	public void setVoCompose(String voCompose) {
		this.voCompose = voCompose;
	}
	public String getVoId() {
		return voId;
	}
	public void setVoId(String voId) {
		this.voId = voId;
	}
	public String getVoPlayTime() {
		return voPlayTime;
	}
	public void setVoPlayTime(String voPlayTime) {
		this.voPlayTime = voPlayTime;
	}
	public String getVoPreview() {
		return voPreview;
	}
	public void setVoPreview(String voPreview) {
		this.voPreview = voPreview;
	}
	public String getVoPublisherNm() {
		return voPublisherNm;
	}
	public void setVoPublisherNm(String voPublisherNm) {
		this.voPublisherNm = voPublisherNm;
	}
	public String getVoTitle() {
		return voTitle;
	}
	public void setVoTitle(String voTitle) {
		this.voTitle = voTitle;
	}
	public String getVoTotalSize() {
		return voTotalSize;
	}
	public void setVoTotalSize(String voTotalSize) {
		this.voTotalSize = voTotalSize;
	}
	public String getVoTotalStory() {
		return voTotalStory;
	}
	public void setVoTotalStory(String voTotalStory) {
		this.voTotalStory = voTotalStory;
	}
	public String getVoWriterNm() {
		return voWriterNm;
	}
	public void setVoWriterNm(String voWriterNm) {
		this.voWriterNm = voWriterNm;
	}
	
	
}
