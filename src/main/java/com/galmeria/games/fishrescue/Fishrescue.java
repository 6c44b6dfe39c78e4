/*
 * Hosts the Cocos2d-x game activity and the static entry points that the Lua code calls through
 * the Java bridge for carrier billing, analytics, sharing, dialogs and exit. A purchase goes from
 * buyCoins, which stores the Lua callback, to the UI thread for a SIM check and a billing request.
 * It comes back through payCallback and buyed, which answer Lua on the GL thread with "1" or "0".
 * Refill timing stored by addJichuCallBack or addNotify becomes a local notification in stopNotity
 * when the player confirms exit from the dialog. All static methods reach the activity through
 * s_instance, so they need onCreate to have run first.
 */
package com.galmeria.games.fishrescue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.umeng.analytics.game.UMGameAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Fishrescue extends Cocos2dxActivity{
	
	/**
	 * Set in onCreate and used by every static entry point; calling one before onCreate would
	 * dereference null.
	 */
	static public Fishrescue s_instance;
	/**
	 * Lua function handle given to addJichuCallBack; exitGame reuses it to send "exit", so it
	 * stays stored rather than being released.
	 */
	int sameFunctionId = 0;
	/**
	 * Seconds until energy is full, as reported by Lua; stopNotity turns it into a notification
	 * delay measured from lastTimeInterval.
	 */
	int getLifeTime = 0;
	int getGiftsTime = 0;
	/**
	 * Wall-clock milliseconds at which getLifeTime was last set.
	 */
	long lastTimeInterval = 0;
	/**
	 * Lua handle for the pending purchase result; buyed releases it after a single call.
	 */
	int luaCallbackFunction = 0;
	
	
	static {
        // Runs once, when the class is initialised, so the native game code is loaded before the
        // Cocos2dx activity starts.
        System.loadLibrary("game");
       
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {  
	  super.onCreate(savedInstanceState);
	  this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	  WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	
   		// Assigned before loadFufeiData and the billing init, so that callbacks from either can
   		// already reach the instance.
   		s_instance = this;
   		loadFufeiData();
   		GameInterface.initializeApp(s_instance);
	}

   	/**
   	 * Records the Lua handler and the refill countdown, then tells Lua whether the billing SDK
   	 * reports music enabled, sending "1" or "0" on the GL thread because Lua must run there.
   	 */
   	public static void addJichuCallBack(int functionId,int getLeftTime)
	{	
   		s_instance.sameFunctionId = functionId;
   		s_instance.getLifeTime = getLeftTime;
   		s_instance.lastTimeInterval = System.currentTimeMillis();
   		
   		if (GameInterface.isMusicEnabled())
        {
	   		s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {				
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.sameFunctionId,
							"1");			
				}
			});
        }
	   	else
	   	{
	   		s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {				
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.sameFunctionId,
							"0");			
				}
			});
	   	}
	}
	
	/**
	 * Updates only the countdown and its start time; the notification itself is scheduled later by
	 * stopNotity.
	 */
	public static void addNotify(final int getLeftTime)
	{	
   		s_instance.getLifeTime = getLeftTime;
   		s_instance.lastTimeInterval = System.currentTimeMillis();
		
   	
	}
	
	/**
	 * Starts analytics and resets the daily playMoviesNumber counter. The first run stores the
	 * current time and resets the counter; later runs reset both once 86,400,000 ms (24 h) have
	 * passed since the stored time. Example: stored T, now T+90,000,000 means T+86,400,000 <= now,
	 * so the counter resets and the new time is stored.
	 */
	public void loadFufeiData()
	{
        UMGameAgent.setDebugMode(false);
        UMGameAgent.init(this);
        
		SharedPreferences settings = getSharedPreferences("defaultUser", MODE_PRIVATE);
        
        SharedPreferences.Editor editor = settings.edit();
        long timeControl = settings.getLong("timeControl",0);
		long nowControl = System.currentTimeMillis();
		if (timeControl == 0)
		{
			editor.putLong("timeControl", nowControl);
			editor.putInt("playMoviesNumber", 0);
		}
		else{
			timeControl += 1000* 24* 60* 60;
			if (timeControl <=nowControl )
			{
				editor.putLong("timeControl", nowControl);
				editor.putInt("playMoviesNumber", 0);
			}
		}
        // commit writes synchronously, so the reset is on disk before initialisation continues.
        editor.commit();

	}
	/**
	 * Answers the stored purchase callback on the GL thread and then releases it. The field is
	 * read when the runnable runs, so it uses whichever handle is stored at that moment.
	 */
	public void buyed(boolean chenggong)
	{
		if(chenggong)
		{
			s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {				
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction,
							"1");			
					Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);
				}
			});
		}
		else
		{
			s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {				
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.luaCallbackFunction,
							"0");	
					Cocos2dxLuaJavaBridge.releaseLuaFunction(s_instance.luaCallbackFunction);
				}
			});
		}
	}
	
	/**
	 * Entry point from Lua; the UI-thread hop is needed because the billing SDK and toasts show
	 * UI.
	 */
	public static void buyCoins(final int cType, final int callBack)
	{ 	
		s_instance.luaCallbackFunction = callBack;
		UMGameAgent.onEvent(s_instance, "buyStart");
		s_instance.runOnUiThread(new Runnable() {
			public void run() {
				s_instance.s_buyCoinsFirst(cType);
			}
		});
			
	}
	
	
	/**
	 * Only operator type 1 reaches billing. Types 0, 2 and 3 show a toast and report failure at
	 * once, so Lua always gets an answer on these paths.
	 */
	public void s_buyCoinsFirst(int cType)
	{ 	
		int retType = GetOperator("");
		
		if (retType == 0)
		{
			showMessage("请先插入有效的SIM卡");
			buyed(false);
		}
		else if (retType == 1)
		{
			s_buyCoins_yidong(cType);
		}
		else if (retType == 2)
		{
			showMessage("仅限移动用户使用");
			buyed(false);
		}
		else if (retType == 3)
		{
			showMessage("仅限移动用户使用");
			buyed(false);
		}
	}
	
	
	/**
	 * Maps the game's item type to a billing code. Some types share a code, and several codes do
	 * not follow the type order. An unlisted type, such as 8, starts no billing and never calls
	 * the stored Lua callback.
	 */
	public void s_buyCoins_yidong(int cType)
	{ 		
		switch (cType) {
		
		
		
		case 1: {
			GameInterface.doBilling(Fishrescue.this, true, true, "001",
					null, payCallback);
			break;
		}
		
		case 2: {
			GameInterface.doBilling(Fishrescue.this, true, true, "002",
					null, payCallback);
			break;
		}
		case 3: {
			GameInterface.doBilling(Fishrescue.this, true, true, "003",
					null, payCallback);
			break;
		}
		case 4: {
			GameInterface.doBilling(Fishrescue.this, true, true, "008",
					null, payCallback);
			break;
		}
		case 5: {
			GameInterface.doBilling(Fishrescue.this, true, true, "010",
					null, payCallback);
			break;
		}
		case 6: {
			GameInterface.doBilling(Fishrescue.this, true, true, "009",
					null, payCallback);
			break;
		}
		case 7: {
			GameInterface.doBilling(Fishrescue.this, true, true, "012",
					null, payCallback);
			break;
		}
		
		case 9: {
			GameInterface.doBilling(Fishrescue.this, true, true, "013",
					null, payCallback);
			break;
		}
		case 10: {
			GameInterface.doBilling(Fishrescue.this, true, true, "014",
					null, payCallback);
			break;
		}
		case 11: {
			GameInterface.doBilling(Fishrescue.this, true, true, "005",
					null, payCallback);
			break;
		}
		case 12: {
			GameInterface.doBilling(Fishrescue.this, true, true, "006",
					null, payCallback);
			break;
		}
		case 13: {
			GameInterface.doBilling(Fishrescue.this, true, true, "004",
					null, payCallback);
			break;
		}
		case 14: {
			GameInterface.doBilling(Fishrescue.this, true, true, "007",
					null, payCallback);
			break;
		}
		case 15: {
			GameInterface.doBilling(Fishrescue.this, true, true, "011",
					null, payCallback);
			break;
		}
		case 16: {
			GameInterface.doBilling(Fishrescue.this, true, true, "007",
					null, payCallback);
			break;
		}
		case 17: {
			GameInterface.doBilling(Fishrescue.this, true, true, "006",
					null, payCallback);
			break;
		}
		
		default: {
			
			break;
		}
		}
	}
	
	/**
	 * The SDK result decides the outcome: 1 counts as success, 2 as failure, and every other code
	 * as a cancel. Each case calls buyed, then a short toast names the billing index.
	 */
	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			String result = "";
			switch (resultCode) {
			case 1:
				result = "购买：[" + billingIndex + "] 成功！";
				buyed(true);
				break;

			case 2:
				result = "购买：[" + billingIndex + "] 失败！";
				buyed(false);
				break;

			default:
				result = "购买：[" + billingIndex + "] 取消！";
				buyed(false);
				break;
			}
			
			Toast.makeText(Fishrescue.this, result, Toast.LENGTH_SHORT)
					.show();
		}

	};
	
	 
		/**
		 * The IMSI argument is not read. The SIM operator code is matched against fixed lists for
		 * types 1, 2 and 3; a null code, an empty code (no SIM) or an unmatched code leaves 0.
		 */
		public int GetOperator(String IMSI)
		{
			int opt = 0;
			TelephonyManager telManager = (TelephonyManager)Fishrescue.this.getSystemService(Context.TELEPHONY_SERVICE  );
			String Operator = telManager.getSimOperator();
			if ( Operator != null)
			{
				if ( Operator.equals("46000") || Operator.equals("46002") || Operator.equals("46007")){
					//中国移动SIM卡
					opt = 1;
				}
				else if (Operator.equals("46001")){
					//中国联通SIM卡 
					opt = 2;
				}
				else if ( Operator.equals("46003")) 
				{
					//中国电信sim卡 
					opt = 3;
				}
			}
		
		return opt;
		
		}
		
		
	     @Override
	  public void onResume() {
	        super.onResume();
	        UMGameAgent.onResume(this);
	
	  }

	  @Override
	  public void onPause() {
	        super.onPause();
	        UMGameAgent.onPause(this);
	  }
	  
	  /**
	   * Reports a purchase to analytics using the same type numbering as s_buyCoins_yidong. Some
	   * cases use the money-and-coins overload, others the money, item, count and price overload;
	   * unknown types report nothing.
	   */
	  public static void tongjiGoumaiEvent(int playId,int typeBuy)
	  {  
			switch (typeBuy) {
			case 1:
				
				UMGameAgent.pay(4.0, 1000, playId);
				break;
			case 2:
				
				UMGameAgent.pay(8.0, 2500, playId);
				break;
			case 3:
				
				UMGameAgent.pay(12.0, 4000, playId);
				break;
			case 4:
				
				UMGameAgent.pay(6.0, "skill_hammer",3, 250.0, playId);
				break;
			case 5:
	
				UMGameAgent.pay(9.0, "skill_col",3, 500.0, playId);
				break;
			case 6:
	
				UMGameAgent.pay(9.0, "skill_color",3, 500.0, playId);
				break;
			case 7:
				
				UMGameAgent.pay(12.0, "skill_bomb",3, 600.0, playId);
				break;
			
			case 9:
				
				UMGameAgent.pay(24, "changwan",1, 1.0, playId);
				
				
				break;
			case 10:
				
				UMGameAgent.pay(18, "chaozhi",1,1,  playId);
				break;
			case 11:
				
				UMGameAgent.pay(3, "life",1,1,  playId);
				break;
			case 12:
				
				UMGameAgent.pay(1, "skill_tap_time",1,1,  playId);
				break;
			case 13:
				
				UMGameAgent.pay(16.0, 5500, playId);
				break;
			case 14:
	
				UMGameAgent.pay(1, "skill_tap_time",1,1,  playId);
				break;
			case 15:
	
				UMGameAgent.pay(0.1, "skill_shuaxin",1,1,  playId);
				break;
			case 16:
	
				UMGameAgent.pay(1, "skill_tap_time",1,1,  playId);
				break;
			case 17:
	
				UMGameAgent.pay(1, "skill_tap_time",1,1,  playId);
				break;
			default:
				break;
			}
	  }
	  
	  /**
	   * Level analytics: type 0 marks a start, 1 a finish and 2 a failure; any other type is
	   * ignored.
	   */
	  public static void tongjiGuankaWith(String guankaId, int type) 
	  {
		  if (type == 0)
		  {
			  UMGameAgent.startLevel(guankaId);
		  }
		  else if (type == 1)
		  {
			  UMGameAgent.finishLevel(guankaId);
		  }
		  else if (type == 2)
		  {
			  UMGameAgent.failLevel(guankaId);
		  }
	  }
	    
	  /**
	   * Gets the activity through the Cocos2dx context rather than s_instance and runs share on
	   * the UI thread, because it starts a chooser.
	   */
	  public static void shareGame(final int levelMax)
	  {
		  final Fishrescue instance = (Fishrescue) Fishrescue.getContext();
		  instance.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	              instance.share(levelMax);
	          }
	      });
	  }
	    
	  /**
	   * Picks the "beaten percent" shown in the share text from the highest level reached, using
	   * bands of about five levels. Example: levelMax 12 fails <= 10 and passes <= 15, so duoshao
	   * is 20. Levels above 80 keep the starting 99.
	   */
	  public void share(int levelMax)
      {
		  int duoshao = 99;
		  if (levelMax <= 3)
		  {
			  duoshao = 10;
		  }
		  else if (levelMax <= 10)
		  {
			  duoshao = 15;
		  }
		  else if (levelMax <= 15)
		  {
			  duoshao = 20;
		  }
		  else if (levelMax <= 20)
		  {
			  duoshao = 24;
		  }
		  else if (levelMax <= 25)
		  {
			  duoshao = 28;
		  }
		  else if (levelMax <= 30)
		  {
			  duoshao = 34;
		  }
		  else if (levelMax <= 35)
		  {
			  duoshao = 39;
		  }
		  else if (levelMax <= 40)
		  {
			  duoshao = 45;
		  }
		  else if (levelMax <= 45)
		  {
			  duoshao = 50;
		  }
		  else if (levelMax <= 50)
		  {
			  duoshao = 60;
		  }
		  else if (levelMax <= 55)
		  {
			  duoshao = 69;
		  }
		  else if (levelMax <= 60)
		  {
			  duoshao = 75;
		  }
		  else if (levelMax <= 65)
		  {
			  duoshao = 79;
		  }
		  else if (levelMax <= 70)
		  {
			  duoshao = 83;
		  }
		  else if (levelMax <= 75)
		  {
			  duoshao = 90;
		  }
		  else if (levelMax <= 79){
			  duoshao = 99;
		  }
		  else if (levelMax == 80)
		  {
			  duoshao = 100;
		  }
          Intent vIntent = new Intent(Intent.ACTION_SEND);
           vIntent.setType("text/plain");
          
           // %d%% prints the number followed by a literal percent sign, for example 20%.
           String shareStr = String.format("https://itunes.apple.com/us/app/fish-rescue-mania/id963012388?l=zh&ls=1&mt=8 我闯过了%d关，击败了全国%d%%的对手，快来挑战我！",levelMax, duoshao);
           vIntent.putExtra(Intent.EXTRA_TEXT, shareStr); 
          vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The chooser lets the user pick which app receives the plain-text share.
          startActivity(Intent.createChooser(vIntent, this.getTitle()));
      }
	    
	  /**
	   * Any type other than 1 shows the rating dialog, so 2 selects it.
	   */
	  public static void reviewUs() {	    	
	    	s_instance.dialogWithType(2);        	
	    
	  }
	  
	 
	  
	    /**
	     * Builds the dialog on the UI thread because Lua calls arrive on the GL thread. Type 1 is
	     * the exit confirmation; every other value shows the rating prompt, whose positive button
	     * opens the app's store page.
	     */
	    public void dialogWithType(final int logType)
	    {
	    	s_instance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	if (logType == 1)
	            	{
	            		AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
	            		builder.setMessage("你确定要退出游戏么？");
	            		builder.setTitle("退出游戏!");
	            		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int which) {
	            				dialog.dismiss();
	            				// Scheduled before System.exit, because the process and its
	            				// in-memory timing are gone afterwards.
	            				s_instance.stopNotity();
	            				System.exit(0);
	            			}
	            		});
	            			
	            		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int which) {
	            				dialog.dismiss();
	            			}
	                
	            		});
	            		
	            		builder.create().show();
	            	}
	            	else
	            	{
	            		AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
	            		builder.setMessage("给我们一个评价吧～鼓励我们做的更好！（评价后不再弹出此窗口哦～）");
	            		builder.setTitle("休息一下");
	            		builder.setPositiveButton("值得鼓励", new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int which) {
	            				dialog.dismiss();
	            			    Uri uri = Uri.parse("market://details?id=com.galmeria.fishrescue");  
	            			    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
	            			    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            			    startActivity(it); 
	            			}
	            		});
	            			
	            		builder.setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
	            			public void onClick(DialogInterface dialog, int which) {
	            				dialog.dismiss();
	            			}
	                
	            		});
	            		
	            		builder.create().show();
	            	}
	            }
	    	});
	    }
	    
	    /**
	     * Clears earlier notifications, then schedules one for when energy will be full. Example:
	     * getLifeTime 600 gives 600,000 ms; if 200,000 ms have passed, the delay is 400,000 ms.
	     * Nothing is scheduled if the countdown is zero, if the clock reads at or before the start
	     * time, or if the countdown has already elapsed.
	     */
	    public void stopNotity()
	    {
	    	PushService.cleanAllNotification();
			if (s_instance.getLifeTime > 0)
			{
				long endInter = s_instance.getLifeTime * 1000;
				long nowTime = System.currentTimeMillis();
				if (nowTime > s_instance.lastTimeInterval)
				{
					long lastTime = nowTime - s_instance.lastTimeInterval;
					if (lastTime < endInter)
					{
						lastTime = endInter - lastTime;
						int delay = (int) lastTime;
				    	
				    	String str = "Fishrescue";
				    	String str2 = "The energy heart is full of power, hurry back to continue challenging.";
				   
				    	if (IsChinese())
				    	{
				    		str = "海底大营救";
				    		str2 = "体力心已经全部回满啦！赶紧回来继续挑战关卡哦～";
				    	}
				    	
				    	PushService.addNotification(delay, "", str, str2);
					}
					
				}

				
			}
	    }
	    
		 /**
		  * True only when the Cocos2dx language string ends with zh-Hans or zh-Hant.
		  */
		 public boolean IsChinese()      
		{
			String str = Cocos2dxHelper.getCurrentLanguage();

			if(str.endsWith("zh-Hans") || str.endsWith("zh-Hant"))

				return true;

			else

				return false;

		}  
		
		/**
		 * Builds a time-based id: with a null type it is just the current milliseconds, otherwise
		 * the type followed by the milliseconds.
		 */
		private String buildTransaction(final String type) 

		{             
			return type == null ? String.valueOf(System.currentTimeMillis()) : (type+System.currentTimeMillis());

		} 
		
	public void showMessage(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	
	}
	
	/**
	 * Back is consumed and handed to Lua, which decides whether to call exitGame_ok. Other keys
	 * return false without calling super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitGame();
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Sends "exit" through the handle registered by addJichuCallBack, so it needs that call to
	 * have happened first.
	 */
	private void exitGame(){
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {				
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_instance.sameFunctionId,
						"exit");	
			}
		});
	}
	
	/**
	 * Lets the billing SDK run its exit flow. On confirm the activity finishes and the process
	 * exits; on cancel a toast is shown and the game keeps running.
	 */
	public static void exitGame_ok (){
		GameInterface.exit(s_instance, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				s_instance.finish();
				System.exit(0);
			}
			
			@Override
			public void onCancelExit() {
				Toast.makeText(s_instance, "取消退出", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
