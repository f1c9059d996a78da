/*
 * Wraps one Android Context to give screens a few helpers: the display size and a circle radius
 * computed from its width, click handlers that open a web page from two header image buttons,
 * activity launching, the vibrator service, and the markup for an about page. The context passed
 * to the constructor is the only shared state, and every method that reaches the system goes
 * through it. getAboutText builds its own markup and then appends getDisclaimer's output under a
 * heading, so the about text always ends with the full disclaimer. Both strings contain HTML tags
 * and entities, so they display as formatted text only where HTML is interpreted.
 */
package com.ralvelor.nfcchameleon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

public class UtilManager {
	
	/**
	 * Set once and never replaced; the radius, display, header-button, intent and vibrator helpers
	 * all depend on it, so a null context passed to the constructor fails only later, with a
	 * NullPointerException inside those methods.
	 */
	private Context m_context;
	
	public UtilManager(Context c)
	{
		m_context = c;
	}
	
	// Radius derived from the screen width divided by the given scale
	public float calculateRadius (double radius_scale)
	{
		// Only the width is used, so the radius follows the current width and changes when the
		// device rotates.
		Point screen_size = getDisplaySize ();
		// The int width is promoted to double before dividing, so the division keeps its fraction,
		// e.g. width 1080 with scale 4.0 gives 270.0f and scale 7.0 gives about 154.29f; a scale
		// of 0 yields Infinity for a positive width rather than throwing.
		return (float) (screen_size.x / radius_scale);
	}
	
	public Point getDisplaySize ()
	{
		// getSystemService returns Object, so the cast to WindowManager is needed to reach the
		// default display.
		WindowManager wm = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// A new Point is made on every call, so a caller may change the returned size without
		// affecting later calls.
		Point size = new Point();
		// getSize fills the Point in place with the width in x and the height in y, in pixels.
		display.getSize(size);
		
		return size;
	}
	
	/**
	 * The given view must contain both header button ids, otherwise findViewById returns null and
	 * the following setOnClickListener call throws; calling this again on the same view replaces
	 * the earlier listeners, since a view keeps one click listener.
	 */
	public void createHeaderButtons(View view)
	{
		ImageButton nfc_chameleon_header = (ImageButton)view.findViewById(R.id.header_little_new);
		nfc_chameleon_header.setOnClickListener(new View.OnClickListener() 
		{           
		    @Override
		    public void onClick(View v) 
		    {
		    	// The page is chosen by the fixed URI; ACTION_VIEW leaves it to whichever
		    	// installed app handles that URI.
		    	Uri uri = Uri.parse("https://app.docs.example/demo");
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    // NEW_TASK lets startActivity succeed even when the stored context is not an
			    // Activity, such as an application context; without it, such a context throws on
			    // start.
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    // If no installed app can handle the intent, startActivity throws
			    // ActivityNotFoundException, which is not caught here and reaches the click
			    // dispatch.
			    m_context.startActivity(intent);
		    }
		});
		
		ImageButton nxp_logo = (ImageButton)view.findViewById(R.id.nxp_logo_new_little);
		nxp_logo.setOnClickListener(new View.OnClickListener() 
		{           
		    @Override
		    public void onClick(View v) 
		    {
		    	 // Same pattern as the first button, with a different fixed URI, so both buttons
		    	 // behave alike apart from the page they open.
		    	 Uri uri = Uri.parse("http://www.vendor.example");
			     Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     m_context.startActivity(intent);
		    }
		});
	}
	
	/**
	 * Unlike the header buttons, no flags are added here, so a caller holding a non-Activity
	 * context must set NEW_TASK on the intent itself.
	 */
	public void startIntent (Intent intent)
	{
		m_context.startActivity(intent);
	}
	
