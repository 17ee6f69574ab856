/*
 * Holds one gallery entry keyed by string, in the same style as BookInfo: title, author,
 * categories, publisher, year, lending period and counts. set_String and get_String map exact,
 * case-sensitive tag names to String fields.
 */
package kr.or.jaldavo.ebookread.global;

public class GalleryAdapterInfo {
	private String seq;
	private String imgURL;
	private String Title;
	private String Author;
	private String Category1;
	private String Category2;
	private String Company;
	private String PublicYear;
	private String LendingSdate;
	private String LendingEdate;
	private String LendingCount;	
	private String VolumeCNT;
	private String ReserveCount;
	private String bookIntrd;
	
	/**
	 * Matching is case-sensitive and uses the capitalised keys as written, so "title" or "imgurl"
	 * is silently ignored; a null tag throws NullPointerException.
	 */
	public void set_String (String tag,String context)
	{
		if(tag.equals("seq")){
			seq=context;
		}
		else if(tag.equals("imgURL")){
			imgURL=context;
		}
		else if(tag.equals("Title")){
			Title=context;
		}
		else if(tag.equals("Author")){
			Author=context;
		}
		else if(tag.equals("Category1")){
			Category1=context;
		}
		else if(tag.equals("Category2")){
			Category2=context;
		}
		else if(tag.equals("Company")){
			Company=context;
		}
		else if(tag.equals("PublicYear")){
			PublicYear=context;
		}
		else if(tag.equals("LendingSdate")){
			LendingSdate=context;
		}
		else if(tag.equals("LendingEdate")){
			LendingEdate=context;
		}
		else if(tag.equals("LendingCount")){
			LendingCount=context;
		}
		else if(tag.equals("VolumeCNT")){
			VolumeCNT=context;
		}
		else if(tag.equals("ReserveCount")){
			ReserveCount=context;
		}
		else if(tag.equals("bookIntrd")){
			bookIntrd=context;
		}
	}
	public String get_String (String tag)
	{
		if(tag.equals("seq")){
			return seq;
		}
		else if(tag.equals("imgURL")){
			return imgURL;
		}
		else if(tag.equals("Title")){
			return Title;
		}
		else if(tag.equals("Author")){
			return Author;
		}
		else if(tag.equals("Category1")){
			return Category1;
		}
		else if(tag.equals("Category2")){
			return Category2;
		}
		else if(tag.equals("Company")){
			return Company;
		}
		else if(tag.equals("PublicYear")){
			return PublicYear;
		}
		else if(tag.equals("LendingSdate")){
			return LendingSdate;
		}
		else if(tag.equals("LendingEdate")){
			return LendingEdate;
		}
		else if(tag.equals("LendingCount")){
			return LendingCount;
		}
		else if(tag.equals("VolumeCNT")){
			return VolumeCNT;
		}
		else if(tag.equals("ReserveCount")){
			return ReserveCount;
		}
		else if(tag.equals("bookIntrd")){
			return bookIntrd;
		}
		// Unrecognised tags return "none"; recognised but unset ones return null, since no field
		// is initialised. The keys differ from BookInfo's, for example "VolumeCNT" versus
		// "volumeCNT", so the two classes do not accept each other's tags.
		return "none";
	}
}
