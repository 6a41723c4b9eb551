/*
 * Screen for publishing a piece of work: it shows the picture passed in the intent, lets the user
 * record one voice note by holding the record button, can collect a GPS fix, and then publishes
 * everything for one baby. publishArt builds an ArtInfo and starts PubArtCreateTask on a worker
 * thread. HttpFinishedHandler then receives the results: message 1 starts the image and audio
 * upload threads and a 500 ms polling task, messages 2 and 3 set publishSucceeded and
 * audioUploadSucceeded, and message 4 closes the screen only when both are true. The response
 * fields and flags are shared between those threads and the handlers. Every handler holds the
 * activity through a WeakReference, so messages that arrive after it has been collected are
 * dropped.
 */
package com.cynetra.bshow.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.location.GpsLocationManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtResponse;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.model.GpsBean;
import com.cynetra.bshow.util.AudioPlayer;
import com.cynetra.bshow.util.AudioRecorder;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 发布作品类
 *
 */
public class PubArtActivity extends UcsActivity implements SensorEventListener, OnClickListener {

	/**
	 * Path of the kept recording, set by saveAudioFileName; while it is empty, publishArt sends an
	 * empty audio name and message 3 counts the audio upload as done.
	 */
	String audioFilePath;

	private static final String CLS_NAME = "PubArtActivity";
	// UI控件
	private ImageView picture;
	private TextView recordButton;
	private ImageButton playButton;
	private ImageView cancelButton;
	private ImageView okButton;
	/** 取得的GPS定位信息 **/
	private GpsBean gpsLocation = new GpsBean();

	// 各处理类
	/** 音频处理handler */
	private Handler audioHandler;
	/**
	 * Receives ImageLoader events for the displayed picture; see BitmapLoadHandler for the message
	 * codes.
	 */
	private BitmapLoadHandler bitmapHandler;
	/**
	 * Package-visible so the worker tasks can post results to it.
	 */
	HttpFinishedHandler httpHandler;
	/**
	 * Passed to GpsLocationManager, which delivers fixes through it.
	 */
	private GpsHandler gpsHandler;
	/**
	 * 0 means no baby chosen yet; publishArt resolves it from AppManager.babyList before building
	 * the ArtInfo.
	 */
	int currentBabyId = 0; // 要发布的作品所属的宝贝id
	/**
	 * Set from message 2; message 4 needs it and audioUploadSucceeded both true.
	 */
	private boolean publishSucceeded = false; // 发布是否成功,一旦成功,finish()
	/**
	 * Set from message 3, or set to true there when no recording exists.
	 */
	private boolean audioUploadSucceeded = false; // 音频上传是否成功,一旦成功finish()

	// TYPE: int:0 扬声器,1:听筒
	private int playMode =0;
	private AudioPlayer audioPlayer;
	private AudioRecorder audioRecorder;
	private Dialog recordDialog;
	private ImageView dialogImage;
	private TextView dialogTip;
	private TextView dialogCountDown;
	
	/**
	 * 1 = idle, or finger slid above the button (release cancels); 2 = recording with the finger
	 * over the button (release keeps). Also read by AudioRecorderHandler to skip level updates
	 * while in state 1.
	 */
	private int recordState = 1; // 录音按钮状态

	private ProgressDialog progressDialog;
	/**
	 * Scheduled in message 1 and cancelled on failure, on success or in onDestroy.
	 */
	private TimerTask progressTask;
	private Timer progressTimer = new Timer();
	
	/**
	 * One-shot task fired 300000 ms after locating starts.
	 */
	private TimerTask locationTimeoutTask;
	private Timer locationTimer = new Timer();
	
	private AudioManager audioManager = null;
	private SensorManager sensorManager = null;
	private Sensor proximitySensor = null;
	private float proximity;

	String imagePath;
	GpsLocationManager locationHelper;
	/**
	 * Read by HttpFinishedHandler message 1; only code 200 lets the uploads start.
	 */
	ArtResponse uploadResponse;
	/**
	 * Read by message 2; code 200 marks the picture upload as successful.
	 */
	BaseResponse publishResponse;
	/**
	 * Read by message 3; code 200 marks the voice upload as successful.
	 */
	BaseResponse audioUploadResponse;

