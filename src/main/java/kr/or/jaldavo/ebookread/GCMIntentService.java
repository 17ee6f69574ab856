/*
 * An empty class whose only member is a constructor that does nothing.
 */
package kr.or.jaldavo.ebookread;

public class GCMIntentService 	
{
	public GCMIntentService() 
	{
	}
}
