package kr.or.jaldavo.ebookread.common.domain;

import kr.or.jaldavo.ebookread.global.ReturnedLibraryVO;

/**
 * 도서 정보 클래스: thumbnail, goods id, name, author, publisher and publishing date of one e-book, the fields
 * global.ReturnedLibraryVO already holds; Ebook and the shelf's books extend it.
 */
public class Book extends ReturnedLibraryVO {
}
