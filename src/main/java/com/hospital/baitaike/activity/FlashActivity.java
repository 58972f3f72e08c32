/*
 * Splash screen that gates startup on a privacy-consent flag stored in preferences under
 * "YS_ZhengCeDialog". While the flag is "0", which is also the default when it is absent, a
 * non-cancelable dialog asks for consent. Accepting stores "1" and starts a four-second countdown;
 * declining finishes the activity. When the countdown ends, or the user taps its label,
 * startNextActivity opens LoginActivity or MainActivity depending on SPUtil.isLogin, cancels the
 * timer and finishes.
 */
package com.hospital.baitaike.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.baitaike.MainActivity;
import com.hospital.baitaike.R;
import com.obnovio.sdk.base.BaseActivity;
import com.obnovio.sdk.utils.SPUtil;
import com.obnovio.sdk.utils.SPUtils;
import com.obnovio.sdk.view.dialog.MyCustorDialog;

/**
 * 闪屏
 */
public class FlashActivity extends BaseActivity {
	private CountDownTimer countDownTimer;
	private TextView countTimeTv;
	@Override
	public void setMyContentView() {
		setContentView(R.layout.activity_flash);
		// Views are bound before either branch, because both the countdown ticks and the listener
		// set in initDatas use countTimeTv.
		initView();
		if ("0".equals(SPUtils.getString(FlashActivity.this, "YS_ZhengCeDialog", "0"))) {
			showPrivacyRemindDialog();
		} else {
			initDatas();
		}
	}

	private void initDatas() {
		secondsCountdown();
		countTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNextActivity();
			}
		});
	}

	@Override
	public void initData() {

	}

	@Override
	public void initHandler() {

	}

	private void startNextActivity() {
		Log.e("TAG", "startNextActivity: "+SPUtil.isLogin(context) );
		if(!SPUtil.isLogin(context)){
			intent(LoginActivity.class);
		}else {
			intent(MainActivity.class);
		}
		// Cancelling here stops a countdown that is still running when the user skips, so onFinish
		// cannot call startNextActivity a second time.
		resetCountTimer();
		finish();
	}

	private void secondsCountdown() {
		try {
			// Runs 4000 ms with 1000 ms ticks. The label shows the remaining whole seconds by
			// integer division (3995 ms left shows 3), and onFinish writes 0 before navigating.
			countDownTimer = new CountDownTimer(4000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Guards the label in case ticks run when no count_time view was found.
					if (countTimeTv != null) {
						countTimeTv.setVisibility(View.VISIBLE);
						countTimeTv.setText(millisUntilFinished / 1000 + "  跳过");
					}
				}

				@Override
				public void onFinish() {
					if (countTimeTv != null) {
						countTimeTv.setText("0  跳过");
					}
					startNextActivity();
				}
			};
			countDownTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		countTimeTv = (TextView) findViewById(R.id.count_time);
	}

	//取消倒计时
	private void resetCountTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further callbacks once the screen is destroyed, even if the user
		// left before the countdown ended.
		resetCountTimer();
	}


	/**
	 * Builds the consent dialog from dialog_show_ys_remind. Its two buttons decide the flag, and
	 * its two text links open ProtocolActivity on top while the dialog stays up.
	 */
	private void showPrivacyRemindDialog() {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final MyCustorDialog dialog = new MyCustorDialog(FlashActivity.this, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_show_ys_remind, null);
			TextView tvTrue = (TextView) layout.findViewById(R.id.latter_return);
			TextView tvFalse = (TextView) layout.findViewById(R.id.has_return);
			TextView tv_ss = (TextView) layout.findViewById(R.id.tv_ss);
			TextView tv_sss = (TextView) layout.findViewById(R.id.tv_sss);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tvTrue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					// The countdown starts only after consent, so navigation never happens while
					// the dialog is open.
					initDatas();
					// Storing "1" makes setMyContentView skip the dialog on later launches.
					SPUtils.putString(FlashActivity.this, "YS_ZhengCeDialog", "1");
				}
			});
			tvFalse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Declining writes "0" explicitly, so the dialog appears again on the next
					// launch.
					SPUtils.putString(FlashActivity.this, "YS_ZhengCeDialog", "0");
					dialog.dismiss();
					finish();
				}
			});
			tv_ss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(FlashActivity.this, ProtocolActivity.class);
					// ProtocolActivity receives the type code "222" here and "111" from tv_sss.
					mIntent.putExtra("Protocol_type", "222");
					startActivity(mIntent);
				}
			});
			tv_sss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(FlashActivity.this, ProtocolActivity.class);
					mIntent.putExtra("Protocol_type", "111");
					startActivity(mIntent);
				}
			});
			// Back-press cancel and outside-touch cancel are both disabled, leaving the two
			// buttons as the only ways to close the dialog.
			dialog.setCancelable(false);
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
		}
	}

}