	/**
	 * 选择baby的对话框,有多个baby时弹出
	 */
	private void showBabySelector() {
		List<String> nameList = new ArrayList<String>();
		// Names are listed in babyList order, so a position in the dialog matches a position in
		// that list.
		for (BabyInfo bi : AppManager.babyList) {
			nameList.add(bi.getName());
		}

		// Each row is a baby name, and PubArtBabySelectListener receives the tapped row.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(new ArrayAdapter<String>(this, R.layout.popup_menu_item, R.id.popup_menu_item, nameList),
			new PubArtBabySelectListener(this));
		builder.show();
	}

	/**
	 * Resolves the baby first. With no babies it opens AddBabyActivity with request 0, and
	 * onActivityResult calls publishArt again. With several it opens the selector and returns.
	 * With exactly one it takes that id, e.g. a single baby with id 7 gives currentBabyId = 7.
	 */
	final void publishArt() {
		AppLog.log(CLS_NAME, "[confirmToPublish] currentBabyId=" + currentBabyId);
		if (currentBabyId == 0) {
			int size = AppManager.babyList.size();
			if (size <= 0) {
				Toast.makeText(this, R.string.publish_no_baby, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, AddBabyActivity.class);
				intent.putExtra("OperateType", 0);
				startActivityForResult(intent, 0);
				return;
			} else if (size != 1) {
				Toast.makeText(this, R.string.publish_select_one_baby, Toast.LENGTH_SHORT).show();
				showBabySelector();
				return;
			} else {
				// 如果用户只有一个baby，自动把此baby设为id
				currentBabyId = AppManager.babyList.get(0).getId();
			}
		}

		String imageName = "";
		if (!StringUtils.isEmpty(imagePath)) {
			// Keeps only the file name, e.g. "/sdcard/pic/a.jpg" gives "a.jpg"; a path without a
			// separator gives lastIndexOf -1 + 1 = 0, so the whole string is kept.
			imageName = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
		}

		ArtInfo artInfo = new ArtInfo();
		String audioName = "";
		if (!StringUtils.isEmpty(audioFilePath)) {
			audioName = audioFilePath.substring(audioFilePath.lastIndexOf(File.separator) + 1);
		}
		artInfo.setAudioName(audioName);

		Calendar nowCalendar = Calendar.getInstance();
		// Creation time is the device clock at the moment of publishing, formatted with
		// StringUtils.dateFormat.
		artInfo.setCreateTime(StringUtils.dateFormat.format(nowCalendar.getTime()));
		artInfo.setImageName(imageName);
		// The picture serves as its own cover, so both names are equal.
		artInfo.setCoverName(imageName);
		artInfo.setUserId(AppManager.currentUser.getUserId());
		artInfo.setBabyId(currentBabyId);
		// Whatever gpsLocation holds now: the last fix from GpsHandler, or its initial values if
		// no fix arrived.
		artInfo.setLatitude(String.valueOf(gpsLocation.getLatitude()));
		artInfo.setLongitude(String.valueOf(gpsLocation.getLongitude()));
		// Upload runs on a worker thread, and the outcome comes back through httpHandler. No
		// success of an earlier attempt counts for this one.
		publishSucceeded = false;
		audioUploadSucceeded = false;
		// The dialog stays open until message 0, a failed message 1 or a successful message 4
		// dismisses it.
		progressDialog.show();
		new Thread(new PubArtCreateTask(this, artInfo)).start();
	}

	/**
	 * 开始定位,GPS未开启时跳转到定位设置
	 */
	private void startLocating() {
		AppLog.log(CLS_NAME, "[getLocation]");
		// With GPS off, the user is sent to the location settings under request code 1, and
		// onActivityResult retries from there.
		if (!locationHelper.isGpsEnabled()) {
			AppLog.log(CLS_NAME, "[getLocation] gps is not enabled, toggle GPS.");
			Toast.makeText(this, R.string.discovery_open_gps, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 1);
		} else {
			// 开始定位
			locationHelper.startLocation();
			locationTimeoutTask = new PubArtTimeoutTask(this);
			// 300000 ms is five minutes; the timer is cancelled in onDestroy.
			locationTimer.schedule(locationTimeoutTask, 300000L);
		}
	}

	/**
	 * 定位超时,两种定位都未取得结果时交给定位类处理
	 */
	final void handleLocationTimeout() {
		// The timeout is handed on only when neither the system provider nor Baidu has produced a
		// location.
		if (!locationHelper.isSystemLocated() && !locationHelper.isBaiduLocated()) {
			locationHelper.handleTimeout();
		}
	}

	/**
	 * 结束录音,录音时间过短时提示
	 */
	private void finishRecording() {
		// audioRecorder is cleared at the end, so a second call, e.g. ACTION_UP after message 100
		// already finished the recording, does nothing.
		if (audioRecorder != null) {
			audioRecorder.stopRecord();

			// Too-short recordings raise a custom centred toast, and the play button stays hidden.
			if (AudioRecorder.getRecordTime() < AudioRecorder.minRecordTime) {

				Toast t = new Toast(this);
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setPadding(20, 20, 20, 20);

				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.record_too_short);

				TextView textView = new TextView(this);
				textView.setText(R.string.dialog_voice_too_short);
				textView.setTextSize(14);
				textView.setTextColor(Color.RED);
				ll.addView(imageView);
				ll.addView(textView);

				ll.setGravity(Gravity.CENTER);
				ll.setBackgroundResource(R.drawable.record_bg);
				t.setView(ll);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			} else {
				// A kept recording replaces the record button with the play button, so the screen
				// then offers playback instead of recording.
				saveAudioFileName();
				recordButton.setVisibility(View.GONE);
				playButton.setVisibility(View.VISIBLE);
			}
			// Cleared so the next ACTION_DOWN builds a fresh recorder.
			audioRecorder = null;
		}
	}

	/**
	 * 保存作品语音的路径
	 */
	private void saveAudioFileName() {
		// Reads from the current recorder, so it has to run before audioRecorder is set to null.
		audioFilePath = audioRecorder.getFilePath();
		AppLog.log(CLS_NAME, "[saveAudioFileName] audioFile=" + audioFilePath);
	}

	/**
	 * 弹出对话框,确认要取消发布作品
	 */
	private void confirmCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.tips)
			.setMessage(R.string.publish_confirm_cancel);
		builder.setPositiveButton(R.string.menu_sure, new PubArtExitClickListener(this));
		builder.setNegativeButton(R.string.menu_cancel, new PubArtNoopClickListener(this));
		builder.show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		AppLog.log("PubArtActivity",
			String.format("onActivityResult requestCode[%d] resultCode[%d]", requestCode, resultCode));
		// Requests are handled on RESULT_OK, and request 1 also whenever GPS is on after
		// returning.
		if (resultCode == Activity.RESULT_OK || (requestCode == 1 && locationHelper.isGpsEnabled())) {
			switch (requestCode) {
				case 0:
					// A returned BabyId is accepted only if it appears in AppManager.babyList.
					// Otherwise currentBabyId is left unchanged and publishArt prompts again.
					if (intent != null) {
						// A null intent skips this block, so the user must tap publish again.
						int babyId = intent.getIntExtra("BabyId", 0);
						for (BabyInfo bi : AppManager.babyList) {
							if (babyId == bi.getId()) {
								currentBabyId = babyId;
								break;
							}
						}
						publishArt();
					}
					break;
				case 1:
					// The location settings screen answers RESULT_CANCELED even when GPS was
					// turned on there, so any return with GPS now on retries locating.
					startLocating();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 处理返回键的方法
		confirmCancel();
	}

	@Override
	public void onClick(View v) {

		// Clicks from the play, cancel and publish buttons, all registered in initView.
		switch (v.getId()) {
			case R.id.play_btn:
				// 播放音频
				
				// 判断本地文件是否存在
				File file = new File(audioFilePath);
				if(!file.exists()){
					Toast.makeText(this,getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
					break;
				}
				// A tap while AudioPlayer reports state 1 stops the playback instead of restarting
				// it.
				if (audioPlayer != null && AudioPlayer.getState() == 1) {
					if (audioPlayer != null) {
						audioPlayer.stop();
					}
					break;
				}
				
				// 播放语音之前,先初始化播放类audioplay
				if (audioPlayer == null) {
					// Created lazily with audioHandler, so the player shares the handler that
					// shows message 102 as a failed-playback toast.
					audioPlayer = new AudioPlayer(audioHandler);
				}
				// playMode is 0 for speaker or 1 for earpiece, as last chosen by onSensorChanged.
				if (!audioPlayer.play(PubArtActivity.this, playButton, audioFilePath, playMode)) {
					Toast.makeText(this, getString(R.string.play_audio_failed), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.publish_cancel_btn:
				confirmCancel();
				break;
			case R.id.publish_ok_btn:
				publishArt();
				break;
			default:
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log(CLS_NAME, "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pub_art);
		// May be null or empty, in which case no picture is loaded and publishArt sends an empty
		// image name.
		imagePath = getIntent().getStringExtra("BitmapPath");

		bitmapHandler = new BitmapLoadHandler(PubArtActivity.this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.publish_submitting));
		// Cancelable, so the user can close the dialog while the worker threads keep running.
		progressDialog.setCancelable(true);
		httpHandler = new HttpFinishedHandler(PubArtActivity.this);
		audioHandler = new AudioRecorderHandler(PubArtActivity.this);
		gpsHandler = new GpsHandler(PubArtActivity.this);
		// Location results from both providers arrive in gpsHandler.
		locationHelper = new GpsLocationManager(this, gpsHandler);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null on devices without a proximity sensor.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);// 距离传感器
		initView();
		// 录音类
		audioRecorder = new AudioRecorder(audioHandler);
		AppLog.log(CLS_NAME, "[initData] imagePath=" + imagePath);
		if (!StringUtils.isEmpty(imagePath)) {
			ImageLoader.displayImage("file://" + imagePath, picture, 3, bitmapHandler);
		}
		// Locating starts only when AppManager.needGps is set.
		if (AppManager.needGps) {
			startLocating();
		}
	}

	private void initView() {
		
		cancelButton = (ImageView) findViewById(R.id.publish_cancel_btn);
		okButton = (ImageView) findViewById(R.id.publish_ok_btn);
		picture = (ImageView) findViewById(R.id.pic);
		recordButton = (TextView) findViewById(R.id.record_btn);
		playButton = (ImageButton) findViewById(R.id.play_btn);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		// Recording is started and stopped in onTouchEvent by comparing touch coordinates with
		// this button's position in the window.
		recordButton.setOnTouchListener(new NoopTouchListener(this));
		
		recordButton.setVisibility(View.VISIBLE);
		// Playback is offered only after a recording has been kept in finishRecording.
		playButton.setVisibility(View.GONE);
		/*录音相关*/
		
		recordDialog = new Dialog( PubArtActivity.this, R.style.VoiceDialogStyle);
		recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recordDialog.getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		recordDialog.setContentView(R.layout.voice_dialogue_dialog);
		dialogImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
		dialogTip = (TextView) recordDialog.findViewById(R.id.dialog_tip);
		dialogCountDown = (TextView) recordDialog.findViewById(R.id.dialog_count_down);
	}
	
	@Override
	public void onDestroy() {
		AppLog.log(CLS_NAME, "====>onDestroy");
		super.onDestroy();
		// Both location sources are stopped so they no longer post to gpsHandler.
		locationHelper.stopSystemLocationUpdates();
		locationHelper.stopBaiduLocation();

		if (audioPlayer != null) {
			audioPlayer.stop();
		}
		if (progressTask != null) {
			progressTask.cancel();
		}
		// purge only drops cancelled tasks from the queue; it does not cancel the timer.
		if (progressTimer != null) {
			progressTimer.purge();
		}
		// The location timeout must not fire against the closed screen.
		locationTimer.cancel();
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
			audioRecorder = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Android reports proximity in values[0] as a distance in centimetres.
		proximity = event.values[0];
		AppLog.log(CLS_NAME, "[onSensorChanged] f_proximiny=" + proximity);
		if (audioPlayer != null && AudioPlayer.getState()==1) {
			// Changes apply only during playback. A reading equal to the sensor's maximum range
			// means nothing is near and routes sound to the speaker; anything closer switches to
			// MODE_IN_CALL and the earpiece. E.g. with range 5.0, a reading of 5.0 gives speaker
			// and 0.0 gives earpiece.
			if (proximity == proximitySensor.getMaximumRange()) {
				playMode = 0;
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
			} else {
				playMode = 1;
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(false);
			}
			
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Window coordinates of the button, compared with the event's view-relative x and y.
		final int[] recordLoc = new int[2];
		recordButton.getLocationInWindow(recordLoc);
		// The top y coordinate of the record button. Touches above that line count as outside the
		// button.
		final int recordButtonTop = recordLoc[1];
		final int recordButtonLeft = recordLoc[0];
		// Only the left and top edges are checked. E.g. with the button top at y 1500, a press at
		// y 1600 starts recording and one at y 1400 does not.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && recordState == 1 && ev.getY() > recordButtonTop && ev.getX() > recordButtonLeft) {
			AppLog.log(CLS_NAME, "[onTouchEvent] begin record audio");
			// 屏幕中出现正在录音提示
			recordButton.setBackgroundResource(R.drawable.dialog_voice_send_click);
			dialogTip.setText(R.string.dialog_voice_up_finger);
			dialogTip.setTextColor(getResources().getColor(R.color.white));
			dialogCountDown.setVisibility(View.GONE);
			if (recordDialog != null) {
				recordDialog.show();
			}
			
			// Set before startRecord so that both failure branches can reset it to 1.
			recordState=2;
			// 开启语音录音类
			if(audioRecorder==null){
				audioRecorder = new AudioRecorder(audioHandler);
			}
			final int result=audioRecorder.startRecord();
			// -1 is shown as read-only storage and -2 as a general failure; both undo the dialog,
			// state and recorder.
			if (-1 == result) {
				Toast.makeText(this, R.string.sdcard_read_only, Toast.LENGTH_SHORT).show();
				recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
				if (recordDialog != null && recordDialog.isShowing()) {
					recordDialog.dismiss();
				}
				recordState = 1;
				if (audioRecorder != null) {
					audioRecorder.stopRecord();
					audioRecorder = null;
				}
				
			} else if (-2 == result) {
				Toast.makeText(this, R.string.dialog_voice_failed, Toast.LENGTH_SHORT).show();
				recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
				if (recordDialog != null && recordDialog.isShowing()) {
					recordDialog.dismiss();
				}
				recordState = 1;
				if (audioRecorder != null) {
					audioRecorder.stopRecord();
					audioRecorder = null;
				}
			} else{
				AppLog.log(CLS_NAME, "[startAudioRecord] success." );	
			}
			
		}else if (ev.getAction() == MotionEvent.ACTION_MOVE && recordState == 2 && ev.getY() < recordButtonTop) {
			AppLog.log(CLS_NAME, "[onTouchEvent] moving the finger to outside");

			recordState = 1;
			dialogImage.setImageResource(R.drawable.record_too_short);
			dialogTip.setText(R.string.dialog_voice_release_finger);
			dialogTip.setTextColor(getResources().getColor(R.color.red));

		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && recordState == 1 && ev.getY() >= recordButtonTop) {
			AppLog.log(CLS_NAME, "[onTouchEvent] moving the finger back to button");

			recordState = 2;
			dialogImage.setImageResource(R.drawable.record_animate_01);
			dialogTip.setText(R.string.dialog_voice_up_finger);
			dialogTip.setTextColor(getResources().getColor(R.color.white));

		} else if (ev.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
			AppLog.log(CLS_NAME, "[onTouchEvent] end record audio normally");

			recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
			if (recordDialog != null && recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			recordState = 1;
			finishRecording();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && recordState == 1) {
			AppLog.log(CLS_NAME, "[onTouchEvent] end record audio by canceled");
			recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
			if (recordDialog != null && recordDialog.isShowing()) {
				recordDialog.dismiss();
			}
			recordState = 1;
			if (audioRecorder != null) {
				audioRecorder.stopRecord();
				audioRecorder = null;
			}
			
		}
		// The superclass result is returned after the recording states have been handled.
		return super.onTouchEvent(ev);
	}

	/**
	 * Codes: 100 recording finished from the recorder side, handled like a normal release; 101
	 * level in arg1 for the animation; 102 playback failure; 103 countdown value in arg1.
	 */
	private static final class AudioRecorderHandler extends Handler {
		/**
		 * Weak, so a queued message does not keep a destroyed activity alive.
		 */
		private WeakReference<PubArtActivity> activityRef;

		public AudioRecorderHandler(PubArtActivity activity) {
			super();
			activityRef = new WeakReference<PubArtActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			PubArtActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.log("PubArtActivity", "[AudioRecorderHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
					case 100:
						// 录音成功,并保存语音文件
						activity.saveAudioFileName();

						activity.recordButton.setBackgroundResource(R.drawable.dialog_voice_send_normal);
						if (activity.recordDialog != null && activity.recordDialog.isShowing()) {
							activity.recordDialog.dismiss();
						}
						activity.recordState = 1;
						activity.finishRecording();
						break;
					case 102:

						Toast.makeText(activity, activity.getString(R.string.play_audio_failed), Toast.LENGTH_SHORT)
							.show();
						break;
					case 101:
						// Level images are skipped in state 1, so the warning image set on
						// slide-out stays visible.
						if (1 != activity.recordState) {
						
							// arg1 picks one of eight images, e.g. 5000 falls in [3500, 7000) and
							// shows record_animate_03; 24000 and above all show record_animate_08.
							if (msg.arg1 < 1000) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_01);
							} else if (msg.arg1 >= 1000 && msg.arg1 < 3500) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_02);
							} else if (msg.arg1 >= 3500 && msg.arg1 < 7000) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_03);
							} else if (msg.arg1 >= 7000 && msg.arg1 < 10500) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_04);
							} else if (msg.arg1 >= 10500 && msg.arg1 < 14000) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_05);
							} else if (msg.arg1 >= 14000 && msg.arg1 < 17500) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_06);
							} else if (msg.arg1 >= 17500 && msg.arg1 < 24000) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_07);
							} else if (msg.arg1 >= 24000 && msg.arg1 < 28000) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_08);
							} else if (msg.arg1 >= 28000) {
								activity.dialogImage.setImageResource(R.drawable.record_animate_08);
							}
						}
						break;
						
					case 103:
						activity.dialogCountDown.setVisibility(View.VISIBLE);
						activity.dialogCountDown.setText(""+msg.arg1);
						break;
				}
			}
		}
	}

	/**
	 * GPS处理Handler
	 */
	private static final class GpsHandler extends Handler {
		/**
		 * Weak for the same reason as in AudioRecorderHandler.
		 */
		private WeakReference<PubArtActivity> activityRef;

		public GpsHandler(PubArtActivity activity) {
			super();
			activityRef = new WeakReference<PubArtActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			PubArtActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.log("PubArtActivity", "[GPSGetHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
					// Only what 0 is handled; each fix overwrites the previous latitude, longitude
					// and address.
					case 0:
						// 获取经纬度成功
						GpsBean gpsBean = (GpsBean) msg.obj;
						AppLog.log("PubArtActivity", "GPSBean=" + gpsBean.toString());
						activity.gpsLocation.setLatitude(gpsBean.getLatitude());
						activity.gpsLocation.setLongitude(gpsBean.getLongitude());
						activity.gpsLocation.setAddress(gpsBean.getAddress());
						break;

				}
			}
		}
	}

	/**
	 * http请求结束后的处理Handler,图片和语音都上传成功后结束当前界面
	 */
	static final class HttpFinishedHandler extends Handler {
		/**
		 * Codes: 0 failure, 1 creation reply, 2 picture upload reply, 3 audio upload reply, 4 poll
		 * from the finish-check task.
		 */
		private WeakReference<PubArtActivity> activityRef;

		public HttpFinishedHandler(PubArtActivity activity) {
			super();
			activityRef = new WeakReference<PubArtActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			PubArtActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.log("PubArtActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
					// Stops the polling, so message 4 no longer arrives after a failure.
					case 0:
						// 文件名初始化网络错误
						if (activity.progressDialog != null) {
							activity.progressDialog.dismiss();
						}
						Toast.makeText(activity, R.string.app_edit_failed, Toast.LENGTH_SHORT).show();

						if (activity.progressTask != null) {
							activity.progressTask.cancel();
						}
						if (activity.progressTimer != null) {
							activity.progressTimer.purge();
						}
						break;
					case 1:
						// 文件名初始化成功
						if (activity.uploadResponse != null && activity.uploadResponse.getCode() == 200) {
							new Thread(new PubArtImageUploadTask(activity)).start();

							new Thread(new PubArtAudioUploadTask(activity)).start();

							activity.progressTask = new PubArtFinishCheckTask(activity);

							activity.progressTimer.schedule(activity.progressTask, 0, 500);
						} else {
							if (activity.progressDialog != null) {
								activity.progressDialog.dismiss();
							}
							Toast.makeText(activity, R.string.app_edit_failed, Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						// Once its upload succeeded, a picture the camera wrote to the image cache is
						// deleted; a gallery picture is the user's own file and stays.
						File file = new File(activity.imagePath);
						if (file.exists() && activity.imagePath.startsWith(AppManager.imageCacheDir)
							&& activity.publishResponse != null && activity.publishResponse.getCode() == 200) {
							file.delete();
						}
						// 设置发布是否成功
						if (activity.publishResponse != null) {
							// Only code 200 counts as success.
							activity.publishSucceeded = activity.publishResponse.getCode() == 200;
							if (!activity.publishSucceeded) {
								// A refused upload ends publishing as a network error does.
								sendEmptyMessage(0);
							}
						}
						break;
					case 3:
						// 音频上传完成,检查是否成功
						if (activity.audioUploadResponse != null) {
							// A response other than 200 turns into message 0, like a network
							// error.
							activity.audioUploadSucceeded = activity.audioUploadResponse.getCode() == 200;
							if (!activity.audioUploadSucceeded) {
								sendEmptyMessage(0);
							}
						} else if (StringUtils.isEmpty(activity.audioFilePath)) {
							// 没有录音,无需上传
							activity.audioUploadSucceeded = true;
						}
						break;
					case 4:
						AppLog.log(CLS_NAME, "[handleAllTaskFinished]");
						// 图片和语音都上传成功后,通知刷新并结束
						if (activity.publishSucceeded && activity.audioUploadSucceeded) {

							if (activity.progressTask != null) {
								activity.progressTask.cancel();
							}
							if (activity.progressTimer != null) {
								activity.progressTimer.purge();
							}
							if (activity.progressDialog != null) {
								activity.progressDialog.dismiss();
							}
							// Other screens can listen for this action to refresh their lists.
							Intent intent = new Intent("com.cynetra.bshow.refresh");
							activity.sendBroadcast(intent);
							Toast.makeText(activity, R.string.publish_success, Toast.LENGTH_SHORT).show();
							activity.finish();
						}

						break;
				}
			}
		}
	}

	/**
	 * bitmap加载完成时使用的handler
	 *
	 */
	private static final class BitmapLoadHandler extends Handler {
		/**
		 * Codes from ImageLoader: 10000 started, 10001 failed with the URI in obj, 10002 completed
		 * with a Bundle in obj.
		 */
		private WeakReference<PubArtActivity> activityRef;

		public BitmapLoadHandler(PubArtActivity activity) {
			super();
			activityRef = new WeakReference<PubArtActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			PubArtActivity activity = activityRef.get();
			if (activity != null) {
				AppLog.log("PubArtActivity", "[BitmapLoadHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what) {
					case 10000:
						AppLog.log(CLS_NAME, "[handleLoadingStarted]");
						break;
					case 10001:
						String imageString = (String) msg.obj;
						// Failing to load the picture to publish closes the screen; failures for
						// other URIs are ignored.
						if (imageString.equals("file://" + activity.imagePath)) {
							Toast.makeText(activity, R.string.msg_load_image_fail, Toast.LENGTH_SHORT).show();
							activity.finish();
						}

						break;
					case 10002:
						final Bundle bundle = (Bundle) msg.obj;
						String uri = bundle.getString("imageUri");
						// Only events for this screen's own picture are logged as completed.
						if (uri.equals("file://" + activity.imagePath)) {
							bundle.getParcelable("loadedImage");
							AppLog.log(CLS_NAME, "[handleLoadingCompleted]");
						}

						break;
					default:
						break;
				}
			}
		}
	}
}