	public Vibrator getDeviceVibrator()
	{
		// The cast is needed because getSystemService returns Object; callers get the shared
		// system vibrator, not a copy owned by this class.
		return (Vibrator) m_context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * The text is rebuilt on every call rather than cached, so repeated calls cost a fresh
	 * StringBuilder each time but always return equal strings.
	 */
	public String getAboutText()
	{
		StringBuilder about = new StringBuilder();
		about.append("<b>App to control the lamp</b><br>");
		about.append("<b>color and the smart-card</b><br>");
		about.append("<b>contents of the NFC Chameleon</b><br>");
		about.append("<b>demonstrator provided by</b><br>");
		about.append("<b>Vendor Corp.</b><br><br>");
		about.append("<b>For more details about the</b><br>");
		about.append("<b>NFC Chameleon please refer to</b><br>");
		about.append("<a href=\"https://docs.example/demo\"> docs.example/demo </a><br><br>");
		about.append("<b>Version 1.2, 2014-06-25 </b><br>");
		about.append("<b>&copy 2014 by Vendor Corp</b><br>");
		about.append("<a href=\"http://www.vendor.example\"> www.vendor.example </a><br><br><br><br><br>");
		// Placing the heading just before the appended disclaimer makes the disclaimer the last
		// section of the about page.
		about.append("<h1>Disclaimer</h1>");
		about.append(getDisclaimer());
		return about.toString();
	}
	
	/**
	 * Sections are separated by a double line break and the lettered safety items by a single one;
	 * the tab escapes inside them collapse to ordinary spaces wherever HTML is rendered.
	 */
	public String getDisclaimer()
	{
		StringBuilder disclaimer = new StringBuilder();
		disclaimer.append("The NFC Chameleon demonstrator is provided by Vendor Corp free of charge. ");
		disclaimer.append("Any use of the NFC Chameleon demonstrator, including any related documentation provided by ");
		disclaimer.append("Vendor Corp in the public box folder <a href=\"https://docs.example/demo\"> docs.example/demo </a>, ");
		// The Unicode escapes produce curly quotation marks and apostrophes, so the source stays
		// plain ASCII.
		disclaimer.append("(herafter jointly \u201cNFC Chameleon demonstrator\u201d) is at the user\u2019s own risk.");
		disclaimer.append("<b>");
		disclaimer.append("By use of the NFC Chameleon demonstrator the user acknowledges following terms and conditions and ");
		disclaimer.append("guarantees to adhere to the safety and use instructions for the use of the NFC Chameleon demonstrator ");
		disclaimer.append("as provided by Vendor Corp.");
		disclaimer.append("</b>");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("<b>Use.</b> Subject to the terms and conditions hereunder, user may on a non-exclusive basis use ");
		disclaimer.append("the NFC Chameleon demonstrator only for the limited purpose of (a) user\u2019s internal marketing ");
		disclaimer.append("preparation and evaluation of the commercial potential of NFC technology, including for internal investigations on NFC integration, ");
		disclaimer.append("and (b) demonstrate the NFC Chameleon demonstrator to prospective customers, provided, however, ");
		disclaimer.append("that the NFC Chameleon demonstrator is at all times in user\u2019s control and possession.");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("<b>Safety instructions.</b>");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("a)\tThe NFC Chameleon demonstrator shall only be powered and operated with the provided power-adapter ");
		disclaimer.append("and/or three AAA NiMH rechargeable batteries. The NFC Chameleon demonstrator is not ");
		disclaimer.append("designed to be operated by other means of power-supply.");
		
		disclaimer.append("<br>");
		
		// Two appends on one line behave exactly like one combined append; the text simply
		// continues.
		disclaimer.append("b)"); disclaimer.append("\tTHE NFC CHAMELEON DEMONSTRATOR IS NOT PREPARED TO OPERATE WITH");
		disclaimer.append(" NON-RECHARGABLE BATTERIES. ");
		disclaimer.append("BY DOING SO PROPER OPERATION AND LIFETIME OF THE NFC CHAMELON DEMONSTRATOR IS ");
		disclaimer.append("ENDANGERED. IT CANNOT BE EXCLUDED THAT UTILISATION OF NON-RECHARGEABLE BATTERIES ");
		disclaimer.append("WILL NOT HARM THE ENVRIONMENT AROUND THE NFC CHAMELEON DEMONSTRATOR, HUMAN BEINGS INCLUDED.");
		
		disclaimer.append("<br>");
		
		disclaimer.append("c)\tCAUTION: The internal lamp of the NFC Chameleon demonstrator dissipates a significant amount of heat");
		disclaimer.append(" and brightness. Hence opening the NFC Chameleon demonstrator while it is ");
		disclaimer.append("operational (or was just operational) shall be avoided. Looking into the illuminated internal lamp ");
		disclaimer.append("without the housing of the NFC Chameleon demonstrator might harm the eyes. Touching any internals ");
		disclaimer.append("while the NFC Chameleon demonstrator is in operation (or was just operational) can be very hot.");
		
		disclaimer.append("<br>");
		
		disclaimer.append("d)\tThe NFC Chameleon demonstrator is designed to operate in normal environmental conditions in ");
		disclaimer.append("ambient temperature ranges. Do not operate the NFC Chameleon demonstrator in hazardous areas or ");
		disclaimer.append("other potential harmful environments.");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("<b>Disclaimer.</b> THE NFC CHAMELEON DEMONSTRATOR IS PROVIDED ON AN \u201cAS IS\u201d AND ");
		disclaimer.append("\u201cWITH ALL FAULTS\u201d BASIS. VENDOR CORP, ITS AFFILIATES AND THEIR SUPPLIERS EXPRESSLY ");
		disclaimer.append("DISCLAIM ALL WARRANTIES, WHETHER EXPRESS, IMPLIED OR STATUTORY, INCLUDING, BUT NOT LIMITED TO, ");
		disclaimer.append("THE IMPLIED WARRANTIES OF NON-INFRINGEMENT, MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE.");
		disclaimer.append("  THE ENTIRE RISK AS TO THE QUALITY, OR ARISING OUT OF THE USE OR PERFORMANCE, OF ");
		disclaimer.append("THE NFC CHAMELEON DEMONSTRATOR REMAINS WITH USER.");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("<b>Ownership.</b>  Vendor Corp does not transfer any ownership interest in the NFC Chameleon ");
		disclaimer.append("demonstrator.  Vendor Corp, its Affiliates and their suppliers reserve all right, title and interest ");
		disclaimer.append("in and to the NFC Chameleon demonstrator, and no other express or implied license, right or interest in any ");
		disclaimer.append("patent, patent application, copyright, trade secret, trademark or any other intellectual property right ");
		disclaimer.append("are granted hereunder.");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("<b>Confidentiality.</b>  The NFC Chameleon demonstrator includes confidential and proprietary information ");
		disclaimer.append("and materials and may include trade secrets.  User agrees to: (i) hold the confidential information ");
		disclaimer.append("related to the NFC Chameleon demonstrator in confidence and (ii) use the NFC Chameleon demonstrator ");
		disclaimer.append("only for the demonstration purpose.  User agrees to use reasonable measures to protect the NFC Chameleon ");
		disclaimer.append("demonstrator from misappropriation or misuse.  User shall notify Vendor Corp immediately if User ");
		disclaimer.append("learns of any misappropriation, or unauthorized use or disclosure of the NFC Chameleon demonstrator or ");
		disclaimer.append("related confidential information.");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("<b>Limitation of Liability.</b>  IN NO EVENT SHALL VENDOR CORP, ITS AFFILIATES OR THEIR ");
		disclaimer.append("SUPPLIERS BE LIABLE TO LICENSEE FOR ANY SPECIAL, INDIRECT, CONSEQUENTIAL, PUNITIVE, OR INCIDENTAL ");
		disclaimer.append("DAMAGES (INCLUDING WITHOUT LIMITATION DAMAGES FOR LOSS OF BUSINESS, BUSINESS INTERRUPTION, LOSS OF ");
		disclaimer.append("USE, LOSS OF DATA OR INFORMATION, AND THE LIKE) ARISING OUT OF THIS AGREEMENT OR THE USE OF OR INABILITY ");
		disclaimer.append("TO USE THE LICENSED MATERIALS, WHETHER OR NOT BASED ON TORT (INCLUDING NEGLIGENCE), STRICT LIABILITY, ");
		disclaimer.append("BREACH OF CONTRACT, BREACH OF WARRANTY OR ANY OTHER THEORY, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH ");
		disclaimer.append("DAMAGES.  NOTWITHSTANDING ANY DAMAGES THAT LICENSEE MIGHT INCUR FOR ANY REASON WHATSOEVER ");
		disclaimer.append("(INCLUDING, WITHOUT LIMITATION, ALL DAMAGES REFERENCED ABOVE AND ALL DIRECT OR GENERAL DAMAGES), ");
		disclaimer.append("THE ENTIRE LIABILITY OF VENDOR CORP, ITS AFFILIATES AND THEIR SUPPLIERS UNDER ANY PROVISION ");
		disclaimer.append("OF THIS AGREEMENT AND USER\u2019S EXCLUSIVE REMEDY FOR ALL OF THE FOREGOING SHALL BE LIMITED TO ACTUAL ");
		// The escape near the end of this line produces the euro sign, so the amount displays with
		// its currency symbol.
		disclaimer.append("DAMAGES INCURRED BY USER BASED ON REASONABLE RELIANCE UP TO FIVE EUROS (\u20AC5).  THE FOREGOING LIMITATIONS, ");
		disclaimer.append("EXCLUSIONS AND DISCLAIMERS SHALL APPLY TO THE MAXIMUM EXTENT PERMITTED BY APPLICABLE LAW, EVEN IF ANY ");
		disclaimer.append("REMEDY FAILS OF ITS ESSENTIAL PURPOSE.");
		
		disclaimer.append("<br><br>");
		
		disclaimer.append("&copy 2014 by Vendor Corp, all rights reserved.");
		
		
		
		// Only the accumulated markup is returned; nothing is stored, so each call starts from an
		// empty builder.
		return disclaimer.toString();
	}

}
