/*
 * Holds one audio category record as nine String fields, each with a plain getter and setter.
 * Nothing is validated or converted, so numeric-looking values such as categoryCnt, caDepth or
 * caSeq stay text, and every field is null until its setter runs.
 */
package kr.or.jaldavo.ebookread.library.card.model;

public class EBookcategoryaudioVO {
	
	/**
	 * retCode is a field of every audio VO in this package, so the same getter name reads it on
	 * each of them.
	 */
	private String retCode;
	private String caDepth;
	private String caHighLight;
	private String caIndex;
	private String caName;
	private String caOnePlus;
	private String caParent;
	private String caSeq;
	private String categoryCnt;
	
	
	public String getRetCode() {
		return retCode;
	}
	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}
	public String getCaDepth() {
		return caDepth;
	}
	public void setCaDepth(String caDepth) {
		this.caDepth = caDepth;
	}
	public String getCaHighLight() {
		return caHighLight;
	}
	public void setCaHighLight(String caHighLight) {
		this.caHighLight = caHighLight;
	}
	public String getCaIndex() {
		return caIndex;
	}
	public void setCaIndex(String caIndex) {
		this.caIndex = caIndex;
	}
	public String getCaName() {
		return caName;
	}
	public void setCaName(String caName) {
		this.caName = caName;
	}
	public String getCaOnePlus() {
		return caOnePlus;
	}
	public void setCaOnePlus(String caOnePlus) {
		this.caOnePlus = caOnePlus;
	}
	public String getCaParent() {
		return caParent;
	}
	public void setCaParent(String caParent) {
		this.caParent = caParent;
	}
	public String getCaSeq() {
		return caSeq;
	}
	public void setCaSeq(String caSeq) {
		this.caSeq = caSeq;
	}
	public String getCategoryCnt() {
		return categoryCnt;
	}
	public void setCategoryCnt(String categoryCnt) {
		this.categoryCnt = categoryCnt;
	}
	
	
	
	
}
