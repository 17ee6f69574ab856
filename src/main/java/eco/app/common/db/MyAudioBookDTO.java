/*
 * Plain holder for one AUDIO_BOOK row: division marks a title ("main") or one of its parts
 * ("sub"), mainid links parts to their title and installmentId names the part. AudioBookDBHelper
 * fills the stored fields from a cursor and reads them back when inserting. checkFlag has no
 * column, so it exists only in memory and is false on every loaded row.
 */
package eco.app.common.db;

/**
 * One row of the local audiobook loan DB: a "main" row per borrowed title and a "sub" row per part
 * (its download and stream address, whether it is downloaded and where the file is).
 */
public class MyAudioBookDTO {
	private String mainid;
	private String maintitle;
	private String thumbNail;
	private String author;
	private String publisher;
	private String playtime;
	/**
	 * "main" or "sub", the two values AudioBookDBHelper queries by.
	 */
	private String division;
	private String filesize;
	private String downurl;
	private String intitle;
	/**
	 * A null is stored as an empty string, so a loaded main row gives "" here rather than null.
	 */
	private String installmentId;
	private String streamurl;
	/**
	 * Local file path, written together with downloadyn by AudioBookDBHelper.update.
	 */
	private String filepath;
	/**
	 * getSubAudioBookList filters on this value, for example "Y" or "N"; update writes it back
	 * with the file path.
	 */
	private String downloadyn;
	private String loanDate;
	private String returnDate;
	/**
	 * Not a database column; it is never saved.
	 */
	private boolean checkFlag;

	public String getMainid() {
		return mainid;
	}

	public void setMainid(String mainid) {
		this.mainid = mainid;
	}

	public String getMaintitle() {
		return maintitle;
	}

	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}

	public String getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPlaytime() {
		return playtime;
	}

	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getIntitle() {
		return intitle;
	}

	public void setIntitle(String intitle) {
		this.intitle = intitle;
	}

	public String getInstallmentId() {
		return installmentId;
	}

	public void setInstallmentId(String installmentId) {
		this.installmentId = installmentId;
	}

	public String getStreamurl() {
		return streamurl;
	}

	public void setStreamurl(String streamurl) {
		this.streamurl = streamurl;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getDownloadyn() {
		return downloadyn;
	}

	public void setDownloadyn(String downloadyn) {
		this.downloadyn = downloadyn;
	}

	public String getLoanDate() {
		return loanDate;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
}
