/*
 * Shows a login form that compares the typed user name and password with one fixed pair; on a
 * match it opens ActivityAbout and finishes. The private preferences file "userInfo" holds the
 * remember flag ISCHECK, the auto-login flag AUTO_ISCHECK and the saved name and password. The
 * checkbox listeners write the flags as soon as the boxes are toggled, while the name and password
 * are written only after a successful login with remember checked. At start the fields are
 * prefilled when ISCHECK is set, and ActivityAbout is opened at once when AUTO_ISCHECK is also
 * set.
 */
package com.aldaza.tech.midi.smart.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.aldaza.tech.midi.smart.R;
import com.aldaza.tech.midi.smart.utils.VibrateUtil;
import com.aldaza.tech.midi.smart.utils.ViewClickVibrate;
import com.aldaza.tech.midi.smart.widget.TitleView;

/**
 * 登录界面
 * 
 */
public class ActivityLogin extends Activity {

	private TitleView mTitle;

	/**
	 * Filled from the text fields at click time, so edits made after the prefill are what get
	 * checked and saved.
	 */
	private String userNameValue, passwordValue;
	private EditText userName, password;
	private CheckBox rem_pw, auto_login;
	private Button btn_login;
	/**
	 * Opened in initView before any read, and shared by all the listeners below.
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
	}

	/**
	 * 初始化页面组件
	 */
	private void initView() {
		mTitle = (TitleView) findViewById(R.id.about_title);
		mTitle.setLeftButton(R.drawable.title_btn_back);
		mTitle.setLeftButtonOnClickListener(new ViewClickVibrate() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				close();
			}
		});
		mTitle.hiddenRightButton();
		mTitle.showTitleName(getResources()
				.getString(R.string.setting_about_us));
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userName = (EditText) findViewById(R.id.et_zh);
		password = (EditText) findViewById(R.id.et_mima);
		rem_pw = (CheckBox) findViewById(R.id.cb_mima);
		auto_login = (CheckBox) findViewById(R.id.cb_auto);
		btn_login = (Button) findViewById(R.id.btn_login);
		// AUTO_ISCHECK is read only inside this branch, so when ISCHECK is false auto-login is
		// skipped even if its stored flag is true. The boxes are checked here before their
		// listeners are attached, so this prefill writes nothing back.
		if (sp.getBoolean("ISCHECK", false)) {
			// 设置默认是记录密码状态
			rem_pw.setChecked(true);
			// Both fields fall back to "" when nothing has been saved yet, for example if remember
			// was ticked but no login has succeeded.
			userName.setText(sp.getString("USER_NAME", ""));
			password.setText(sp.getString("PASSWORD", ""));
			// 判断自动登陆多选框状态
			if (sp.getBoolean("AUTO_ISCHECK", false)) {
				// 设置默认是自动登录状态
				auto_login.setChecked(true);

				// Auto-login opens ActivityAbout straight from initView without comparing the
				// saved values, and this activity stays in the back stack beneath it.
				Intent intent = new Intent(ActivityLogin.this,
						ActivityAbout.class);
				startActivity(intent);
			}
		}
		// 登录监听事件，目前为固定的用户名和密码
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userNameValue = userName.getText().toString();
				passwordValue = password.getText().toString();

				// Both strings must match exactly, since equals is case-sensitive; empty fields
				// always fail.
				if (userNameValue.equals("testuser") && passwordValue.equals("123")) {
					Toast.makeText(ActivityLogin.this, "登录成功",
							Toast.LENGTH_SHORT).show();
					// 登录成功和记住密码框为选中状态才保存用户信息
					if (rem_pw.isChecked()) {
						// 记住用户名、密码、
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("USER_NAME", userNameValue);
						editor.putString("PASSWORD", passwordValue);
						// commit writes synchronously. Unticking remember later leaves these
						// values in the file, but they are not prefilled because ISCHECK is then
						// false.
						editor.commit();
					}
					Intent intent = new Intent(ActivityLogin.this,
							ActivityAbout.class);
					startActivity(intent);
					// Finishing removes the login screen, so Back from ActivityAbout does not
					// return here.
					finish();
				} else {
					Toast.makeText(ActivityLogin.this, "用户名或密码错误，请重新登录",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		// 复选框监听事件, 只需要监听是否勾选了记住密码
		rem_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle is stored at once, whether or not a login follows.
				if (rem_pw.isChecked()) {
					System.out.println("记住密码已选中");
					sp.edit().putBoolean("ISCHECK", true).commit();
				} else {
					System.out.println("记住密码没有选中");
					sp.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
		// 复选框监听事件
		auto_login
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Like the remember box, this flag is saved on every toggle, independent
						// of any login.
						if (auto_login.isChecked()) {
							System.out.println("自动登录已选中");
							sp.edit().putBoolean("AUTO_ISCHECK", true).commit();

						} else {
							System.out.println("自动登录没有选中");
							sp.edit().putBoolean("AUTO_ISCHECK", false)
									.commit();
						}
					}
				});

	}

	/**
	 * 初始化页面数据
	 */
	private void initData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			VibrateUtil.vSimple(this, 60);
			close();
			break;
		default:
			break;
		}
		// Back is always consumed after close() has already finished the activity; every other key
		// goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出
	 */
	private void close() {
		finish();
	}

}
