/*
 * Download screen that starts and binds DownService, wires its buttons to listener objects built
 * with this activity, and shows download progress. Redraws go through
 * sendMessage(UPDATE_DOWN_MESS) to ProgressHandler, which runs on the thread that created the
 * activity and reads downBean and the view fields. downBean and downService start null and are not
 * assigned in this class. setDownListener must therefore run only after downService is set.
 */
package com.welrerio.ge.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sw.ui.R;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;
import com.welrerio.ge.util.MMYLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MainActivity extends Activity {
	static final int UPDATE_DOWN_MESS = 1;
	private Button cancelButton = null;
	private Button downButton;
	
	EditText urlEdit = null;
	EditText fileNameEdit = null;
	

	DownService downService = null;

	/**
	 * A static nested class holds the activity through an explicit field rather than through an
	 * inner class's hidden outer reference.
	 */
	private static class ProgressHandler extends Handler {
		private ProgressHandler(MainActivity master) {
			this.master = master;
		}
		
		private final MainActivity master;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWN_MESS:
				// Until downBean is set there is nothing to draw, so updates are dropped.
				if (master.downBean == null) return;
				// sb is shared between both labels, so it is cleared before each text is built.
				master.sb.setLength(0);
				master.tv_down_mess.setText(master.sb.append("\n长度").append(master.downBean.getTotalSize())
						.append("\n完成").append(master.downBean.getDownSize())
						.append("\n剩余").append(master.downBean.getTotalSize() - master.downBean.getDownSize()).toString());
				master.sb.setLength(0);
				master.tv_downSpeed.setText(master.sb.append("平均速度：").append(round(master.downBean.getSpeed())).toString());
				// Adding 0.5 before the cast rounds a non-negative value to the nearest whole
				// number, so 10.6 becomes 11.
				master.pb_downloadbar.setProgress((int)(master.downBean.getDownSize()+0.5));
				master.pb_downloadbar.setMax(master.downBean.getTotalSize());
				break;
			default:
				break;
			}
		}
	}
	
	TextView tv_down_mess = null;
	TextView tv_downSpeed = null;
	ProgressBar pb_downloadbar = null;
	
	private void logMessage(String str) {
		// The tag is the Class toString, for example "class com.welrerio.ge.down.MainActivity".
		MMYLog.i(this.getClass().toString(), str);
	}

	private void logException(Throwable thr) {
		MMYLog.e(this.getClass().toString(), thr);
	}
	
	private void bindDownService() {
		Intent service = new Intent(this, DownService.class);
		// The service is started before binding, so it keeps running after the binding goes away
		// until it is stopped.
		startService(service);
		bindService(service, new DownServiceConnection(MainActivity.this), Context.BIND_AUTO_CREATE);
	}
	
	StringBuilder sb = new StringBuilder();
	DownBean downBean = null;
	/**
	 * Divides by 1024 and labels the result K, or divides again and labels it M above 1024 K. For
	 * example, 1536 gives "1.5K", 512 gives ".5K" because "#" prints no leading zero, 3145728
	 * gives "3.00M", and zero or below gives "".
	 */
	public static String round(double data) { 
		String text = "";
		if (data > 0) {
			DecimalFormat  fnum  =   new  DecimalFormat("#.0");
			double kilobyte = data/1024;
			if (kilobyte > 1024) {
				DecimalFormat  fnumMb =  new  DecimalFormat("#.00"); 
				double megabyte = kilobyte / 1024;
				String value = fnumMb.format(new BigDecimal(megabyte));
				text = value+"M";
			} else {
				String value = fnum.format(new BigDecimal(kilobyte));
				text = value+"K";
			}	
		}
		return text;
	}
	/**
	 * Created during activity construction, so the handler is tied to that thread's looper and its
	 * messages run there.
	 */
	Handler handler = new ProgressHandler(this);
	
	final void sendMessage(int m) {
		// obtainMessage takes a pooled Message, so frequent progress updates do not allocate a new
		// one each time.
		Message message = handler.obtainMessage();
		message.what = m;
		handler.sendMessage(message);
	}
	
	final void setDownListener() {
		this.downService.setOnDownListener(new DownProgressListener(MainActivity.this));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_1);
		downButton = (Button) findViewById(com.cynetra.bshow.R.dimen.bottom_tab_font_size);
        fileNameEdit = (EditText) findViewById(com.cynetra.bshow.R.dimen.bottom_tab_padding_drawable);
        urlEdit = (EditText) findViewById(com.cynetra.bshow.R.dimen.bottom_tab_padding_up);
        downButton = (Button) findViewById(com.cynetra.bshow.R.dimen.bottom_tab_font_size);
        cancelButton = (Button) findViewById(com.cynetra.bshow.R.dimen.alphabet_size);
        
        pb_downloadbar = (ProgressBar)findViewById(com.cynetra.bshow.R.dimen.umeng_socialize_pad_window_height);
        tv_down_mess = (TextView)findViewById(R.id.WikiViewerTitle);
        tv_downSpeed = (TextView)findViewById(com.cynetra.bshow.R.dimen.umeng_socialize_pad_window_width);
        
        bindDownService();
        
        cancelButton.setOnClickListener(new CancelClickListener(MainActivity.this));
        downButton.setOnClickListener(new DownButtonClickListener(MainActivity.this));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(com.cynetra.bshow.R.color.bubble_dark_background, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Ending the process stops every component running in it, including DownService if it
		// shares this process.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
