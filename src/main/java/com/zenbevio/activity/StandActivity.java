/*
 * A payment screen that shows the order passed in through the intent, takes an ID number and a
 * name, and starts a payment when the jump button is pressed. The click submits a ThreadListener
 * to Run. Its call() gets a buy id from Api.buyQuota, then constructGesturePayOrder builds and
 * MD5-signs a PayOrder. onSuccess turns that order into JSON and hands it to MobileSecurePayer
 * along with mHandler and the value 1. handleMessage acts only on what 1: it checks the reply's
 * signature and result, then either opens FlowQueryActivity after a delay or shows a dialog.
 */
package com.zenbevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.mitezo.bj_wifi_truck.App;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.api.Api;
import com.mitezo.bj_wifi_truck.component.OrderRecord;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.FlowQueryActivity;
import com.mitezo.bj_wifi_truck.gui.networkLimit.OrderSubmitActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.casa.thread.Run;
import com.mitezo.casa.thread.ThreadListener;
import com.mitezo.casa.utils.Logger;
import com.zenbevio.pay.utils.BaseHelper;
import com.zenbevio.pay.utils.Md5Algorithm;
import com.zenbevio.pay.utils.MobileSecurePayer;
import com.zenbevio.pay.utils.PayOrder;
import com.zenbevio.pay.utils.ResultChecker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StandActivity extends BaseActivity {

	private static final String TAG = StandActivity.class.getSimpleName();

	private Handler mHandler;
	private Button jump_btn;

	private TextView mTxtViewItem;

	private App mApp;
	private OrderRecord mOrderRecord;

	/**
	 * This is the delay passed to postDelayed between a verified successful payment and opening
	 * FlowQueryActivity.
	 */
	private static final int DELAY_TIME = 2000;

	/**
	 * It is only read in handleMessage, where the value 1 makes a verified reply show its
	 * agreementno field.
	 */
	private int pay_type_flag = 0;// 标记本笔交易为0普通或者1首次协议（绑定），默认为0

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ll_sdk_standpay);

		mApp = (App) getApplicationContext();

		// The chosen OrderRecord arrives under OrderSubmitActivity.TAG_ORDER_SELECT. initView and
		// the payment path dereference it, so the extra must be present.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mOrderRecord = (OrderRecord) bundle
					.getParcelable(OrderSubmitActivity.TAG_ORDER_SELECT);
		}
		initHandler();
		initView();

	}

	private void initView() {
		jump_btn = (Button) findViewById(R.id.jump_btn);
		jump_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading state stays up until onSuccess or onFail calls stopLoad.
				startLoad("处理中", "产生订单");
				Run.getInstance().submit(new ThreadListener<PayOrder>() {

					@Override
					public void onSuccess(PayOrder payOrder) {
						stopLoad();
						// 创建订单信息
						String content4Pay = BaseHelper.toJSONString(payOrder);
						// The 1 passed with mHandler matches the only case that handleMessage
						// processes, so the payment result is handled there.
						MobileSecurePayer msp = new MobileSecurePayer();
						msp.pay(content4Pay, mHandler, 1, StandActivity.this,
								false);

					}

					@Override
					public void onFail(Throwable error) {
						error.printStackTrace();
						stopLoad();
						Toast.makeText(getApplicationContext(), "发生异常请稍候再试",
								Toast.LENGTH_SHORT).show();
					}

					// This sends the order id and the bank payment index to buyQuota. The id under
					// data in the reply becomes the no_order of the signed PayOrder.
					@Override
					public PayOrder call() throws Exception {
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(
								2);
						params.add(new BasicNameValuePair("id", mOrderRecord
								.getId()));
						params.add(new BasicNameValuePair("method",
								String.valueOf(OrderSubmitActivity.PAYMENT_IDX_BANK)));
						JsonObject jsonObj = Api.getInstance().buyQuota(params);
						String buyId = jsonObj.getAsJsonObject("data").get("id")
								.getAsString();
						PayOrder payOrder = constructGesturePayOrder(buyId);
						return payOrder;
					}
				});

			}
		});

		TextView txtViewBuyTitle = (TextView) findViewById(R.id.txtViewBuyTitle);
		// The description shown as the price is the same value later sent as money_order.
		txtViewBuyTitle.setText(mOrderRecord.getName());

		mTxtViewItem = (TextView) findViewById(R.id.txtViewItem);
		TextView txtViewPrice = (TextView) findViewById(R.id.txtViewPrice);
		txtViewPrice.setText(mOrderRecord.getDescription());

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// finish() comes before the slide-out animation so the screen leaves with that
				// transition.
				finish();
				Animation.getPageSlideOutAnim(StandActivity.this);
			}
		});

		EditText editTxtIdCard = (EditText) findViewById(R.id.idcard);
		// The fields are prefilled with values that constructGesturePayOrder saved into App on an
		// earlier attempt.
		String idNumber = mApp.getBankIdNumber();
		if (idNumber != null) {
			editTxtIdCard.setText(idNumber);
		}

		EditText editTxtName = (EditText) findViewById(R.id.name);
		String name = mApp.getBankUserName();
		if (name != null) {
			editTxtName.setText(name);
		}
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// msg.obj is expected to hold the reply string. Messages with any other what value
				// go straight to super.handleMessage.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					Logger.d(TAG, "objContent.toString() : "
							+ objContent.toString());
					// A missing ret_code matches neither code and ends in the generic dialog at
					// the bottom.
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					String transactionId = objContent.optString("oid_paybill");

					Logger.d(TAG, "retCode(bank) : " + retCode);
					Logger.d(TAG, "retMsg(bank) : " + retMsg);
					Logger.d(TAG, "transactionId(bank) : " + transactionId);

					if ("0000".equals(retCode)) {
						// 验签处理
						ResultChecker resultChecker = new ResultChecker(strRet);
						// For 0000, the signature is checked before result_pay is examined. Only a
						// verified reply with SUCCESS leads to FlowQueryActivity.
						int retVal = resultChecker.checkSign();
						// 商户需要验证该条支付应答信息签名的正确性
						if (retVal == ResultChecker.RESULT_CHECK_SIGN_SUCCEED) {
							// 标记为首次协议支付
							if (pay_type_flag == 1) {

								// 显示协议号
								TextView tv_agree_no = (TextView) findViewById(R.id.tv_agree_no);
								tv_agree_no.setVisibility(View.VISIBLE);
								tv_agree_no.setText(objContent.optString(
										"agreementno", ""));
							}

							String resulPay = objContent.optString("result_pay");
							if ("SUCCESS".equalsIgnoreCase(resulPay)) {
								startLoad("处理中", "验证订单");
								// The loading state shows for DELAY_TIME. Then FlowQueryActivity
								// opens with the same OrderRecord, and finish() keeps Back from
								// returning to this form.
								postDelayed(new Runnable() {

									@Override
									public void run() {
										stopLoad();
										Intent intent = new Intent(
												StandActivity.this,
												FlowQueryActivity.class);
										intent.putExtra(
												OrderSubmitActivity.TAG_ORDER_SELECT,
												mOrderRecord);
										startActivity(
												intent,
												Animation.getPageSlideInAnim(StandActivity.this));
										finish();
									}

								}, DELAY_TIME);

							} else {

								// The signature is valid but result_pay is not SUCCESS, so the
								// reply's message and code are shown.
								BaseHelper.showDialog(StandActivity.this, "提示",
										retMsg + "，交易状态码:" + retCode,
										android.R.drawable.ic_dialog_alert);
							}
						} else {
							// The signature check failed, so the user stays on this screen and
							// sees only the warning dialog.
							BaseHelper.showDialog(StandActivity.this, "提示",
									"您的订单信息已被非法篡改。",
									android.R.drawable.ic_dialog_alert);
						}
					} else if ("2008".equals(retCode)) {
						// 获取交易状态码
						String resulPay = objContent.optString("result_pay");
						// For 2008, a dialog appears only when result_pay is PROCESSING. Any other
						// result_pay shows nothing.
						if ("PROCESSING".equalsIgnoreCase(resulPay)) {
							BaseHelper.showDialog(
									StandActivity.this,
									"提示",
									objContent.optString("ret_msg") + "交易状态码："
											+ retCode,
									android.R.drawable.ic_dialog_alert);
						}
					} else {
						// Any other code shows ret_msg and the code itself.
						BaseHelper.showDialog(StandActivity.this, "提示", retMsg
								+ "，交易状态码:" + retCode,
								android.R.drawable.ic_dialog_alert);
					}
					break;
				}
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * The time is formatted once as yyyyMMddHHmmss; at 14:03:07 the string ends in 140307. It is
	 * reused for dt_order and the risk item so both carry the same value.
	 */
	private PayOrder constructGesturePayOrder(String buyId) {
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String timeString = dataFormat.format(date);

		/************************* PayOrder Config ****************************/
		PayOrder payOrder = new PayOrder();
		payOrder.setBusi_partner("101001");
		payOrder.setNo_order(buyId);
		payOrder.setDt_order(timeString);
		// The goods name is the order name followed directly by the text of mTxtViewItem, with no
		// separator.
		payOrder.setName_goods(mOrderRecord.getName()
				+ mTxtViewItem.getText().toString());
		payOrder.setNotify_url("https://api.example/quota/pay_notify");
		payOrder.setSign_type("MD5");
		payOrder.setValid_order("4320");

		// 以下信息非缺省不可
		String idCard = ((EditText) findViewById(R.id.idcard)).getText()
				.toString().trim();
		String name = ((EditText) findViewById(R.id.name)).getText().toString()
				.trim();

		payOrder.setUser_id(mApp.getUserId_2());
		payOrder.setId_no(idCard);
		payOrder.setAcct_name(name);

		// These are saved before payment finishes, so initView prefills them next time even if
		// this attempt fails.
		mApp.setBankIdNumber(idCard);
		mApp.setBankUserName(name);

		payOrder.setMoney_order(mOrderRecord.getDescription());
		payOrder.setFlag_modify("0");
		payOrder.setRisk_item(constructRiskItem(timeString));
		payOrder.setOid_partner("YOUR_PARTNER_ID");

		// sortParam builds the signed string from the fields set so far. Every field must be
		// filled before this call, or it is left out of the signature.
		String content = BaseHelper.sortParam(payOrder);
		// MD5
		String sign = Md5Algorithm.getInstance().sign(content,
				"YOUR_MD5_KEY");
		payOrder.setSign(sign);

		return payOrder;
	}

	/**
	 * 风险控制参数
	 * 
	 * @param timeString
	 */
	private String constructRiskItem(String timeString) {
		// The risk item holds the App user id, the same timestamp as dt_order, and a fixed
		// category. A JSONException is only printed, so the keys already put are still returned.
		JSONObject mRiskItem = new JSONObject();
		try {
			mRiskItem.put("user_info_mercht_userno", mApp.getUserId_2());
			mRiskItem.put("user_info_dt_register", timeString);
			mRiskItem.put("frms_ware_category", "1002");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mRiskItem.toString();
	}
}
