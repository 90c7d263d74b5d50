/*
 * Login activity that builds its whole screen in code: a title bar with a back button, then a
 * scrolling column with a logo header, card-number and password rows, phone and code rows that
 * start hidden, a main button and a link row. The state field switches between login and rebind
 * modes by toggling row visibility and the main button's text and enabled flag. Each submit method
 * reads the fields, validates them, builds a JSONObject whose jybh value names the operation,
 * stores a new progress dialog in progressDialog, and passes the request to CdSi.callBusiness with
 * a callback object given this activity. finishWithResult packs the outcome as JSON, sets it as
 * the activity result and broadcasts it within this app's package. callBackId comes from saved
 * state or the launching intent's extras and is saved again on each onSaveInstanceState.
 */
package com.pelronor.si.cd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelronor.si.cd.bus.CdSi;
import com.pelronor.si.cd.util.ButtonBackgrounds;
import com.pelronor.si.cd.util.Colors;
import com.pelronor.si.cd.util.DensityUtil;
import com.pelronor.si.cd.util.SessionPrefs;
import com.pelronor.si.cd.util.Validator;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("RtlHardcoded")
public class SiLogin extends Activity{
	static final String RELOGIN_CODE = "-3";
	static final String SUCCESS_CODE = "1";

	/**
	 * Sent as the "code" value of every non-success reply, and passed by handleBack when the user
	 * leaves without logging in.
	 */
	private static String failCode = "-1";
	/**
	 * state selects what handleBack and requestCheckCode do. STATE_PENDING is only ever compared
	 * in handleBack, where it makes the back key do nothing.
	 */
	private static final int STATE_LOGIN = 0; 
	static final int STATE_REBIND = 1;
	private static final int STATE_PENDING = 2;
	/**
	 * Starts empty so finishWithResult leaves callBackId out of the reply unless a caller supplied
	 * one.
	 */
	private String callBackId = "";
	private Handler handler;
	private EditText cardNoEdit;
	private EditText pwdEdit;
	private EditText phoneEdit;
	private EditText codeEdit;
	Button codeButton;
	Button confirmButton;
	Button loginButton;
	/**
	 * Package-visible, like the buttons, state and socialNo, so other classes in this package that
	 * are given this activity can reach them; each submit method replaces it with a new dialog.
	 */
	Dialog progressDialog;
	int state = STATE_LOGIN;
	/**
	 * Field initializers run in order, so countdown also starts at 90.
	 */
	int countdownSeconds = 90;
	int countdown = countdownSeconds;
	private LinearLayout contentLayout;
	private LinearLayout phoneLayout;
	private LinearLayout rebindLayout;
	private TextView titleText;
	private View forgetPwdRow;
	/**
	 * Captured by submitLogin, submitChangeTel and requestCheckCode; submitRegistration reads no
	 * card fields and sends whatever these last held.
	 */
	String socialNo;
	private String socialPwd;
	public SiLogin() {
		// The handler is created while the activity object is constructed, before onCreate, and
		// receives this activity.
		handler = new CountdownHandler(this);
	}
	/**
	 * Undoes showRebindState and re-enables the main button that showRebindState disabled; needs
	 * the views built in onCreate, otherwise the fields are null.
	 */
	private void showLoginState(){
		state = STATE_LOGIN;
		forgetPwdRow.setVisibility(View.VISIBLE);
		phoneLayout.setVisibility(FrameLayout.GONE);
		rebindLayout.setVisibility(FrameLayout.GONE);
		loginButton.setBackgroundDrawable(ButtonBackgrounds.enabledBackground());
		loginButton.setEnabled(true);
		loginButton.setText("登  录");
		titleText.setText("用户登录");
	}
	/**
	 * Leaves the main button disabled with the disabled background; this method never turns it
	 * back on.
	 */
	final void showRebindState(){
		state = STATE_REBIND;
		forgetPwdRow.setVisibility(FrameLayout.GONE);
		phoneLayout.setVisibility(FrameLayout.VISIBLE);
		rebindLayout.setVisibility(FrameLayout.VISIBLE);
		loginButton.setText("提  交");
		loginButton.setBackgroundDrawable(ButtonBackgrounds.disabledBackground());
		loginButton.setEnabled(false);
		titleText.setText("重新绑定手机号");
	}
	/**
	 * Removes every child of contentLayout, including the logo and card rows, then adds fresh
	 * phone, code and submit views. phoneEdit, codeEdit, codeButton and loginButton now point at
	 * the new views, while cardNoEdit, pwdEdit, phoneLayout, rebindLayout and forgetPwdRow still
	 * point at the removed ones. Later visibility changes from showLoginState or showRebindState
	 * therefore touch only detached rows.
	 */
	final void rebuildRebindPanel(){
		this.contentLayout.removeAllViews();
		this.titleText.setText("手机号码绑定");
		this.contentLayout.addView(createRebindPhoneRow());
		this.contentLayout.addView(createCodeRow());
		this.loginButton = createSubmitButton();
		this.contentLayout.addView(loginButton);
	}
	/**
	 * Shared frame for icon-divider-field rows: 48dp tall with 2dp vertical padding and a 10dp top
	 * margin. Callers later adjust these params through getLayoutParams, which returns this same
	 * LinearLayout.LayoutParams object.
	 */
	private LinearLayout createInputRow() {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(getApplicationContext(), 48));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int margin = DensityUtil.dpToPx(getApplicationContext(), 2);
		layout.setPadding(0, margin, 0, margin);
		margin = DensityUtil.dpToPx(getApplicationContext(), 10);
		layoutParams.topMargin = margin;
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundDrawable(loadDrawable("editext_bg.png"));
		return layout;
	}
	/**
	 * A 1dp by 21dp vertical line with 17dp on each side, placed between a row's icon and its
	 * field.
	 */
	private View createDivider() {
		int contentHeight = DensityUtil.dpToPx(getApplicationContext(), 21);
		View dividerView = new View(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dpToPx(getApplicationContext(), 1), contentHeight);
		layoutParams.leftMargin = DensityUtil.dpToPx(getApplicationContext(),
				17);
		layoutParams.rightMargin = layoutParams.leftMargin;
		dividerView.setLayoutParams(layoutParams);
		dividerView.setBackgroundDrawable(new ColorDrawable(0xffa6a6a6));
		return dividerView;
	}
	@SuppressWarnings("deprecation")
	private Dialog createLoadingDialog() {
		ProgressDialog loadingDialog = new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage("验证中...");
		return loadingDialog;
	}
	final void startCountdown() {
		// Only schedules message 1 for one second later; what the handler does with it lives in
		// CountdownHandler. Each call queues another message, so calling twice delivers two.
		handler.sendEmptyMessageDelayed(1, 1000L);
	}
	/**
	 * Loads images from the classpath under the given package path rather than from Android
	 * resources, so the PNGs must be packaged as Java resources.
	 */
	private Drawable loadDrawable(String name) {
		InputStream in = this.getClass()
				.getResourceAsStream("/com/pelronor/si/cd/drawable/" + name);
		// createFromStream decodes the whole stream before returning, so closing the stream
		// afterwards is safe for the returned drawable.
		Drawable drawable = Drawable.createFromStream(in,
				null);
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			// A failed close is only logged; the drawable already decoded is still returned.
			e.printStackTrace();
		}
		return drawable;
	}
	/**
	 * width and height are already in pixels. leftMargin is set after setLayoutParams, which still
	 * works because the view keeps this same params object.
	 */
	private ImageView createIcon(String name, int width, int height) {
		ImageView imageView = new ImageView(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				width, height);
		imageView.setLayoutParams(layoutParams);
		int margin = DensityUtil.dpToPx(getApplicationContext(), 17);
		layoutParams.leftMargin = margin;
		imageView.setBackgroundDrawable(loadDrawable(name));
		return imageView;
	}

	/**
	 * 读取callBackId，防止Activity重新执行onCreate的时候callBackId丢失
	 */
	private void restoreCallBackId(Bundle savedInstanceState){
		// The "" default keeps callBackId non-null when the bundle lacks the key.
		this.callBackId = savedInstanceState.getString("callBackId", "");
	}
	/**
	 * Only a code equal to SUCCESS_CODE turns result into the reply object. Every other code
	 * produces {"code":"-1","message":"登录失败"}. When callBackId is non-empty it is added in both
	 * cases so the receiver can match the reply to its request.
	 */
	final void finishWithResult(String code, String result){
		// Replaced by the parsed result on success; kept empty for the failure fields.
		JSONObject jsonObject = new JSONObject();

		try {
			if(code.equals(SUCCESS_CODE)){
				// If result is not valid JSON this throws before callBackId is added, so the
				// broadcast carries just "{}". Example: code "1", result "abc" yields "{}".
				jsonObject = new JSONObject(result);
			}	else{
				jsonObject.put("code",failCode);
				jsonObject.put("message","登录失败");
			}
			if(!TextUtils.isEmpty(callBackId)){
				jsonObject.put("callBackId",callBackId);
			}
		}	catch(Exception e){
		}
		Intent intent = new Intent(CdSi.CDSILOGIN_ACTION);
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("result",jsonObject.toString());
		// setResult does not close the activity; callers must call finish themselves, as
		// handleBack does.
		setResult(RESULT_OK,intent);
		sendBroadcast(intent);
	}
	/**
	 * Only the main button is wired here; the other click handlers are attached in the view
	 * builders.
	 */
	private void bindListeners() {
		loginButton.setOnClickListener(new ModeClickListener(this));
	}
	final void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	@SuppressWarnings("deprecation")
	private Dialog createProgressDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);
		return progressDialog;
	}
	/**
	 * Root column that fills the window; setContentView receives it in onCreate.
	 */
	private LinearLayout createVerticalLayout() {
		LinearLayout verticalLayout = new LinearLayout(getApplicationContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		verticalLayout.setLayoutParams(layoutParams);
		return verticalLayout;
	}
	/**
	 * Holds all form content, with 16dp padding on the left and right.
	 */
	private LinearLayout createPaddedLayout() {
		LinearLayout paddedLayout = new LinearLayout(getApplicationContext());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		paddedLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = DensityUtil.dpToPx(getApplicationContext(), 16);
		paddedLayout.setPadding(padding, 0, padding, 0);
		paddedLayout.setLayoutParams(layoutParams);
		return paddedLayout;
	}
	/**
	 * Logo is 89dp by 113dp with 15dp above it; the title beneath has a 5dp bottom margin.
	 */
	private LinearLayout createLogoHeader() {
		LinearLayout logoHeader = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		logoHeader.setOrientation(LinearLayout.VERTICAL);
		logoHeader.setGravity(Gravity.CENTER_HORIZONTAL);
		logoHeader.setLayoutParams(layoutParams);
		// create SI Logo view
		int logoWidth = DensityUtil.dpToPx(getApplicationContext(), 89);
		int logoHeight = DensityUtil.dpToPx(getApplicationContext(), 113);
		ImageView logoView = new ImageView(getApplicationContext());
		layoutParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
		layoutParams.topMargin = DensityUtil.dpToPx(getApplicationContext(), 15);
		logoView.setLayoutParams(layoutParams);
		logoView.setBackgroundDrawable(loadDrawable("ic_si_logo.png"));
		logoHeader.addView(logoView);
		// create cd si title view
		TextView titleTextView = new TextView(getApplicationContext());
		layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = DensityUtil.dpToPx(getApplicationContext(),
				5);
		titleTextView.setLayoutParams(layoutParams);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTextColor(Color.parseColor(Colors.TEXT_DARK));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextView.setText("成都市人力资源和社会保障局");
		logoHeader.addView(titleTextView);
		return logoHeader;
	}
	/**
	 * Base field for every input: a null background lets the row's image show through, and it
	 * fills its row on one line.
	 */
	private EditText createInputField() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		EditText inputEdit = new EditText(getApplicationContext());
		inputEdit.setLayoutParams(layoutParams);
		inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		inputEdit.setTextColor(Color.parseColor(Colors.TEXT_DARK));
		inputEdit.setHintTextColor(Color.parseColor(Colors.TEXT_GRAY));
		inputEdit.setBackgroundDrawable(null);
		inputEdit.setSingleLine(true);
		return inputEdit;
	}
	/**
	 * Digits only; LengthFilter drops any characters typed beyond 20.
	 */
	private EditText createCardNoField() {
		EditText cardNoEdit = createInputField();
		cardNoEdit.setHint("请输入社保卡编号");
		cardNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(20);
		cardNoEdit.setFilters(filters);
		return cardNoEdit;
	}
	private EditText createPwdField() {
		EditText pwdEdit = createInputField();
		pwdEdit.setHint("请输入社保查询密码");
		// Numeric keypad with masked display, capped at 10 characters.
		pwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(10);
		pwdEdit.setFilters(filters);
		return pwdEdit;
	}
	private EditText createPhoneField() {
		EditText phoneEdit = createInputField();
		phoneEdit.setHint("请输入手机号码");
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = new InputFilter[1];
		// Capped at 11 characters.
		filters[0] = new InputFilter.LengthFilter(11);
		phoneEdit.setFilters(filters);
		return phoneEdit;
	}
	private EditText createCodeField() {
		EditText codeEdit = createInputField();
		// The cast holds because createInputField set a LinearLayout.LayoutParams. Setting weight
		// after setLayoutParams still applies, as the same object is shared.
		LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) codeEdit
				.getLayoutParams();
		codeEdit.setLayoutParams(inputLayoutParams);
		inputLayoutParams.weight = 1;
		codeEdit.setHint("请输入短信验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] filters = new InputFilter[1];
		// The 6-character cap matches the length check in submitRegistration and submitChangeTel,
		// so only an empty or short code fails it.
		filters[0] = new InputFilter.LengthFilter(6);
		codeEdit.setFilters(filters);
		return codeEdit;
	}
	private Button createCodeButton() {
		Button codeButton = new Button(getApplicationContext());
		codeButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// At least 100dp by 48dp so the button keeps its size whatever text it shows.
		codeButton.setMinWidth(DensityUtil.dpToPx(getApplicationContext(), 100));
		codeButton.setMinHeight(DensityUtil
				.dpToPx(getApplicationContext(), 48));
		codeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		codeButton.setTextColor(Color.WHITE);
		codeButton.setText("获取验证码");
		codeButton.setBackgroundDrawable(ButtonBackgrounds
				.enabledBackground());
		return codeButton;
	}
	/**
	 * Full-width button with a 10dp top margin; its click handler is added later by bindListeners.
	 */
	private Button createLoginButton() {
		Button loginButton = new Button(getApplicationContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = DensityUtil.dpToPx(getApplicationContext(), 10);
		loginButton.setLayoutParams(buttonParams);
		loginButton.setMinHeight(DensityUtil
				.dpToPx(getApplicationContext(), 48));
		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		loginButton.setTextColor(Color.WHITE);
		loginButton.setText("登录");
		loginButton.setBackgroundDrawable(ButtonBackgrounds
				.enabledBackground());
		return loginButton;
	}
	/**
	 * Used only by rebuildRebindPanel. It starts disabled with the disabled background and is
	 * wired to RegisterClickListener, not ModeClickListener.
	 */
	private Button createSubmitButton() {
		Button submitButton = new Button(getApplicationContext());
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = DensityUtil.dpToPx(getApplicationContext(), 30);
		submitButton.setLayoutParams(buttonParams);
		submitButton.setMinHeight(DensityUtil
				.dpToPx(getApplicationContext(), 48));
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		submitButton.setTextColor(Color.WHITE);
		submitButton.setText("提 交");
		submitButton.setOnClickListener(new RegisterClickListener(this));
		submitButton.setBackgroundDrawable(ButtonBackgrounds
				.disabledBackground());
		submitButton.setEnabled(false);
		return submitButton;
	}
	private LinearLayout createCardNoRow() {
		LinearLayout cardNoRow = createInputRow();
		int iconWidth = DensityUtil.dpToPx(getApplicationContext(), 15);
		int iconHeight = iconWidth;
		cardNoRow.addView(createIcon("ic_login_user.png", iconWidth, iconHeight));
		cardNoRow.addView(createDivider());
		this.cardNoEdit = createCardNoField();
		// This local variable hides the socialNo field, so the saved username only pre-fills the
		// text and does not set the field.
		String socialNo = SessionPrefs.getUsername(getApplicationContext());
		// Only a non-empty saved username is written, leaving the hint visible otherwise.
		if(!TextUtils.isEmpty(socialNo)){
			cardNoEdit.setText(socialNo);
		}
		cardNoRow.addView(cardNoEdit);
		return cardNoRow;
	}
	private LinearLayout createPwdRow() {
		LinearLayout pwdRow = createInputRow();
		int iconWidth = DensityUtil.dpToPx(getApplicationContext(), 15);
		int iconHeight = iconWidth;
		pwdRow.addView(createIcon("ic_login_pwd.png", iconWidth, iconHeight));
		pwdRow.addView(createDivider());
		this.pwdEdit = createPwdField();
		pwdRow.addView(pwdEdit);
		return pwdRow;
	}
	private LinearLayout createPhoneRow() {
		LinearLayout phoneRow = createInputRow();
		int iconWidth = DensityUtil.dpToPx(getApplicationContext(), 15);
		int iconHeight = iconWidth;
		phoneRow.addView(createIcon("ic_login_phone.png", iconWidth, iconHeight));
		phoneRow.addView(createDivider());
		this.phoneEdit = createPhoneField();
		// Replaces the hint from createPhoneField, because in the main layout this row asks for
		// the new number.
		phoneEdit.setHint("请输入新手机号码");
		phoneRow.addView(phoneEdit);
		return phoneRow;
	}
	private LinearLayout createRebindPhoneRow() {
		LinearLayout phoneRow = createInputRow();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) phoneRow
				.getLayoutParams();
		// 40dp replaces the 10dp top margin from createInputRow, because this row comes first
		// after the panel is cleared.
		layoutParams.topMargin = DensityUtil.dpToPx(getApplicationContext(), 40);
		int iconWidth = DensityUtil.dpToPx(getApplicationContext(), 15);
		int iconHeight = iconWidth;
		phoneRow.addView(createIcon("ic_login_phone.png", iconWidth, iconHeight));
		phoneRow.addView(createDivider());
		this.phoneEdit = createPhoneField();
		phoneRow.addView(phoneEdit);
		return phoneRow;
	}
	/**
	 * The forget-password text sits left at its natural width while the rebind link fills the rest
	 * and aligns right; both are 40dp tall.
	 */
	private LinearLayout createForgetPwdRow() {
		LinearLayout forgetPwdRow = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		forgetPwdRow.setOrientation(LinearLayout.HORIZONTAL);
		forgetPwdRow.setGravity(Gravity.CENTER_VERTICAL);
		layoutParams.topMargin = DensityUtil.dpToPx(getApplicationContext(), 10);
		forgetPwdRow.setLayoutParams(layoutParams);
		TextView forgetText = new TextView(getApplicationContext());
		layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				DensityUtil.dpToPx(getApplicationContext(), 40));
		forgetText.setGravity(Gravity.LEFT);
		forgetText.setLayoutParams(layoutParams);
		forgetText.setText("忘记查询密码?");
		forgetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		forgetText.setTextColor(Color.parseColor(Colors.TEXT_DARK));
		forgetText.setOnClickListener(new ForgetPwdClickListener(this));
		forgetPwdRow.addView(forgetText);
		forgetPwdRow.addView(createRebindLink());
		return forgetPwdRow;
	}
	private LinearLayout createCodeRow() {
		LinearLayout codeRow = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		codeRow.setOrientation(LinearLayout.HORIZONTAL);
		codeRow.setGravity(Gravity.CENTER_VERTICAL);
		layoutParams.topMargin = DensityUtil.dpToPx(getApplicationContext(), 10);
		codeRow.setLayoutParams(layoutParams);
		LinearLayout inputParent = createInputRow();
		int iconWidth = DensityUtil.dpToPx(getApplicationContext(), 15);
		int iconHeight = iconWidth;
		inputParent.addView(createIcon("ic_login_phone.png", iconWidth, iconHeight));
		inputParent.addView(createDivider());
		// The frame gets weight 1 with WRAP_CONTENT width, so it takes whatever width the code
		// button leaves. Its top margin is zeroed because the outer row already has 10dp, and a
		// 10dp right margin separates it from the button.
		layoutParams = (LinearLayout.LayoutParams) inputParent.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParams.weight = 1;
		layoutParams.topMargin = 0;
		layoutParams.rightMargin = DensityUtil.dpToPx(getApplicationContext(), 10);
		inputParent.setLayoutParams(layoutParams);
		this.codeEdit = createCodeField();
		inputParent.addView(codeEdit);
		// Kept in a field so other classes in the package can reach the button.
		this.codeButton = createCodeButton();
		this.codeButton.setOnClickListener(new SendCodeClickListener(this));
		codeRow.addView(inputParent);
		codeRow.addView(this.codeButton);
		return codeRow;
	}
	private RelativeLayout createTitleBar() {
		RelativeLayout titleBar = new RelativeLayout(getApplicationContext());
		RelativeLayout.LayoutParams titleBarLayoutParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(getApplicationContext(), 48));
		// The bar is 48dp tall in a fixed colour.
		titleBar.setBackgroundColor(Color.parseColor("#003f98"));
		titleBar.setLayoutParams(titleBarLayoutParams);

		Button returnButton = new Button(getApplicationContext());
		returnButton.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		returnButton.setTextColor(Color.WHITE);
		returnButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		returnButton.setText("返回");
		returnButton.setBackgroundDrawable(null);
		returnButton.setMinWidth(DensityUtil.dpToPx(getApplicationContext(), 80));
		returnButton.setOnClickListener(new BackClickListener(this));
		titleBar.addView(returnButton);

		// The title fills the whole bar with centered text, so it stays centered whatever the
		// return button's width; showLoginState, showRebindState and rebuildRebindPanel change its
		// text.
		titleText = new TextView(getApplicationContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		titleText.setLayoutParams(layoutParams);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleText.setText("社保账户登录");
		titleBar.addView(titleText);

		return titleBar;
	}
	private TextView createRebindLink() {
		TextView rebindLink = new TextView(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				DensityUtil.dpToPx(getApplicationContext(), 40));
		rebindLink.setGravity(Gravity.RIGHT);
		rebindLink.setLayoutParams(layoutParams);
		rebindLink.setText("重新绑定手机号");
		rebindLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rebindLink.setTextColor(Color.parseColor(Colors.TEXT_DARK));
		rebindLink.setOnClickListener(new RebindClickListener(this));
		return rebindLink;
	}
	/**
	 * Checks the card number first, then the password, and stops with a toast on the first empty
	 * one. Example: empty card number means one toast, no dialog and no request. On success the
	 * entered values stay in socialNo and socialPwd for later use by submitRegistration.
	 */
	final void submitLogin() {
		this.socialNo = cardNoEdit.getText().toString();
		this.socialPwd = pwdEdit.getText().toString();
		if (TextUtils.isEmpty(this.socialNo)) {
			showToast("请输入社保卡编号");
			return;
		} else if (TextUtils.isEmpty(this.socialPwd)) {
			showToast("请输入社保卡查询密码");
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("aac001", this.socialNo);
			params.put("password", this.socialPwd);
			// jybh names the operation; this class sends sdklogin, sdkreg, sdkchangetel and
			// sdkcheckcode.
			params.put("jybh", "sdklogin");//接口编号
		} catch (JSONException e) {
		}
		this.progressDialog = createLoadingDialog();
		progressDialog.show();

		CdSi.callBusiness(getApplicationContext(), params, new LoginResultCallback(this));
	}
	/**
	 * Checks in order: phone empty, phone rejected by Validator, then code empty or not exactly 6
	 * characters. Example: code "12345" has length 5 and shows the code error toast. Only when all
	 * pass is a request sent, using the stored card number and password.
	 */
	final void submitRegistration() {
		String phoneNum = this.phoneEdit.getText().toString();
		String checkCode = this.codeEdit.getText().toString();
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请输入手机号码");
		} else if (!Validator.isMobileNumber(phoneNum)) {
			showToast("您输入的手机号码有误");
		} else if (TextUtils.isEmpty(checkCode) || checkCode.length() != 6) {
			showToast("您输入的验证码有误");
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("aac001", this.socialNo);
				params.put("password", this.socialPwd);
				params.put("tel", phoneNum);
				params.put("checkcode", checkCode);
				params.put("jybh", "sdkreg");
			} catch (JSONException e) {
			}
			this.progressDialog = createLoadingDialog();
			progressDialog.show();

			CdSi.callBusiness(getApplicationContext(), params, new LoginCallback(this));
		}
	}
	/**
	 * Unlike submitRegistration, it re-reads the card number and password on every call. Each
	 * failed check returns at once, so only the first problem's toast is shown.
	 */
	final void submitChangeTel() {
		this.socialNo = cardNoEdit.getText().toString();
		this.socialPwd = pwdEdit.getText().toString();
		String phoneNum = this.phoneEdit.getText().toString();
		String checkCode = this.codeEdit.getText().toString();
		if (TextUtils.isEmpty(this.socialNo)) {
			showToast("请输入社保卡编号");
			return;
		}
		if (TextUtils.isEmpty(this.socialPwd)) {
			showToast("请输入社保卡查询密码");
			return;
		}
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请输入手机号码");
			return;
		} else if (!Validator.isMobileNumber(phoneNum)) {
			showToast("您输入的手机号码有误");
			return;
		} else if (TextUtils.isEmpty(checkCode) || checkCode.length() != 6) {
			showToast("您输入的验证码有误");
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("aac001", this.socialNo);
			params.put("password", this.socialPwd);
			params.put("tel", phoneNum);
			params.put("checkcode", checkCode);
			params.put("jybh", "sdkchangetel");
		} catch (JSONException e) {
		}
		this.progressDialog = createLoadingDialog();
		progressDialog.show();

		CdSi.callBusiness(getApplicationContext(), params,
				new ChangePhoneCallback(this));
	}
	/**
	 * The card number and password are required only in STATE_REBIND; in any other state the phone
	 * check alone decides. Example: in STATE_LOGIN an empty card number with a valid phone still
	 * sends a request with an empty aac001. The password is captured but not sent.
	 */
	final void requestCheckCode() {
		this.socialNo = cardNoEdit.getText().toString();
		this.socialPwd = pwdEdit.getText().toString();
		String phoneNum = this.phoneEdit.getText().toString();
		if (state == STATE_REBIND) {
			if (TextUtils.isEmpty(socialNo)) {
				showToast("请输入社保卡编号");
				return;
			} else if (TextUtils.isEmpty(socialPwd)) {
				showToast("请输入社保卡查询密码");
				return;
			}
		}
		if (TextUtils.isEmpty(phoneNum)) {
			showToast("请输入手机号码");
		} else if (!Validator.isMobileNumber(phoneNum)) {
			showToast("您输入的手机号码有误");
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("aac001", this.socialNo);
				params.put("tel", phoneNum);
				params.put("jybh", "sdkcheckcode");
			} catch (JSONException e) {
			}
			this.progressDialog = createProgressDialog("验证码获取中...");
			progressDialog.show();

			CdSi.callBusiness(getApplicationContext(), params,
					new SendCodeCallback(this));
		}
	}
	/**
	 * Back in rebind mode returns to the login layout without closing; in login mode it reports
	 * failure and closes; in STATE_PENDING it does nothing.
	 */
	final void handleBack() {
		if (state == STATE_REBIND) {
			showLoginState();
		} else if (state != STATE_PENDING) {
			// The null result is never parsed, because failCode never equals SUCCESS_CODE.
			finishWithResult(failCode, null);
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.contentLayout = createPaddedLayout();

		LinearLayout rootLayout = createVerticalLayout();
		this.setContentView(rootLayout);
		rootLayout.addView(createTitleBar());
		ScrollView scrollView = new ScrollView(getApplicationContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		scrollView.setPadding(0, 0, 0, DensityUtil.dpToPx(getApplicationContext(), 10));
		scrollView.setLayoutParams(layoutParams);
		scrollView.addView(this.contentLayout);
		rootLayout.addView(scrollView);


		// The order of addView calls sets the top-to-bottom order: header, card number, password,
		// phone, code, main button, link row.
		this.contentLayout.addView(createLogoHeader());
		this.contentLayout.addView(createCardNoRow());
		this.contentLayout.addView(createPwdRow());

		this.phoneLayout = createPhoneRow();
		this.contentLayout.addView(this.phoneLayout);
		this.rebindLayout = createCodeRow();
		this.contentLayout.addView(this.rebindLayout);

		this.loginButton = createLoginButton();
		this.contentLayout.addView(this.loginButton);

		this.forgetPwdRow = createForgetPwdRow();
		this.contentLayout.addView(this.forgetPwdRow);

		// Both rows stay hidden until showRebindState shows them.
		this.phoneLayout.setVisibility(FrameLayout.GONE);
		this.rebindLayout.setVisibility(FrameLayout.GONE);
		// Must run after loginButton has been created, or bindListeners would dereference null.
		bindListeners();
		//restore state when onCreate
		if (savedInstanceState != null) {
			restoreCallBackId(savedInstanceState);
		}
		else if(this.getIntent() != null &&
			this.getIntent().getExtras() != null){
			restoreCallBackId(getIntent().getExtras());
		}
	}
	/**
	 * Back is always consumed by returning true, so the platform's default finish never runs;
	 * handleBack decides instead, even when it does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			success = true;
		} else {
			success = super.onKeyDown(keyCode, event);
		}
		return success;
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate and overwrites the value read there. Without a default it can
		// set null, which TextUtils.isEmpty treats as empty, so finishWithResult still leaves it
		// out.
		this.callBackId = savedInstanceState.getString("callBackId");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so both onCreate and onRestoreInstanceState can read it back after recreation.
		outState.putString("callBackId",this.callBackId);
	}
}
