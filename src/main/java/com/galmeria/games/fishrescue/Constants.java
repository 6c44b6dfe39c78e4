/*
 * App-wide constants: the store page that GetShareWeb returns for sharing, and the extra keys for
 * passing a message to a message screen.
 */
package com.galmeria.games.fishrescue;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
       
    public static final String shareGooglePlay = "https://play.google.com/store/apps/details?id=com.emoji.ikeyboard";
    
    public static String GetShareWeb()
    {
    	return shareGooglePlay;
    }
    		
    /**
     * Intent extra key names for a message's text, thumbnail bytes and title.
     */
    public static class ShowMsgActivity {
    	public static final String SMessage = "showmsg_message";
    	public static final String BAThumbData = "showmsg_thumb_data";
    	public static final String STitle = "showmsg_title";
    }
}
