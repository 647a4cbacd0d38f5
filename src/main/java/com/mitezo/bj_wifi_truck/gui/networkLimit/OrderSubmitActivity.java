/*
 * Shows the selected order's name and description and offers two payment methods in a list. On
 * confirm, it opens the matching payment screen and passes the order along. The order comes from
 * the launching intent's extras under TAG_ORDER_SELECT and is forwarded unchanged to whichever
 * payment activity is chosen. The payment list is built in initView. Its order defines which list
 * position maps to which payment index.
 */
package com.mitezo.bj_wifi_truck.gui.networkLimit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.PayActivity;
import com.mitezo.bj_wifi_truck.R;
import com.mitezo.bj_wifi_truck.adapter.PayMethodAdapter;
import com.mitezo.bj_wifi_truck.component.OrderRecord;
import com.mitezo.bj_wifi_truck.component.PayMethod;
import com.mitezo.bj_wifi_truck.gui.BaseActivity;
import com.mitezo.bj_wifi_truck.util.Animation;
import com.mitezo.bj_wifi_truck.util.IntentUtils;
import com.zenbevio.activity.StandActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderSubmitActivity extends BaseActivity {
	public static String TAG_ORDER_SELECT = "tagOrderSelect";
	/**
	 * These are 1-based indices matched against the adapter's selected position plus one, so they
	 * must follow the order in which initView adds the methods.
	 */
	public static int PAYMENT_IDX_ALIPAY = 1;
	public static int PAYMENT_IDX_BANK = 2;

	private static final String TAG = OrderSubmitActivity.class.getSimpleName();
	private static final String ALIPAY_PACKAGENAME = "com.eg.android.AlipayGphone";
	private Context mContext;
	private OrderRecord mOrderRecord;
	private ListView mListViewMethod;
	private PayMethodAdapter mPaymentAdapter;
	private List<PayMethod> mPaymentList = new ArrayList<PayMethod>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_order_submit);

		// With no extras, mOrderRecord stays null. initView reads it straight away, so callers
		// must always supply the record.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mOrderRecord = extras
					.getParcelable(OrderSubmitActivity.TAG_ORDER_SELECT);
		}

		initView();
	}

	private void initView() {
		TextView txtViewAmount = (TextView) this
				.findViewById(R.id.txtViewBuyTitle);
		txtViewAmount.setText(mOrderRecord.getName());

		TextView txtViewPrice = (TextView) this
				.findViewById(R.id.txtViewPrice);
		txtViewPrice.setText(mOrderRecord.getDescription());

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderSubmitActivity.this.finish();
				Animation.getPageSlideOutAnim(OrderSubmitActivity.this);
			}
		});

		Button btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the 0-based list position to a payment index: position 0 becomes 1
				// (Alipay) and position 1 becomes 2 (bank). For any other value, neither branch
				// runs and the click does nothing.
				int selectedIdx = mPaymentAdapter.getSelectedPosition() + 1;
				if (selectedIdx == PAYMENT_IDX_ALIPAY) {
					// The Alipay screen opens only if the Alipay app package is installed.
					// Otherwise a long toast is shown and the user stays on this screen.
					if (IntentUtils.checkPackage(mContext, ALIPAY_PACKAGENAME)) {
						Intent intent = new Intent(OrderSubmitActivity.this,
								PayActivity.class);
						intent.putExtra(OrderSubmitActivity.TAG_ORDER_SELECT,
								mOrderRecord);

						startActivity(intent,
								Animation.getPageSlideInAnim(OrderSubmitActivity.this));
					} else {
						Toast.makeText(getApplicationContext(), "请先安装支付宝 APK",
								Toast.LENGTH_LONG).show();
					}
				} else if (selectedIdx == OrderSubmitActivity.PAYMENT_IDX_BANK) {
					Intent intent = new Intent(OrderSubmitActivity.this,
							StandActivity.class);
					intent.putExtra(OrderSubmitActivity.TAG_ORDER_SELECT,
							mOrderRecord);

					startActivity(intent,
							Animation.getPageSlideInAnim(OrderSubmitActivity.this));
				}
			}
		});

		mListViewMethod = (ListView) findViewById(R.id.listViewMethod);
		// Added first so that it sits at list position 0, which maps to PAYMENT_IDX_ALIPAY.
		PayMethod record = new PayMethod(R.drawable.bau, "支付宝支付",
				"推介支付宝用户使用");
		mPaymentList.add(record);

		// Added second, at position 1, which maps to PAYMENT_IDX_BANK.
		PayMethod record1 = new PayMethod(R.drawable.bank, "银行卡支付", "");
		mPaymentList.add(record1);

		mPaymentAdapter = new PayMethodAdapter(this, mPaymentList);
		mListViewMethod.setAdapter(mPaymentAdapter);
	}
}
