package kr.or.jaldavo.ebookread.library.card.json;

/**
 * 카테고리별 오디오북 목록 (listVolume): the same reply as the search (an array of objects holding a "volumelist"),
 * read by EbooksearchaudioJson.
 */
public class EbookcategorylistaudioJson extends EbooksearchaudioJson {
}
