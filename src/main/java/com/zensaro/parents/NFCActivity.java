/*
 * Handles an NFC tag dispatch by storing the tag's ID under "CardID" and then, if a login is
 * stored, opening MainActivity and finishing. The activity registers with TaskService in onCreate
 * and leaves that list in onDestroy. When the service is not running, onResume starts it, and
 * init's SERVICE_READY case runs startProgram later. startProgram does nothing without a stored
 * LoginID and Password, or without a UserCode.
 */
package com.zensaro.parents;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.zalmerio.base.MyLogger;
import com.zalmerio.hardware.nfc.MyNFCHelper;
import com.zalmerio.ui.activity.IActivity;
import com.zalmerio.utils.MyUtils;
import com.zalmerio.utils.Utils;
import com.zensaro.parents.service.ServiceTask;
import com.zensaro.parents.service.TaskService;

public class NFCActivity extends Activity implements IActivity {
	
	private static final String TAG = ".NFCActivity";
	private static final boolean DEBUG = false;
    NfcAdapter nfcAdapter;
    
    
    protected MediaPlayer mediaPlayer = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// This registration is undone by name, as "NFCActivity", in both startProgram and
    	// onDestroy.
    	TaskService.putToActivityList(this);
        MyLogger.d(DEBUG, TAG, "onCreate");
        setContentView(R.layout.activity_nfc);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		MyLogger.d(DEBUG, TAG, "onDestroy");
		// However it is left (also when startProgram launched nothing), it leaves the service's list.
		TaskService.removeActivityByName("NFCActivity");
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.d(DEBUG, TAG, "onResume");
        
        Intent intent = getIntent();
        // The intent is read in onResume, so a resume that still holds an NFC intent processes the
        // tag again.
        String action = intent.getAction();

        if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) 
        		|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) 
        		|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
        	setIntent(getIntent());
        	MyLogger.d(DEBUG, TAG, "onNewIntent by NFC, action="+action);

        	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        	// 获取卡号
        	String tagID=MyNFCHelper.getTagID(tag);
        	// commit() writes synchronously, so CardID is saved before the service starts or
        	// MainActivity is launched below.
        	MyUtils.getSharedPreference(this).edit().putString("CardID", tagID).commit();
        	
        	// The service is matched by its full class name as a string, so renaming or moving
        	// TaskService requires changing this string too.
        	if(!Utils.isServiceRunning(this, "com.zensaro.parents.service.TaskService")) {
				Intent intent1 = new Intent();
				intent1.setClass(this, TaskService.class);
				// After a fresh start, startProgram runs only when init receives SERVICE_READY.
				startService(intent1);
        	}else{
        		startProgram();
        	}
        }
    }
    
    private void startProgram(){
    	SharedPreferences preference = MyUtils.getSharedPreference(this);
		String loginID = preference.getString("LoginID", "");
		String password = preference.getString("Password", "");
		if(MyUtils.isBlank(loginID) || MyUtils.isBlank(password)){
    		return;
    	}
		
		String userCode = preference.getString("UserCode", "");
		// With credentials stored but no UserCode, nothing happens and this activity stays open.
		if(!MyUtils.isBlank(userCode)){
			//已经登陆
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("TargetFragID", 54);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			// The entry is removed before finish(), and onDestroy removes the same name again.
			TaskService.removeActivityByName("NFCActivity");
			finish();
		}
    }

    @Override
	public void init(int infoType, Object object) {
    	// Every other info type is ignored.
    	if(infoType==ServiceTask.SERVICE_READY){
    		startProgram();
    	}
	}

	@Override
	public void refresh(int infoType, Object object) {
	}

	
	
	// placeholder key bytes
	byte[] defaultKeys = {(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
			(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
	byte[] keyBuffer = new byte[6];
}
