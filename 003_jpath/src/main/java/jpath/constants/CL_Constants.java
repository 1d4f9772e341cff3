/*
 * Shared constants, pulled in by any class that implements this interface, as Main does: a version
 * string, a software label built from it, fonts at fixed styles and sizes, and date-format
 * patterns. Fields in an interface are implicitly static and final and are created once when the
 * interface is initialized. Every implementer therefore shares the same Font and DateFormat
 * objects.
 */
package jpath.constants;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public interface CL_Constants {
	public static final String VERSION						= "2025.0.0"; 
	/**
	 * VERSION is a compile-time constant, so this concatenation is folded into a single constant
	 * string.
	 */
	public static final String SOFTWARE						= "Acme JPath v"+VERSION;
	/**
	 * If the named font family is not installed, Java maps the Font to its logical Dialog font, so
	 * these still render with the requested style and size.
	 */
	public static final Font FONT_ARIAL_PLAIN_11            = new Font("Arial Unicode MS",			Font.PLAIN, 11);
	public static final Font FONT_ARIAL_PLAIN_12            = new Font("Arial Unicode MS",			Font.PLAIN, 12);
	public static final Font FONT_ARIAL_PLAIN_14            = new Font("Arial Unicode MS",			Font.PLAIN, 14);
	public static final Font FONT_ARIAL_PLAIN_16            = new Font("Arial Unicode MS",			Font.PLAIN, 16);
	public static final Font FONT_ARIAL_BOLD_8              = new Font("Arial Unicode MS",			Font.BOLD, 8);
	public static final Font FONT_ARIAL_BOLD_10             = new Font("Arial Unicode MS",			Font.BOLD, 10);
	public static final Font FONT_ARIAL_BOLD_11             = new Font("Arial Unicode MS",			Font.BOLD, 11);
	public static final Font FONT_ARIAL_BOLD_12             = new Font("Arial Unicode MS",			Font.BOLD, 12);
	public static final Font FONT_ARIAL_BOLD_14             = new Font("Arial Unicode MS",			Font.BOLD, 14);
	public static final Font FONT_ARIAL_BOLD_16             = new Font("Arial Unicode MS",			Font.BOLD, 16);
	public static final Font FONT_ARIAL_BOLD_18             = new Font("Arial Unicode MS",			Font.BOLD, 18);
	public static final Font FONT_ARIAL_BOLD_20             = new Font("Arial Unicode MS",			Font.BOLD, 20);
	public static final Font FONT_ARIAL_BOLD_24             = new Font("Arial Unicode MS",			Font.BOLD, 24);
	/**
	 * This is the only fixed-width family in the set.
	 */
	public static final Font FONT_COURIER_PLAIN_12          = new Font("Courier",					Font.PLAIN, 12);	
	/**
	 * HH is the 24-hour clock, 00 to 23, so 2:05 pm formats as 14:05.
	 */
	public final static DateFormat DATEFORMATHHmm    		= new SimpleDateFormat("HH:mm");
	public final static DateFormat DATEFORMATHHmmss    		= new SimpleDateFormat("HH:mm:ss");
	public final static DateFormat DATEFORMATyyyy    		= new SimpleDateFormat("yyyy");
	public final static DateFormat DATEFORMATMMyyyy    		= new SimpleDateFormat("MMyyyy");
	/**
	 * Digits only with no separators, year first, so formatted strings sort in date order.
	 */
	public final static DateFormat DATEFORMATyyyyMMdd  		= new SimpleDateFormat("yyyyMMdd");
	/**
	 * The day comes before the month here, the reverse of the pattern above.
	 */
	public final static DateFormat DATEFORMATyyyyddMM  		= new SimpleDateFormat("yyyyddMM");
	/**
	 * Slash-separated with the month first, while the next pattern puts the day first.
	 */
	public final static DateFormat DATEFORMATMMddyyyy  		= new SimpleDateFormat("MM/dd/yyyy");
	public final static DateFormat DATEFORMATddMMyyyy  		= new SimpleDateFormat("dd/MM/yyyy");
	public final static DateFormat DATEFORMATMMddyyyyHHmm   = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	public final static DateFormat DATEFORMATddMMyyyyHHmm   = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public final static DateFormat DATEFORMATMMddyyyyHHmmss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	public final static DateFormat DATEFORMATddMMyyyyHHmmss = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public final static DateFormat DATEFORMATyyyyMMddHHmm   = new SimpleDateFormat("yyyyMMddHHmm");
	public final static DateFormat DATEFORMATyyyyddMMHHmm   = new SimpleDateFormat("yyyyddMMHHmm");
	/**
	 * Gives fourteen digits, running from the year down to the second.
	 */
	public final static DateFormat DATEFORMATyyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	public final static DateFormat DATEFORMATyyyyddMMHHmmss = new SimpleDateFormat("yyyyddMMHHmmss");	
}
