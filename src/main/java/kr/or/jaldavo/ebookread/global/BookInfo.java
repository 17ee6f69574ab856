/*
 * Holds one book as read from server XML, keyed by string. set_String and get_String dispatch on
 * the exact, case-sensitive tag name to one of the String fields, so counts and dates stay
 * unconverted text. GlobalFunction.parsingBook fills it, and the gallery adapters read its
 * "thumbnail" entry.
 */
package kr.or.jaldavo.ebookread.global;

public class BookInfo {
	private String thumbnail;
	private String goods_id;
	private String pdName;
	private String author;
	private String publisher;
	private String fileSize;
	private String ebookYMD;
	private String volumeCNT;
	private String lentCNT;
	private String reserveCNT;
	private String lending_flag;
	private String reserve_flag;
	private String bookIntrd;
	private String voId;
	
	/**
	 * A tag that matches no field is ignored without error, and a null tag throws
	 * NullPointerException because tag.equals is called first.
	 */
	public void set_String (String tag,String context)
	{
		if(tag.equals("thumbnail")){
			thumbnail=context;
		}
		else if(tag.equals("goods_id")){
			goods_id=context;
		}
		else if(tag.equals("pdName")){
			pdName=context;
		}
		else if(tag.equals("author")){
			author=context;
		}
		else if(tag.equals("publisher")){
			publisher=context;
		}
		else if(tag.equals("fileSize")){
			fileSize=context;
		}
		else if(tag.equals("ebookYMD")){
			ebookYMD=context;
		}
		else if(tag.equals("volumeCNT")){
			volumeCNT=context;
		}
		else if(tag.equals("lentCNT")){
			lentCNT=context;
		}
		else if(tag.equals("reserveCNT")){
			reserveCNT=context;
		}
		else if(tag.equals("lending_flag")){
			lending_flag=context;
		}
		else if(tag.equals("reserve_flag")){
			reserve_flag=context;
		}
		else if(tag.equals("bookIntrd")){
			bookIntrd=context;
		}
		else if(tag.equals("voId")){
			voId=context;
		}
	}
	public String get_String (String tag)
	{
		if(tag.equals("thumbnail")){
			return thumbnail;
		}
		else if(tag.equals("goods_id")){
			return goods_id;
		}
		else if(tag.equals("pdName")){
			return pdName;
		}
		else if(tag.equals("author")){
			return author;
		}
		else if(tag.equals("publisher")){
			return publisher;
		}
		else if(tag.equals("fileSize")){
			return fileSize;
		}
		else if(tag.equals("ebookYMD")){
			return ebookYMD;
		}
		else if(tag.equals("volumeCNT")){
			return volumeCNT;
		}
		else if(tag.equals("lentCNT")){
			return lentCNT;
		}
		else if(tag.equals("reserveCNT")){
			return reserveCNT;
		}
		else if(tag.equals("lending_flag")){
			return lending_flag;
		}
		else if(tag.equals("reserve_flag")){
			return reserve_flag;
		}
		else if(tag.equals("bookIntrd")){
			return bookIntrd;
		}
		else if(tag.equals("voId")){
			return voId;
		}
		// Unknown tags yield the string "none", while a known tag that was never set yields null,
		// so callers can tell the two apart; parsingBook never sets fileSize, lending_flag,
		// reserve_flag or voId.
		return "none";
	}
}
