/*
 * Holds one entry of an audio listing as thirty-seven String fields and one boolean, with no logic
 * besides accessors. It gathers names that also appear in the detail, download, stream and remain
 * VOs, plus listing fields such as rnum, page, totalCnt and four volumelist strings. All of these
 * are unparsed text that is null until set.
 */
package kr.or.jaldavo.ebookread.library.card.model;

public class EBooknewaudioListVO {
	private String detailvolume;
	private String isHold;
	private String previewUrl;
	private String voPreview;
	private String voTotalStory;
	private String validDate;
	private String remainvolumeCnt;
	private String downLimit;
	/**
	 * streamContentsList and downContentsList are separate fields, matching the list fields of
	 * EBookstreamaudioListVO and EBookdownloadaudioListVO respectively.
	 */
	private String streamContentsList;
	private String downurl;
	private String filesize;
	private String installmentId;
	private String intitle;
	private String playtime;
	private String streamurl;
	private String downContentsList;
	private String downPrefixPath;
	private String volumelist;
	private String lvPlusVolume;
	private String lvTypeUrl;
	private String rnum;
	private String voCompose;
	/**
	 * voPlayTime and voPlaytime further down differ only in letter case but are two independent
	 * fields, so setting one leaves the other null.
	 */
	private String voPlayTime;
	private String voPublisherNm;
	private String voTotalSize;
	/**
	 * voWriterNm and voWriter are likewise separate fields, each with its own accessors.
	 */
	private String voWriterNm;
	private String page;
	private String totalCnt;
	private String mdvolumelist;
	private String voWriter;
	private String voPlaytime;
	private String bestvolumelist;
	private String newvolumelist;
	private String retCode;
	private String imageUrl;
	private String voId;
	private String voTitle;
	/**
	 * This is the only non-String field. It defaults to false and is reached only through
	 * setIsContent and getIsConetent, whose names differ from the field's name.
	 */
	private boolean isContentpotal;
	
	
	public void setIsContent(boolean isContent) {
		isContentpotal =isContent;
	}
	public boolean getIsConetent() {
		return isContentpotal;
	}
	public String getDetailvolume() {
		return detailvolume;
	}
	public void setDetailvolume(String detailvolume) {
		this.detailvolume = detailvolume;
	}
	public String getIsHold() {
		return isHold;
	}
	public void setIsHold(String isHold) {
		this.isHold = isHold;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public String getVoPreview() {
		return voPreview;
	}
	public void setVoPreview(String voPreview) {
		this.voPreview = voPreview;
	}
	public String getVoTotalStory() {
		return voTotalStory;
	}
	public void setVoTotalStory(String voTotalStory) {
		this.voTotalStory = voTotalStory;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public String getRemainvolumeCnt() {
		return remainvolumeCnt;
	}
	public void setRemainvolumeCnt(String remainvolumeCnt) {
		this.remainvolumeCnt = remainvolumeCnt;
	}
	public String getDownLimit() {
		return downLimit;
	}
	public void setDownLimit(String downLimit) {
		this.downLimit = downLimit;
	}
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
	public String getDownContentsList() {
		return downContentsList;
	}
	public void setDownContentsList(String downContentsList) {
		this.downContentsList = downContentsList;
	}
	public String getDownPrefixPath() {
		return downPrefixPath;
	}
	public void setDownPrefixPath(String downPrefixPath) {
		this.downPrefixPath = downPrefixPath;
	}
	/**
	 * volumelist, mdvolumelist, bestvolumelist and newvolumelist are four separate strings, and
	 * none is derived from another.
	 */
	public String getVolumelist() {
		return volumelist;
	}
	public void setVolumelist(String volumelist) {
		this.volumelist = volumelist;
	}
	public String getLvPlusVolume() {
		return lvPlusVolume;
	}
	public void setLvPlusVolume(String lvPlusVolume) {
		this.lvPlusVolume = lvPlusVolume;
	}
	public String getLvTypeUrl() {
		return lvTypeUrl;
	}
	public void setLvTypeUrl(String lvTypeUrl) {
		this.lvTypeUrl = lvTypeUrl;
	}
	public String getRnum() {
		return rnum;
	}
	public void setRnum(String rnum) {
		this.rnum = rnum;
	}
	public String getVoCompose() {
		return voCompose;
	}
	public void setVoCompose(String voCompose) {
		this.voCompose = voCompose;
	}
	/**
	 * Reads voPlayTime; getVoPlaytime below reads the other field with the nearly identical name.
	 */
	public String getVoPlayTime() {
		return voPlayTime;
	}
	public void setVoPlayTime(String voPlayTime) {
		this.voPlayTime = voPlayTime;
	}
	public String getVoPublisherNm() {
		return voPublisherNm;
	}
	public void setVoPublisherNm(String voPublisherNm) {
		this.voPublisherNm = voPublisherNm;
	}
	public String getVoTotalSize() {
		return voTotalSize;
	}
	public void setVoTotalSize(String voTotalSize) {
		this.voTotalSize = voTotalSize;
	}
	public String getVoWriterNm() {
		return voWriterNm;
	}
	public void setVoWriterNm(String voWriterNm) {
		this.voWriterNm = voWriterNm;
	}
	/**
	 * page and totalCnt are text, so any paging arithmetic must parse them first.
	 */
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getTotalCnt() {
		return totalCnt;
	}
	public void setTotalCnt(String totalCnt) {
		this.totalCnt = totalCnt;
	}
	public String getMdvolumelist() {
		return mdvolumelist;
	}
	public void setMdvolumelist(String mdvolumelist) {
		this.mdvolumelist = mdvolumelist;
	}
	public String getVoWriter() {
		return voWriter;
	}
	public void setVoWriter(String voWriter) {
		this.voWriter = voWriter;
	}
	/**
	 * Returns voPlaytime, not voPlayTime.
	 */
	public String getVoPlaytime() {
		return voPlaytime;
	}
	public void setVoPlaytime(String voPlaytime) {
		this.voPlaytime = voPlaytime;
	}
	public String getBestvolumelist() {
		return bestvolumelist;
	}
	public void setBestvolumelist(String bestvolumelist) {
		this.bestvolumelist = bestvolumelist;
	}
	public String getNewvolumelist() {
		return newvolumelist;
	}
	public void setNewvolumelist(String newvolumelist) {
		this.newvolumelist = newvolumelist;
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
	public String getVoId() {
		return voId;
	}
	public void setVoId(String voId) {
		this.voId = voId;
	}
	public String getVoTitle() {
		return voTitle;
	}
	public void setVoTitle(String voTitle) {
		this.voTitle = voTitle;
	}
	
	
}
